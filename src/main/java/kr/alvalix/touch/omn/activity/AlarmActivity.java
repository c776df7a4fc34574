/*
 * Shows the push-alarm settings screen, where each toggle button stands for one numeric alarm type
 * sent to the server. On create, AlarmListApi loads the current settings into mAlarmModel, and
 * setView copies them onto the buttons' selected state. From then on, the views' selected flags
 * are the screen's working copy: every tap flips a flag and sends it with AlarmSetApi, and
 * mAlarmModel is not updated. Without a session, only the types behind alarmButton01 and
 * alarmButton08 can be changed. Any other tap opens the login web view carrying the type in
 * "alarmType"; a successful login comes back through onActivityResult, which switches that type on
 * and reloads the list.
 */
package kr.alvalix.touch.omn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.http.Request;
import kr.alvalix.touch.omn.http.WebUrl;
import kr.alvalix.touch.omn.http.api.AlarmListApi;
import kr.alvalix.touch.omn.http.api.AlarmSetApi;
import kr.alvalix.touch.omn.manager.SessionManager;
import kr.alvalix.touch.omn.model.PushSetting;

public class AlarmActivity extends ToolbarActivity {

    /**
     * Request code for the login web view; onActivityResult acts only on results that carry this
     * code.
     */
    private final int REQUEST_CODE_LOGIN = 1;
    /**
     * Stays null until AlarmListApi succeeds, so setView must only run from that success callback.
     */
    private PushSetting mAlarmModel;

    /**
     * Toggles every alarm type at once, which the server receives as type 0. Without a session the
     * button is not flipped at all; instead it goes to login, so the "all" change happens only
     * after login.
     */
    public void onClickAll(View v) {

        if (SessionManager.getInstance().getSession().isEmpty()) {
            Intent intent = new Intent(AlarmActivity.this, CommonWebViewActivity.class);
            intent.putExtra("title", "로그인");
            intent.putExtra("url", "https://member.portal.example/NWS_Web/Mem/Mem_Login.aspx"
                    + String.format(WebUrl.WEB_LOGIN_PARAM, SessionManager.getInstance().getPushToken()));
            intent.putExtra("login", "");
            // Type 0 is echoed back by CommonWebViewActivity on login, so onActivityResult then
            // switches every type on.
            intent.putExtra("alarmType", String.valueOf(0));
            pushActivityForResult(intent, REQUEST_CODE_LOGIN);
        } else {

            // The all button's new state is pushed onto each unit button before one request is
            // sent, rather than ten separate requests.
            v.setSelected(!v.isSelected());
            findViewById(R.id.alarmButton01).setSelected(v.isSelected());
            findViewById(R.id.alarmButton08).setSelected(v.isSelected());

            if (!SessionManager.getInstance().getSession().isEmpty()) {
                findViewById(R.id.alarmButton02).setSelected(v.isSelected());
                findViewById(R.id.alarmButton03).setSelected(v.isSelected());
                findViewById(R.id.alarmButton04).setSelected(v.isSelected());
                findViewById(R.id.alarmButton05).setSelected(v.isSelected());
                findViewById(R.id.alarmButton06).setSelected(v.isSelected());
                findViewById(R.id.alarmButton07).setSelected(v.isSelected());
                findViewById(R.id.alarmButton09).setSelected(v.isSelected());
                findViewById(R.id.alarmButton10).setSelected(v.isSelected());
            }

            // Sends a single request with type 0 and the new state of the all button.
            requestAlarmSetApi(0, v.isSelected());
        }
    }

    /**
     * Maps the tapped button to its server type, then either toggles it or asks for login first.
     * For example, alarmButton03 gives type 1 and alarmButton01 gives type 7.
     */
    public void onClickAlarmUnit(View v) {

        int index = 0;

        if (v.getId() == R.id.alarmButton01) index = 7;
        else if (v.getId() == R.id.alarmButton02) index = 6;
        else if (v.getId() == R.id.alarmButton03) index = 1;
        else if (v.getId() == R.id.alarmButton04) index = 2;
        else if (v.getId() == R.id.alarmButton05) index = 3;
        else if (v.getId() == R.id.alarmButton06) index = 4;
        else if (v.getId() == R.id.alarmButton07) index = 8;
        else if (v.getId() == R.id.alarmButton08) index = 9;
        else if (v.getId() == R.id.alarmButton09) index = 10;
        else if (v.getId() == R.id.alarmButton10) index = 11;


        // Types 7 and 9, the alarmButton01 and alarmButton08 toggles, are the only ones allowed
        // without a session. This matches setView, which loads alarmButton01 even when logged out.
        if (!SessionManager.getInstance().getSession().isEmpty() || index == 7 || index == 9) {
            v.setSelected(!v.isSelected());
            // The all button is recomputed after each unit change, so it turns off as soon as one
            // type is off.
            findViewById(R.id.alarmButtonAll).setSelected(checkIsAllOn());

            requestAlarmSetApi(index, v.isSelected());

        } else {

            Intent intent = new Intent(AlarmActivity.this, CommonWebViewActivity.class);
            intent.putExtra("title", "로그인");
            intent.putExtra("url", "https://member.portal.example/NWS_Web/Mem/Mem_Login.aspx"
                    + String.format(WebUrl.WEB_LOGIN_PARAM, SessionManager.getInstance().getPushToken()));
            intent.putExtra("login", "");
            // Carries the tapped type through the login flow, so that exactly this type is
            // switched on once login succeeds.
            intent.putExtra("alarmType", String.valueOf(index));
            pushActivityForResult(intent, REQUEST_CODE_LOGIN);
        }
    }

    /**
     * Reverse of the mapping in onClickAlarmUnit: it turns a server type back into its button and
     * toggles it. Type 0 goes through onClickAll, and any type without a case keeps the initial
     * alarmButton01.
     */
    private void setAlarmIndex(int pushType) {

        if (pushType == 0) {
            onClickAll(findViewById(R.id.alarmButtonAll));
            return;
        }

        int targetId = R.id.alarmButton01;

        switch (pushType) {
            case 1:
                targetId = R.id.alarmButton03;
                break;
            case 2:
                targetId = R.id.alarmButton04;
                break;
            case 3:
                targetId = R.id.alarmButton05;
                break;
            case 4:
                targetId = R.id.alarmButton06;
                break;
            case 6:
                targetId = R.id.alarmButton02;
                break;
            case 7:
                targetId = R.id.alarmButton01;
                break;
            case 8:
                targetId = R.id.alarmButton07;
                break;
            case 9:
                targetId = R.id.alarmButton08;
                break;
            case 10:
                targetId = R.id.alarmButton09;
                break;
            case 11:
                targetId = R.id.alarmButton10;
                break;
        }

        // The view is flipped first and then read back, so the request carries the new state.
        findViewById(targetId).setSelected(!findViewById(targetId).isSelected());
        findViewById(R.id.alarmButtonAll).setSelected(checkIsAllOn());

        requestAlarmSetApi(pushType, findViewById(targetId).isSelected());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // data is the intent that CommonWebViewActivity returns with the echoed "alarmType". If it
        // is missing or not a number, the exception is caught and printed, and no request is sent.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            try {
                // Forces the type on and requests a refresh, so the list is reloaded and setView
                // repaints every button from the server after login.
                requestAlarmSetApi(Integer.parseInt(data.getStringExtra("alarmType")), true, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm, TOOLBAR_TYPE_PUSH);
        setTitle("알림 설정");

        // Loads the saved settings; the buttons have no meaningful state until this returns.
        requestAlarmListApi();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * alarmButton01 is always taken from the model, and the other nine only when a session exists,
     * so logged-out users see just that one value. alarmButton08 is set only inside the session
     * block.
     */
    private void setView() {

        findViewById(R.id.alarmButton01).setSelected(mAlarmModel.isInews());

        if (!SessionManager.getInstance().getSession().isEmpty()) {
            findViewById(R.id.alarmButton02).setSelected(mAlarmModel.isSelnewat());
            findViewById(R.id.alarmButton03).setSelected(mAlarmModel.isIngul());
            findViewById(R.id.alarmButton04).setSelected(mAlarmModel.isMain());
            findViewById(R.id.alarmButton05).setSelected(mAlarmModel.isOpinion());
            findViewById(R.id.alarmButton06).setSelected(mAlarmModel.isGoodfee());
            findViewById(R.id.alarmButton07).setSelected(mAlarmModel.isJim());
            findViewById(R.id.alarmButton08).setSelected(mAlarmModel.isEtiq());
            findViewById(R.id.alarmButton09).setSelected(mAlarmModel.isSelsrsat());
            findViewById(R.id.alarmButton10).setSelected(mAlarmModel.isSelgrpat());
        }

        findViewById(R.id.alarmButtonAll).setSelected(checkIsAllOn());
    }

    /**
     * Returns false whenever there is no session, so the all button can never show as on while
     * logged out. Otherwise all ten unit buttons must be selected.
     */
    private boolean checkIsAllOn() {

        if (SessionManager.getInstance().getSession().isEmpty()) return false;

        return findViewById(R.id.alarmButton01).isSelected()
                && findViewById(R.id.alarmButton02).isSelected()
                && findViewById(R.id.alarmButton03).isSelected()
                && findViewById(R.id.alarmButton04).isSelected()
                && findViewById(R.id.alarmButton05).isSelected()
                && findViewById(R.id.alarmButton06).isSelected()
                && findViewById(R.id.alarmButton07).isSelected()
                && findViewById(R.id.alarmButton08).isSelected()
                && findViewById(R.id.alarmButton09).isSelected()
                && findViewById(R.id.alarmButton10).isSelected();
    }

    /**
     * No refresh here, because the views already show the new state locally.
     */
    private void requestAlarmSetApi(int index, boolean isSelected) {
        requestAlarmSetApi(index, isSelected, false);
    }

    /**
     * When isRefresh is true, a successful set triggers a fresh AlarmListApi call, so the server's
     * values replace the local ones. Failures are passed to handleException.
     */
    private void requestAlarmSetApi(int index, boolean isSelected, final boolean isRefresh) {

        AlarmSetApi api = new AlarmSetApi(this, index, isSelected);
        api.request(new Request.RequestHandler() {
            @Override
            public void onResult(Object resultObj) {

                if (isRefresh) requestAlarmListApi();
            }

            @Override
            public void onFailure(Exception e) {
                handleException(e);
            }
        });
    }

    private void requestAlarmListApi() {

        AlarmListApi api = new AlarmListApi(this);
        // 비로그인 시 푸시 토큰 요청에 필요
        if (SessionManager.getInstance().getSession().isEmpty()) {
            api.addParam("token", SessionManager.getInstance().getPushToken());
            api.addParam("device", "2");
        }
        api.request(new Request.RequestHandler() {
            @Override
            public void onResult(Object resultObj) {

                // The result is cast to PushSetting and painted immediately; a different result
                // type would throw ClassCastException here.
                mAlarmModel = (PushSetting) resultObj;
                setView();
            }

            @Override
            public void onFailure(Exception e) {
                handleException(e);
            }
        });
    }
}

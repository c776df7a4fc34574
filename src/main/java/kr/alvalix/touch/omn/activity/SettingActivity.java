/*
 * Settings screen that shows login state, auto-login, text size and version information, and
 * routes taps to other screens. onCreate wraps the layout in a push-style toolbar, registers for
 * EventBus, fills the views from stored settings and then starts an asynchronous version check.
 * setSessionView switches the session-dependent rows and reruns whenever a SessionEvent arrives on
 * the main thread, including the one this screen posts after its own logout. The login, password,
 * terms and policy handlers pass a URL to the main activity obtained from AppSettingManager and
 * then finish, so that activity must still be registered there.
 */
package kr.alvalix.touch.omn.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.alvalix.touch.omn.App;
import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.event.SessionEvent;
import kr.alvalix.touch.omn.http.Request;
import kr.alvalix.touch.omn.http.WebUrl;
import kr.alvalix.touch.omn.http.api.LogoutApi;
import kr.alvalix.touch.omn.http.api.VersionCheckApi;
import kr.alvalix.touch.omn.manager.AppSettingManager;
import kr.alvalix.touch.omn.manager.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends ToolbarActivity {

    /**
     * Set only when the version check finds a newer server version; it stays false until that
     * response arrives, so an early tap on update shows the already-latest toast.
     */
    private boolean mNeedUpdate;

    /**
     * Runs on the main thread because setSessionView touches views; any SessionEvent posted while
     * this screen is registered triggers it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionEvent event) {
        setSessionView();
    }

    public void onClickUpdate(View v) {

        if (mNeedUpdate) {
            try {
                // Tries the store app's market scheme first; if no app handles it, the https store
                // page opens in a browser instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else {
            showToast("이미 최신버전을 사용중입니다.");
        }
    }


    public void onClickSession(View v) {
        // An empty session string means logged out, so the tap starts login instead of logout.
        if (SessionManager.getInstance().getSession().isEmpty()) {
            // The push token is formatted into the WebUrl.WEB_LOGIN_PARAM suffix appended to the
            // login page URL.
            String url = "https://member.sample-press.example/NWS_Web/Mem/Mem_Login.aspx"
                    + String.format(WebUrl.WEB_LOGIN_PARAM, SessionManager.getInstance().getPushToken());

            // The login page opens in the main activity, and this screen closes so that activity
            // is visible.
            AppSettingManager.getInstance().getMainActivity().loginUrl(url);
            finish();
        } else {
            showConfirmDialog("샘플앱", "로그아웃 하시겠습니까?", "로그아웃", "취소",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Logout runs only after the user confirms; cancel passes no listener.
                            requestLogoutApi();

                        }
                    }, null
            );
        }


    }

    public void onClickAutoLogin(View v) {
        // Toggles the button's selected state and stores the new state as the auto-login flag.
        v.setSelected(!v.isSelected());
        AppSettingManager.getInstance().setAutoLogin(v.isSelected());
    }

    public void onClickChangePassword(View v) {
        AppSettingManager.getInstance().getMainActivity().loadUrl("https://member.sample-press.example/NWS_Web/Mem/Mem2015_Upd_Mbl.aspx");
        finish();
    }

    public void onClickTerms(View v) {
        AppSettingManager.getInstance().getMainActivity().loadUrl("https://m.sample-press.example/NWS_Web/Help/srv/h_help_policy01_m.aspx");
        finish();
    }

    public void onClickPolicy(View v) {
        AppSettingManager.getInstance().getMainActivity().loadUrl("https://m.sample-press.example/NWS_Web/Mobile/company/policy.aspx");
        finish();
    }

    public void onClickAlarm(View v) {
        Intent intent = new Intent(this, AlarmActivity.class);
        pushActivity(intent);
    }

    /**
     * The four buttons map to stored sizes -1, 0, 1 and 2 in order; setView reads the same mapping
     * back, so both switches must change together.
     */
    public void onClickTextSize(View v) {

        int textSize;
        findViewById(R.id.textSize01).setSelected(false);
        findViewById(R.id.textSize02).setSelected(false);
        findViewById(R.id.textSize03).setSelected(false);
        findViewById(R.id.textSize04).setSelected(false);

        // All four are cleared first so that only the tapped button stays selected.
        v.setSelected(true);

        switch (v.getId()) {
            case R.id.textSize01:
                textSize = -1;
                break;

            case R.id.textSize02:
                textSize = 0;
                break;

            case R.id.textSize03:
                textSize = 1;
                break;

            case R.id.textSize04:
                textSize = 2;
                break;

            // An unrecognised view falls back to -1, the same value as the first button.
            default:
                textSize = -1;
                break;
        }

        AppSettingManager.getInstance().setTextSize(textSize);
        App.getInstance().initCookie();
    }

    public void onClickContact(View v) {
        // A mailto URI with SENDTO limits the targets to mail apps, shown through a chooser titled
        // for sending email.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("mailto:contact@sample-press.example"));
        startActivity(Intent.createChooser(intent, "이메일 전송"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting, TOOLBAR_TYPE_PUSH);
        // Registration here is paired with unregistering in onDestroy.
        EventBus.getDefault().register(this);
        setTitle("설정");

        setView();
        // The request is asynchronous; its result fills the server version label and may show the
        // update marker after the screen is already visible.
        requestVersionApi();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setView() {
        setSessionView();

        int textSize = AppSettingManager.getInstance().getTextSize();

        // A stored value outside -1 to 2 leaves every size button unselected.
        switch (textSize) {
            case -1:
                findViewById(R.id.textSize01).setSelected(true);
                break;

            case 0:
                findViewById(R.id.textSize02).setSelected(true);
                break;

            case 1:
                findViewById(R.id.textSize03).setSelected(true);
                break;

            case 2:
                findViewById(R.id.textSize04).setSelected(true);
                break;
        }

        // Shows the app's version name; the update comparison reads the version name from
        // PackageManager separately.
        TextView versionName = findViewById(R.id.localVersionLabel);
        versionName.setText(App.getInstance().getAppVersionName());
    }

    private void setSessionView() {
        // Logged out hides auto-login and password change and labels the session row as login;
        // logged in shows both rows and labels it as logout.
        if (SessionManager.getInstance().getSession().isEmpty()) {
            findViewById(R.id.autoLoginLayout).setVisibility(View.GONE);
            findViewById(R.id.changePasswordLayout).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.sessionStatusLabel)).setText("로그인");

        } else {
            findViewById(R.id.autoLoginLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.changePasswordLayout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.sessionStatusLabel)).setText("로그아웃");

            // The auto-login button mirrors the stored flag only while logged in.
            findViewById(R.id.autoLoginButton).setSelected(AppSettingManager.getInstance().isAutoLogin());

        }
    }

    private void requestLogoutApi() {
        LogoutApi logoutApi = new LogoutApi(this);
        logoutApi.request(new Request.RequestHandler() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onResult(Object obj) {
                // The session is cleared before the view refresh so setSessionView sees the
                // logged-out state; the posted event then refreshes other subscribers and this
                // screen once more.
                SessionManager.getInstance().clearSession();
                setSessionView();
                EventBus.getDefault().post(new SessionEvent());
            }

            @Override
            public void onFailure(Exception e) {
                handleException(e);
            }

            @Override
            public void onFinish() {
                hideLoadingDialog();
            }
        });
    }

    private void requestVersionApi() {
        VersionCheckApi versionCheckApi = new VersionCheckApi(this);
        versionCheckApi.addParam("gb", "4");
        versionCheckApi.request(new Request.RequestHandler() {
            @Override
            public void onResult(Object obj) {
                // The version API's result is expected to be the server version as a dotted
                // string.
                String serverVersion = (String) obj;
                ((TextView) findViewById(R.id.serverVersionLabel)).setText("최신 " + serverVersion);

                try {
                    // Compares major, minor and patch from left to right. Local 1.2.3 against
                    // server 1.3.0 has equal majors and 2 < 3, so an update is flagged. Local
                    // 2.0.0 against server 1.9.9 matches no branch. A part that is missing or not
                    // numeric, such as server "1.2" reaching the patch check, throws and is
                    // caught, leaving mNeedUpdate unchanged.
                    String localVersion[] = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.split("\\.");
                    String serverVersions[] = serverVersion.split("\\.");
                    if (Integer.parseInt(localVersion[0]) < Integer.parseInt(serverVersions[0])) {
                        findViewById(R.id.updateLabel).setVisibility(View.VISIBLE);
                        mNeedUpdate = true;
                    } else if (localVersion[0].equals(serverVersions[0]) && Integer.parseInt(localVersion[1]) < Integer.parseInt(serverVersions[1])) {
                        findViewById(R.id.updateLabel).setVisibility(View.VISIBLE);
                        mNeedUpdate = true;
                    } else if (localVersion[0].equals(serverVersions[0]) && localVersion[1].equals(serverVersions[1])
                            && Integer.parseInt(localVersion[2]) < Integer.parseInt(serverVersions[2])) {
                        findViewById(R.id.updateLabel).setVisibility(View.VISIBLE);
                        mNeedUpdate = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}

/*
 * Shows the notification list in pages of 20, asking for the next page when the loading footer
 * scrolls into view. The footer is added only after a full page arrives and removed after a short
 * one, so it marks whether more pages may exist. Tapping an item marks it read locally and on the
 * server, has the main activity load that item's page, and closes this screen. Each resume
 * refreshes the alarm settings model passed to AlarmActivity.
 */
package kr.alvalix.touch.omn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.adapter.NotifyAdapter;
import kr.alvalix.touch.omn.http.Request;
import kr.alvalix.touch.omn.http.api.AlarmListApi;
import kr.alvalix.touch.omn.http.api.NotifyListApi;
import kr.alvalix.touch.omn.http.api.NotifyReadApi;
import kr.alvalix.touch.omn.manager.AppSettingManager;
import kr.alvalix.touch.omn.manager.SessionManager;
import kr.alvalix.touch.omn.model.NotifyModel;
import kr.alvalix.touch.omn.model.PushSetting;

public class NotifyActivity extends ToolbarActivity {

    /**
     * Page size; it also sets the page number and decides whether the footer stays.
     */
    private final int MAX_ITEM_COUNT = 20;
    private ListView mListView;
    private View mFooterView;
    private NotifyAdapter mAdapter;
    private List<NotifyModel> mModels = new ArrayList<>();
    /**
     * True from when a page request starts until onFinish, so scroll events cannot start a second
     * request for the same page.
     */
    private boolean isApiRequesting = false;
    /**
     * Filled by the alarm-list request on resume and also by the read request's result; it is null
     * until the first of these returns.
     */
    private PushSetting mAlarmModel;

    public void onClickAlarmSetting(View v) {
        Intent intent = new Intent(this, AlarmActivity.class);
        intent.putExtra("model", mAlarmModel);
        pushActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestAlarmListApi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notify, TOOLBAR_TYPE_PUSH);
        setTitle("알림");

        mFooterView = View.inflate(NotifyActivity.this, R.layout.footer_list_loading, null);
        mListView = findViewById(R.id.listView);
        mAdapter = new NotifyAdapter(this);
        mAdapter.setModels(mModels);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            // A new page is requested only when the list is not empty, the last row is visible, no
            // request is running and the footer is shown; after the last page the footer is
            // removed, so no more requests start.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page when the loading footer is scrolled into view
                if (mModels != null && mModels.size() > 0) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        if (!isApiRequesting) {
                            if (mFooterView.isShown()) {
                                requestNotifyList();
                            }
                        }
                    }
                }
            }
        });

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is marked read locally before the server confirms, so the list updates
                // at once.
                final NotifyModel model = mModels.get(position);
                model.setNew("C");
                requestAlarmReadApi(model.getCode(), model.getPush());
                mAdapter.notifyDataSetChanged();
                // Push "8" formats the code into a MEM_CD query, "9" opens a fixed page without
                // the code, and any other value formats the code into a CNTN_CD query.
                String url = model.getPush().equals("8") ? String.format("https://m.mobile-portal.example/NWS_Web/Mobile/i_Room/myroom.aspx?MEM_CD=%s", model.getCode())
                        : model.getPush().equals("9") ? "https://m.mobile-portal.example/NWS_Web/Mobile/mov_main.aspx"
                        : String.format("https://m.mobile-portal.example/NWS_Web/Mobile/at_pg.aspx?CMPT_CD=PUSH&CNTN_CD=%s", model.getCode());
                try {
                    // Any exception here, such as a missing main activity, is swallowed and the
                    // screen still closes.
                    AppSettingManager.getInstance().getMainActivity().loadUrl(url);
                } catch (Exception e) {

                }
                finish();
            }
        });

        requestNotifyList();
    }

    private void requestNotifyList() {
        isApiRequesting = true;
        NotifyListApi api = new NotifyListApi(this);
        // Page number is loaded count / 20 + 1 by integer division: with 40 items it asks for page
        // 3. A short page such as 25 items removes the footer, so page 2 is never asked for again.
        api.addParam("pageNo", String.valueOf((mModels.size() / MAX_ITEM_COUNT) + 1));
        api.addParam("pageSize", String.valueOf(MAX_ITEM_COUNT));
        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
                // The blocking dialog shows only for the first page; later pages rely on the
                // footer.
                if (mModels.size() == 0) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onFinish() {
                isApiRequesting = false;
                hideLoadingDialog();
            }

            @Override
            public void onResult(Object result) {
                List<NotifyModel> models = (List<NotifyModel>) result;

                // Fewer than 20 items means the last page, so the footer is removed; a full page
                // adds it once. When the total is an exact multiple of 20, one more request
                // returns an empty page and removes it.
                if (models.size() < MAX_ITEM_COUNT) {
                    if (mListView.getFooterViewsCount() > 0) {
                        mListView.removeFooterView(mFooterView);
                    }
                } else {
                    if (mListView.getFooterViewsCount() == 0) {
                        mListView.addFooterView(mFooterView, null, false);
                    }
                }

                mModels.addAll(models);
                mAdapter.notifyDataSetChanged();

                // Switches between the list and the empty view after each page, based on the full
                // loaded count.
                if (mModels.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    findViewById(R.id.emptyView).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Exception error) {
                handleException(error);
            }
        });
    }


    private void requestAlarmListApi() {
        AlarmListApi api = new AlarmListApi(this);
        // Without a session the request sends the push token and a fixed device value; with a
        // session it sends no parameters here.
        if (SessionManager.getInstance().getSession().isEmpty()) {
            api.addParam("token", SessionManager.getInstance().getPushToken());
            api.addParam("device", "2");
        }
        api.request(new Request.RequestHandler() {

            @Override
            public void onResult(Object result) {
                mAlarmModel = (PushSetting) result;
            }

            @Override
            public void onFailure(Exception error) {
                handleException(error);
            }
        });
    }

    /**
     * Sends the item's code and push type; a result that cannot be cast to PushSetting is logged
     * and leaves mAlarmModel unchanged.
     */
    private void requestAlarmReadApi(String code, String push) {
        NotifyReadApi api = new NotifyReadApi(this);
        api.addParam("code", code);
        api.addParam("push", push);
        api.request(new Request.RequestHandler() {

            @Override
            public void onResult(Object result) {
                try {
                    mAlarmModel = (PushSetting) result;
                } catch (Exception e) {
                    Log.d("exception", e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception error) {
                handleException(error);
            }
        });
    }
}

/*
 * Hosts a WebViewFragment that loads the "url" extra. The extras "modal", "push", "login", "title"
 * and "exitUrl" choose the toolbar type and the fragment's modes. The activity listens on EventBus
 * from onCreate until onDestroy. On a SessionEvent, a login-mode instance returns RESULT_OK and
 * echoes the caller's "alarmType", while any other instance reloads its page. Results from
 * activities it starts are re-posted as ActivityResultEvent, so subscribers such as the fragment
 * can react.
 */
package kr.alvalix.touch.omn.activity;

import android.content.Intent;
import android.os.Bundle;

import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.event.ActivityResultEvent;
import kr.alvalix.touch.omn.event.SessionEvent;
import kr.alvalix.touch.omn.fragment.WebViewFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommonWebViewActivity extends ToolbarActivity {

    private WebViewFragment webViewFragment;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionEvent event) {

        // Only login-mode instances close themselves on a session change, which ends the login
        // flow that AlarmActivity started.
        if (getIntent().hasExtra("login")) {

            Intent intent = new Intent();
            intent.putExtra("alarmType", getIntent().getStringExtra("alarmType"));
            setResult(RESULT_OK, intent);
            pushFinish();

        } else {
            webViewFragment.reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses the fragment's WebView through reflection. If the view does not exist yet,
            // the exception is printed instead of thrown.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewFragment.getWebView(), (Object[]) null);
        } catch (Exception e) {
            System.out.print(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webViewFragment.getWebView(), (Object[]) null);
        } catch (Exception e) {
            System.out.print(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Posted before super, so EventBus subscribers see every result, not only the one the
        // fragment manager would route.
        EventBus.getDefault().post(new ActivityResultEvent(requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        // "modal" wins first; with neither "push" nor "login" the main toolbar is used, and
        // otherwise the push toolbar. For example, a login intent carrying only "login" gets
        // TOOLBAR_TYPE_PUSH.
        int type = getIntent().hasExtra("modal") ? TOOLBAR_TYPE_MODAL
                : !getIntent().hasExtra("push") && !getIntent().hasExtra("login") ? TOOLBAR_TYPE_MAIN : TOOLBAR_TYPE_PUSH;
        setContentView(R.layout.activity_main, type);
        setTitle(getIntent().getStringExtra("title"));

        Bundle webviewBundle = new Bundle();
        webviewBundle.putString("url", getIntent().getStringExtra("url"));
        webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(webviewBundle);

        if (getIntent().hasExtra("")) webViewFragment.setReceiveTitle();
        // Without an explicit title, the fragment is told to take its title from the page.
        if (!getIntent().hasExtra("title")) webViewFragment.setReceiveTitle();
        if (getIntent().hasExtra("login")) webViewFragment.setLoginMode();
        if (getIntent().hasExtra("push") || getIntent().hasExtra("modal")) webViewFragment.setPopupMode();
        if (getIntent().hasExtra("exitUrl")) webViewFragment.setExitUrl(getIntent().getStringExtra("exitUrl"));

        // The fragment is added once in onCreate, inside the layout's containerLayout.
        getSupportFragmentManager().beginTransaction().add(R.id.containerLayout, webViewFragment).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}

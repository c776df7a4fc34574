/*
 * Hosts the app's main web screen: one WebViewFragment loaded with the portal start page, covered
 * at launch by a splash layer whose label fades in and out until the page reports it has loaded or
 * a one-second timer fires. The shared flag isStopAnimation decides which of those paths hides the
 * splash and stops the label loop; launch or new intents carrying "model" or "push" extras set it
 * at once and send their URL either to the fragment or to a separate CommonWebViewActivity.
 * EventBus carries the traffic with the fragment: back presses, activity results, session changes
 * and load notifications. The activity registers in onCreate and unregisters in onDestroy.
 */
package kr.alvalix.touch.omn.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import kr.alvalix.touch.omn.App;
import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.dialog.PermissionDialog;
import kr.alvalix.touch.omn.event.ActivityResultEvent;
import kr.alvalix.touch.omn.event.BackPressEvent;
import kr.alvalix.touch.omn.event.OnDrawMainEvent;
import kr.alvalix.touch.omn.event.OnLoadMainEvent;
import kr.alvalix.touch.omn.event.SessionEvent;
import kr.alvalix.touch.omn.event.WebViewBackPressEvent;
import kr.alvalix.touch.omn.fragment.WebViewFragment;
import kr.alvalix.touch.omn.http.Request;
import kr.alvalix.touch.omn.http.WebUrl;
import kr.alvalix.touch.omn.http.api.AllowPushApi;
import kr.alvalix.touch.omn.http.api.BadgeCountApi;
import kr.alvalix.touch.omn.manager.AlarmSettingManager;
import kr.alvalix.touch.omn.manager.AppSettingManager;
import kr.alvalix.touch.omn.manager.SessionManager;
import kr.alvalix.touch.omn.model.IntentModel;
import kr.alvalix.touch.omn.model.PushAlarmModel;
import kr.alvalix.touch.omn.util.BackPressCloseHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ToolbarActivity {

    /**
     * Created and attached in onCreate; every URL-loading method and the pause/resume hooks go
     * through it, so they expect onCreate to have run.
     */
    private WebViewFragment webViewFragment;
    /**
     * Set once the splash should end; read by the fade-out listener to stop the pulse loop and by
     * the load handler and one-second timer so only the first of them hides the splash.
     */
    private boolean isStopAnimation = false;
    /**
     * Receives the back press only after the web view has posted BackPressEvent back to this
     * activity.
     */
    private BackPressCloseHandler mBackPressCloseHandler;

    /**
     * Same steps as the one-second timer in onCreate; whichever runs first sets the flag, hides
     * the splash and posts OnDrawMainEvent, and the later one does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnLoadMainEvent event) {
        if (!isStopAnimation) {

            isStopAnimation = true;

            findViewById(R.id.splashLayout).setVisibility(View.GONE);
            findViewById(R.id.splashLayout).startAnimation(
                    AnimationUtils.loadAnimation(MainActivity.this,
                            R.anim.fade_out_activity));

            EventBus.getDefault().post(new OnDrawMainEvent());
        }
    }

    /**
     * Loads the relay URL carried by the session change when there is one; otherwise reloads the
     * current page so it reflects the new session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionEvent event) {
        if (event.getRelayUrl() != null) {
            webViewFragment.loadUrl(event.getRelayUrl());
        } else {
            webViewFragment.reload();
        }
    }

    /**
     * Login mode is set before the load so the fragment already treats this navigation as a login
     * when it starts.
     */
    public void loginUrl(String url) {
        webViewFragment.setLoginMode();
        webViewFragment.loadUrl(url);
    }

    /**
     * Opens the URL in a separate CommonWebViewActivity, with the same extras the push branch of
     * onNewIntent uses, instead of in the main web view.
     */
    public void viewPopupUrl(String url) {
        Intent intent = new Intent(MainActivity.this, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("push", "");
        pushActivity(intent);
    }

    public void loadUrl(String url) {
        webViewFragment.loadUrl(url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackPressEvent event) {
        mBackPressCloseHandler.onBackPressed();
    }

    /**
     * Does not close the activity itself: the fragment gets the press first, and only a
     * BackPressEvent sent back reaches the close handler.
     */
    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new WebViewBackPressEvent());
    }

    /**
     * WebView.onPause is called by reflection on the fragment's web view; any exception, including
     * one from a web view that is not there yet, is printed and ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pause the WebView through reflection
        try {
            Class
                    .forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webViewFragment.getWebView(),
                            (Object[]) null);
        } catch (Exception e) {
            System.out.print(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume the WebView through reflection
        try {
            Class
                    .forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(webViewFragment.getWebView(),
                            (Object[]) null);
        } catch (Exception e) {
            System.out.print(e);
        }

        // With a session the badge count comes from the server; without one the app badge is reset
        // to 0.
        if (!SessionManager.getInstance().getSession().isEmpty()) {
            requestBadgeCountApi();
        } else {
            App.getInstance().updateBadgeCount(0);
        }
    }

    /**
     * The pending download URL kept by the base class is cleared in every outcome (granted, denied
     * or empty results), so a later grant cannot start an old download.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (getDownloadUrl() != null) {
                            Toast.makeText(this, "다운로드 중입니다.", Toast.LENGTH_SHORT).show();
                            requestDownload(getDownloadUrl());
                        }
                        setDownloadUrl(null);
                    } else {
                        setDownloadUrl(null);
                    }
                } else {
                    setDownloadUrl(null);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Posted before calling super so subscribers such as the fragment get the result with its
        // request code, result code and data.
        EventBus.getDefault().post(new ActivityResultEvent(requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fades the loading label from 0 to 1 over 1200 ms, then hands off to hideSplashAnimation; the
     * two together make a pulse with a 2400 ms cycle that runs until isStopAnimation is set.
     */
    private void startSplashAnimation() {

        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.loadingLabel), "alpha", new float[]{0.0f, 1.0f});
        animator.setDuration(1200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                hideSplashAnimation();

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        animator.start();
    }

    /**
     * Fades the label back from 1 to 0 over 1200 ms; at the end it restarts the fade-in only while
     * the splash has not been stopped.
     */
    private void hideSplashAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.loadingLabel), "alpha", new float[]{1.0f, 0.0f});
        animator.setDuration(1200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isStopAnimation) {
                    startSplashAnimation();
                }
                // Runs at the end of every fade-out, so the permission dialog can appear again on
                // later cycles while the setting stays false; exceptions from showing it are
                // swallowed.
                if (!AppSettingManager.getInstance().isShowPermissionPopup()) {
                    try {
                        new PermissionDialog(MainActivity.this).show();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });

        animator.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main, TOOLBAR_TYPE_MAIN);

        Log.w("MainActivity", "Run onCreate");

        // Stores this instance so other screens, such as NotifyActivity, can reach loadUrl through
        // AppSettingManager.
        AppSettingManager.getInstance().setMainActivity(this);

        // Notification permission is a runtime request only from API 33 on; earlier versions skip
        // this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 4);
            }
        }

        // Starts the label pulse and fades in the loading view before the page has begun to load.
        startSplashAnimation();
        findViewById(R.id.splashLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.loadingViewLayout).startAnimation(
                AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in_activity));
        findViewById(R.id.loadingViewLayout).setVisibility(View.VISIBLE);

        // Fallback that ends the splash after 1000 ms even when OnLoadMainEvent has not arrived.
        findViewById(R.id.loadingViewLayout).postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!isStopAnimation) {

                    isStopAnimation = true;

                    findViewById(R.id.splashLayout).setVisibility(View.GONE);
                    findViewById(R.id.splashLayout).startAnimation(
                            AnimationUtils.loadAnimation(MainActivity.this,
                                    R.anim.fade_out_activity));

                    EventBus.getDefault().post(new OnDrawMainEvent());
                }
            }
        }, 1000);

        mBackPressCloseHandler = new BackPressCloseHandler(this);
        // Registration follows creation of the close handler, because a BackPressEvent delivered
        // after registration uses it.
        EventBus.getDefault().register(this);

        Bundle bundle = new Bundle();
        // Start page passed to the fragment; the optional "waitUrl" and "pushUrl" keys added below
        // are read by the fragment.
        bundle.putString("url", "https://m.mobile-portal.example/nws_web/index_mobile.aspx");

        // A launch with a "model" extra skips the splash at once; its URL is handed on as waitUrl
        // only when WebUrl.isPortalUrl accepts it. This branch does not post OnDrawMainEvent.
        if (getIntent().hasExtra("model")) {
            IntentModel model = (IntentModel) getIntent().getSerializableExtra("model");

            isStopAnimation = true;

            findViewById(R.id.splashLayout).setVisibility(View.GONE);
            findViewById(R.id.splashLayout).startAnimation(
                    AnimationUtils.loadAnimation(MainActivity.this,
                            R.anim.fade_out_activity));

            if (WebUrl.isPortalUrl(model.getUrl())) bundle.putString("waitUrl", model.getUrl());
        }

        if (getIntent().hasExtra("push")) {
            PushAlarmModel model = (PushAlarmModel) getIntent().getSerializableExtra("push");

            isStopAnimation = true;

            findViewById(R.id.splashLayout).setVisibility(View.GONE);
            findViewById(R.id.splashLayout).startAnimation(
                    AnimationUtils.loadAnimation(MainActivity.this,
                            R.anim.fade_out_activity));

            // The push URL depends on model type: type 8 puts the news id into a MEM_CD query,
            // type 9 appends it as PUSH_CD, and any other type puts it into a CNTN_CD query.
            String url = model.getType() == 8 ? String.format("https://m.mobile-portal.example/NWS_Web/Mobile/i_Room/myroom.aspx?MEM_CD=%s", model.getNewsId()) :
                            model.getType() == 9 ? "https://m.mobile-portal.example/NWS_Web/Mobile/mov_main.aspx?PUSH_CD=" + model.getNewsId() :
                                    String.format("https://m.mobile-portal.example/NWS_Web/Mobile/at_pg.aspx?CMPT_CD=PUSH&CNTN_CD=%s", model.getNewsId());

            bundle.putString("pushUrl", url);
        }

        // Done before the fragment is created and cookies are set up, so the first page loads
        // without a session when auto-login is off.
        if (!AppSettingManager.getInstance().isAutoLogin()) {
            SessionManager.getInstance().clearSession();
        }

        webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);

        // Cookies are set up before the fragment is added, so the first page request uses them.
        App.getInstance().initCookie();

        getSupportFragmentManager().beginTransaction().add(R.id.containerLayout, webViewFragment).commit();

        // Sends the push token only while the initial push setting is still unprocessed and a
        // token exists; a false result is only logged.
        if (!AppSettingManager.getInstance().isProcessedInitialPushSetting() &&
                !SessionManager.getInstance().getPushToken().isEmpty()) {
            new AllowPushApi(this, SessionManager.getInstance().getPushToken()).request(new Request.RequestHandler() {

                @Override
                public void onResult(Object result) {
                    if (!(boolean) result) {
                        Log.e("MainActivity", "Fail Allow Push API!");
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("url")) {
            if (webViewFragment != null && WebUrl.isPortalUrl(intent.getStringExtra("url"))) {
                webViewFragment.loadUrl(intent.getStringExtra("url"));
            }
        } else if (intent.hasExtra("model")) {
            IntentModel model = (IntentModel) intent.getSerializableExtra("model");

            // Here visibility of the splash, rather than the flag, decides whether to hide it and
            // post OnDrawMainEvent, so a splash that is still showing is dismissed even when the
            // flag was already set.
            if (findViewById(R.id.splashLayout).getVisibility() == View.VISIBLE) {
                isStopAnimation = true;

                findViewById(R.id.splashLayout).setVisibility(View.GONE);
                findViewById(R.id.splashLayout).startAnimation(
                        AnimationUtils.loadAnimation(MainActivity.this,
                                R.anim.fade_out_activity));

                EventBus.getDefault().post(new OnDrawMainEvent());
            }
            if (WebUrl.isPortalUrl(model.getUrl())) webViewFragment.loadUrl(model.getUrl());
        } else if (intent.hasExtra("push")) {
            PushAlarmModel model = (PushAlarmModel) intent.getSerializableExtra("push");

            if (findViewById(R.id.splashLayout).getVisibility() == View.VISIBLE) {
                isStopAnimation = true;

                findViewById(R.id.splashLayout).setVisibility(View.GONE);
                findViewById(R.id.splashLayout).startAnimation(
                        AnimationUtils.loadAnimation(MainActivity.this,
                                R.anim.fade_out_activity));

                EventBus.getDefault().post(new OnDrawMainEvent());
            }

            // Unlike a launch push, a push arriving while this activity exists opens its URL in a
            // new CommonWebViewActivity, using the same type rules as onCreate.
            Intent newIntent = new Intent(MainActivity.this, CommonWebViewActivity.class);
            String url = model.getType() == 8 ? String.format("https://m.mobile-portal.example/NWS_Web/Mobile/i_Room/myroom.aspx?MEM_CD=%s", model.getNewsId()) :
                    model.getType() == 9 ? "https://m.mobile-portal.example/NWS_Web/Mobile/mov_main.aspx?PUSH_CD=" + model.getNewsId() :
                            String.format("https://m.mobile-portal.example/NWS_Web/Mobile/at_pg.aspx?CMPT_CD=PUSH&CNTN_CD=%s", model.getNewsId());
            newIntent.putExtra("url", url);
            newIntent.putExtra("push", "");
            pushActivity(newIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    private void requestBadgeCountApi() {
        new BadgeCountApi(this).request(new Request.RequestHandler() {

            @Override
            public void onResult(Object result) {
                // The server returns the count as a string; it is parsed, stored in
                // AlarmSettingManager, and the app badge is then set from the stored value.
                AlarmSettingManager.getInstance().setAlarmCount(Integer.parseInt((String) result));
                App.getInstance().updateBadgeCount(AlarmSettingManager.getInstance().getAlarmCount());
            }

            @Override
            public void onFailure(Exception error) {
                handleException(error);
            }
        });
    }
}

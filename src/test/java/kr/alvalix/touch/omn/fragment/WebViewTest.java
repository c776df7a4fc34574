/*
 * Drives MainActivity's web view through the clients and listeners it installs, checking how URLs
 * are routed, how login and logout change the session, which actions wait for a runtime
 * permission, and how the navigation bar and the back key behave. launch runs before every test
 * and builds a fresh activity, then keeps its web view and WebViewClient in fields. The tests
 * mostly call the client callbacks directly instead of loading real pages, and follow each effect
 * through Robolectric shadows: activities started, dialogs, toasts, history calls and reloads.
 */
package kr.alvalix.touch.omn.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import kr.alvalix.touch.omn.AppTestCase;
import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.activity.BridgeActivity;
import kr.alvalix.touch.omn.activity.CommonWebViewActivity;
import kr.alvalix.touch.omn.activity.MainActivity;
import kr.alvalix.touch.omn.activity.NotifyActivity;
import kr.alvalix.touch.omn.activity.SettingActivity;
import kr.alvalix.touch.omn.manager.SessionManager;
import kr.alvalix.touch.omn.widget.ObservableWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebViewTest extends AppTestCase {

    /**
     * The home page, loaded whenever an incoming address is refused and expected after logout
     * without gourl.
     */
    private static final String HOME = "https://m.mobile-portal.example/nws_web/index_mobile.aspx";
    /**
     * An article on the portal host, used as the allowed target in most tests.
     */
    private static final String ARTICLE = "https://m.mobile-portal.example/NWS_Web/Mobile/at_pg.aspx?CNTN_CD=77";

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void launch() {
        // Notification permission is granted before the activity is built, so the launch runs with
        // it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        // The WebViewClient the activity set on its web view; the tests call its
        // shouldOverrideUrlLoading and onReceivedError directly.
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void deepLinkOpensTheDecodedPortalPageOnly() {
        // The deep link carries the target page Base64-encoded, without line breaks, in its url
        // parameter, and the manifest must route this scheme to BridgeActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kr.alvalix.touch.omn://open?url="
                + Base64.encodeToString(ARTICLE.getBytes(), Base64.NO_WRAP)));
        assertEquals(BridgeActivity.class.getName(),
                activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // BridgeActivity only forwards to MainActivity and finishes itself.
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, link).setup().get();
        Intent main = nextStarted(bridge);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(bridge.isFinishing());

        // The forwarded intent makes MainActivity open the decoded article once the first page has
        // loaded.
        WebView opened = Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.webView);
        pageLoaded(opened);
        assertEquals(ARTICLE, shadowOf(opened).getLastLoadedUrl());

        // The portal host name appears here only inside the path, so the link is refused and
        // MainActivity falls back to HOME.
        String other = "https://pages.example/m.newsportal.example/login";
        link.setData(Uri.parse("kr.alvalix.touch.omn://open?url=" + Base64.encodeToString(other.getBytes(), Base64.NO_WRAP)));
        main = nextStarted(Robolectric.buildActivity(BridgeActivity.class, link).setup().get());
        ActivityController<MainActivity> outside = Robolectric.buildActivity(MainActivity.class, main).setup();
        opened = outside.get().findViewById(R.id.webView);
        pageLoaded(opened);
        assertEquals(HOME, shadowOf(opened).getLastLoadedUrl());
        // A raw url extra sent to the running activity through newIntent is refused the same way,
        // and HOME stays loaded.
        outside.newIntent(new Intent(main).putExtra("url", other));
        assertEquals(HOME, shadowOf(opened).getLastLoadedUrl());
    }

    @Test
    public void loginPageGetsGbAndTokenAndItsCookiesBecomeTheSession() {
        SessionManager.getInstance().setPushToken("tok");
        // Mixed content must be in compatibility mode for the portal pages to load.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        // The login page is intercepted and reloaded with gb=4, the stored push token and gourl,
        // which takes the value of the original referurl.
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "https://member.portal.example/NWS_Web/Mem/Mem_Login.aspx?referurl=" + Uri.encode(ARTICLE)));
        Uri login = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("4", login.getQueryParameter("gb"));
        assertEquals("tok", login.getQueryParameter("token"));
        assertEquals(ARTICLE, login.getQueryParameter("gourl"));

        // The member's cookies, here without MemNm
        CookieManager.getInstance().setCookie(webView.getUrl(), "MemId=kim");
        // Loading the page that follows login is not intercepted, yet the cookies set on the
        // current URL become the session and the web view reloads exactly once.
        CookieManager.getInstance().setCookie(webView.getUrl(), "MemCd=7");
        int reloads = shadowOf(webView).getReloadInvocations();
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://member.portal.example/NWS_Web/Mem/done.aspx"));
        assertTrue(SessionManager.getInstance().getSession().contains("MemId=kim"));
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void logoutClearsTheSessionAndGoesToGourlOrElseReferurl() {
        // Logout empties the session and goes to gourl; the second call has no gourl and goes to
        // referurl instead.
        SessionManager.getInstance().setSession(SESSION);
        client.shouldOverrideUrlLoading(webView, "https://m.mobile-portal.example/NWS_Web/Mobile/logout.aspx?gourl=" + Uri.encode(ARTICLE));
        assertEquals("", SessionManager.getInstance().getSession());
        assertEquals(ARTICLE, shadowOf(webView).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(webView, "https://m.mobile-portal.example/NWS_Web/Mobile/logout.aspx?referurl=" + Uri.encode(HOME));
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void portalLinksOpenTheirScreens() {
        // The settings and notice pages are intercepted and open their own activities.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.mobile-portal.example/NWS_Web/Mobile/setting.aspx"));
        assertEquals(SettingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.mobile-portal.example/NWS_Web/Mobile/notify.aspx"));
        assertEquals(NotifyActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Share pages and any page marked otherbrowser=1 open in CommonWebViewActivity with the
        // URL passed on unchanged.
        for (String url : new String[]{"https://m.mobile-portal.example/commsns.aspx?sns=kakao", ARTICLE + "&otherbrowser=1"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent started = nextStarted(activity);
            assertEquals(CommonWebViewActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(url, started.getStringExtra("url"));
        }
    }

    @Test
    public void telAsksForTheCallPermissionThenCalls() {
        // A tel link first asks for CALL_PHONE; only after the grant is ACTION_CALL started, with
        // the same tel URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0212345678"));
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        grantLastRequest(activity);
        Intent call = nextStarted(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0212345678", call.getDataString());
    }

    @Test
    public void mailYoutubeShareAndPaymentLinksGoToOtherApps() {
        // Mail links go out as ACTION_SENDTO, and video-site links are handed to another app as
        // the data of the started intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:desk@mobile-portal.example"));
        assertEquals(Intent.ACTION_SENDTO, nextStarted(activity).getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.youtube.com/watch?v=abc"));
        assertEquals("https://www.youtube.com/watch?v=abc", nextStarted(activity).getDataString());

        // For an intent link whose app is not installed, a dialog offers the install; accepting it
        // opens the store page of that app's package.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent:kakaolink://send?msg=1"));
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("'카카오톡' 앱을 설치하시겠습니까?", shadowOf(install).getMessage().toString());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.kakao.talk", nextStarted(activity).getDataString());

        // Once the package is installed, the same intent link opens its own data URI directly.
        PackageInfo kakao = new PackageInfo();
        kakao.packageName = "com.kakao.talk";
        kakao.applicationInfo = new ApplicationInfo();
        kakao.applicationInfo.packageName = kakao.packageName;
        shadowOf(activity.getPackageManager()).installPackage(kakao);
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent:kakaolink://send?msg=1"));
        assertEquals("kakaolink://send?msg=1", nextStarted(activity).getDataString());

        // With activity checking on, nothing resolves the payment scheme, so the user gets a
        // dialog about the payment app instead of a start.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "ispmobile://pay?order=1"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("모바일 ISP"));
        // An intent link that names only a package and carries no data is not intercepted.
        assertFalse(client.shouldOverrideUrlLoading(webView, "intent:#Intent;package=com.example.pay;end"));
    }

    @Test
    public void navigationBarFollowsTheHistoryAndTheScroll() {
        View navigation = activity.findViewById(R.id.navigationView);
        // History is built as HOME, ARTICLE, page 2, with page 2 current, so back can be enabled
        // while forward cannot.
        webView.loadUrl(ARTICLE + "&page=2");
        shadowOf(webView).pushEntryToHistory(HOME);
        shadowOf(webView).pushEntryToHistory(ARTICLE);
        shadowOf(webView).pushEntryToHistory(ARTICLE + "&page=2");
        pageLoaded(webView);
        // The bar only shows once the main looper has run a second past the page load.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        assertTrue(activity.findViewById(R.id.navBackButton).isEnabled());
        assertFalse(activity.findViewById(R.id.navPrevButton).isEnabled());

        // navBackButton calls goBack; after the next load, navPrevButton becomes enabled and calls
        // goForward.
        activity.findViewById(R.id.navBackButton).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        pageLoaded(webView);
        assertTrue(activity.findViewById(R.id.navPrevButton).isEnabled());
        activity.findViewById(R.id.navPrevButton).performClick();
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());

        // The first refresh click reloads once and after a second shows the pressed view; a second
        // click hides it again.
        activity.findViewById(R.id.navRefreshButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navRefreshPressView).getVisibility());
        activity.findViewById(R.id.navRefreshButton).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.navRefreshPressView).getVisibility());

        // Share starts an ACTION_VIEW intent, close counts as a second goBack, and home loads the
        // portal root and clears the history.
        activity.findViewById(R.id.navShareButton).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());
        activity.findViewById(R.id.navCloseButton).performClick();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        activity.findViewById(R.id.navHomeButton).performClick();
        assertEquals("https://m.newsportal.example", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());

        // A scroll to y 2000 hides the bar at once; scrolling back to 0 brings it back after a
        // second on the main looper.
        ObservableWebView.OnScrollChangedCallback scroll = ((ObservableWebView) webView).getOnScrollChangedCallback();
        scroll.onScroll(0, 2000);
        assertEquals(View.GONE, navigation.getVisibility());
        scroll.onScroll(0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, navigation.getVisibility());
    }

    @Test
    public void scriptDialogsErrorPageAndLinkMenu() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Holds the value the JsResult reports, so the test can see whether a dialog button
        // confirmed or cancelled it.
        final Boolean[] confirmed = new Boolean[1];
        // An alert is shown in a native dialog, and its positive button confirms the JsResult.
        assertTrue(chrome.onJsAlert(webView, HOME, "저장했습니다", new JsResult(r -> confirmed[0] = r.getResult())));
        assertEquals("저장했습니다", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(confirmed[0]);
        JsResult confirm = new JsResult(r -> confirmed[0] = r.getResult());
        // The negative button of a confirm dialog cancels its JsResult.
        assertTrue(chrome.onJsConfirm(webView, HOME, "삭제할까요?", confirm));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(confirm).wasCancelled());

        // A load error replaces the page with HTML that shows the error code and its description.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", ARTICLE);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("요청실패 : (-2)net::ERR_NAME_NOT_RESOLVED"));

        // A long press on a link builds a two-item menu: item 2 copies the link to the clipboard
        // and item 1 opens it in the web view.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, ARTICLE));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        fragment().onCreateContextMenu(menu, webView, null);
        assertEquals(2, menu.size());
        menu.performIdentifierAction(2, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ARTICLE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu.performIdentifierAction(1, 0);
        assertEquals(ARTICLE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void fileChooserAsksForStorageThenHandsBackThePickedFile() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        final Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> picked[0] = uris;
        // Without storage permission the chooser is refused and the permission requested instead;
        // after the grant a chooser starts for a result, and the picked URI returns to the
        // callback as a one-element array.
        assertFalse(chrome.onShowFileChooser(webView, callback, null));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(chrome.onShowFileChooser(webView, callback, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/photo/1")}, picked[0]);
    }

    @Test
    public void downloadAsksForStorageThenDownloadsAndOpensTheFinishedFile() {
        // Starting a download first asks for WRITE_EXTERNAL_STORAGE; after the grant a toast shows
        // and exactly one DownloadManager request is queued.
        String file = "https://m.mobile-portal.example/down.aspx?pName=report.pdf";
        shadowOf(webView).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 10);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        grantLastRequest(activity);
        assertEquals("다운로드 중입니다.", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // Pointing external storage at the parent of Downloads lets the finished file's path be
        // resolved when the completion broadcast arrives.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ShadowLooper.idleMainLooper();
        Intent open = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The opened URI goes through the app's content provider, and the file name report.pdf is
        // taken from the pName parameter of the download URL.
        assertEquals("content://kr.alvalix.touch.omn.provider/download/ohmyapp/report.pdf", open.getDataString());
    }

    @Test
    public void backKeyGoesBackThenAtHomeTwoPressesLeave() {
        // With HOME and ARTICLE in history, back calls goBack once and the URL is HOME again.
        webView.loadUrl(ARTICLE);
        shadowOf(webView).pushEntryToHistory(HOME);
        shadowOf(webView).pushEntryToHistory(ARTICLE);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(HOME, webView.getUrl());

        // At HOME the first press only warns and the activity stays open.
        activity.onBackPressed();
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Three seconds later the earlier press no longer counts, so the next press only warns
        // again; an immediate second press then finishes the activity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The context-menu test takes the first fragment of the support manager to be the
     * WebViewFragment.
     */
    private WebViewFragment fragment() {
        return (WebViewFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }
}

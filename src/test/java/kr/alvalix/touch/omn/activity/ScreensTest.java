/*
 * Covers screens and widgets that need little server state: CommonWebViewActivity's toolbar modes
 * and exit URLs, the login screen passing its relay URL to MainActivity, SNSWebViewActivity's
 * titles and result codes, WebViewDialog's progress view, the web view widgets' settings and the
 * progress bar's drawn rectangle. Each exit is triggered by calling the web view's client directly
 * with the URL a page would navigate to.
 */
package kr.alvalix.touch.omn.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.alvalix.touch.omn.AppTestCase;
import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.dialog.WebViewDialog;
import kr.alvalix.touch.omn.widget.HorizontalProgressBar;
import kr.alvalix.touch.omn.widget.PopupWebView;
import kr.alvalix.touch.omn.widget.SwingWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestCase {

    /**
     * The article page each web view here loads.
     */
    private static final String PAGE = "https://m.mobile-portal.example/NWS_Web/Mobile/at_pg.aspx?CNTN_CD=1";

    @Test
    public void commonWebViewTakesItsToolbarFromTheExtrasAndClosesAtTheExitAndPopupUrls() {
        // Extras as a modal caller passes them; the test expects the title from the extra, a close
        // label and no back button.
        Intent modal = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra("url", PAGE).putExtra("modal", "").putExtra("title", "공지")
                .putExtra("exitUrl", "https://m.mobile-portal.example/exit");
        CommonWebViewActivity screen = Robolectric.buildActivity(CommonWebViewActivity.class, modal).setup().get();
        assertEquals("공지", ((TextView) screen.findViewById(R.id.titleLabel)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.closeLabel).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.backButton).getVisibility());
        WebView webView = screen.findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // True means the client takes the exit URL itself and finishes the screen instead of
        // loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.mobile-portal.example/exit"));
        assertTrue(screen.isFinishing());
        // A new screen, since the first is already finishing, to test the close label on its own.
        screen = Robolectric.buildActivity(CommonWebViewActivity.class, modal).setup().get();
        screen.findViewById(R.id.closeLabel).performClick();
        assertTrue(screen.isFinishing());

        // Push mode: the back button shows and the title follows the page's own title.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra("url", PAGE).putExtra("push", "");
        screen = Robolectric.buildActivity(CommonWebViewActivity.class, push).setup().get();
        webView = screen.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.backButton).getVisibility());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "오늘의 기사");
        assertEquals("오늘의 기사", ((TextView) screen.findViewById(R.id.titleLabel)).getText().toString());
        // A close_popup URL with a query string also finishes the screen.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.mobile-portal.example/close_popup.php?done=1"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginScreenHandsTheRelayUrlToTheMainWebView() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        WebView main = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.webView);
        // gourl carries the page to open once logged in; the done navigation after login is
        // expected to load it in main's web view.
        Intent login = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class).putExtra("login", "")
                .putExtra("url", "https://member.portal.example/NWS_Web/Mem/Mem_Login.aspx?gb=4&token=t&gourl=" + PAGE);
        CommonWebViewActivity screen = Robolectric.buildActivity(CommonWebViewActivity.class, login).setup().get();
        WebView webView = screen.findViewById(R.id.webView);
        logInOnThePage(webView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://member.portal.example/done.aspx");
        assertEquals(PAGE, shadowOf(main).getLastLoadedUrl());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareScreenLoadsItsPageAndClosesAtTheShareExits() {
        // Push entry keeps the page's title and reports RESULT_OK on close_popup.
        Intent pushed = new Intent(RuntimeEnvironment.getApplication(), SNSWebViewActivity.class)
                .putExtra("url", PAGE).putExtra("type", SNSWebViewActivity.ENTER_TYPE_PUSH);
        SNSWebViewActivity share = Robolectric.buildActivity(SNSWebViewActivity.class, pushed).setup().get();
        WebView webView = share.findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "공유할 기사");
        assertEquals("공유할 기사", ((TextView) share.findViewById(R.id.titleLabel)).getText().toString());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.mobile-portal.example/close_popup.php?ok=1"));
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());

        // Without a type the title stays the fixed share label despite the page's title, and the
        // share return URL closes with RESULT_CANCELED.
        Intent modal = new Intent(RuntimeEnvironment.getApplication(), SNSWebViewActivity.class).putExtra("url", PAGE);
        share = Robolectric.buildActivity(SNSWebViewActivity.class, modal).setup().get();
        webView = share.findViewById(R.id.webView);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "공유할 기사");
        assertEquals("공유하기", ((TextView) share.findViewById(R.id.titleLabel)).getText().toString());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.facebook.com/dialog/return/close#_=_"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());
    }

    @Test
    public void webViewDialogShowsItsProgressAndClosesAtTheFacebookExit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewDialog dialog = new WebViewDialog(activity, PAGE);
        dialog.show();
        WebView webView = dialog.getWebView();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // The progress view shows from page start until page finish.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE, null);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressView).getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals(View.GONE, dialog.findViewById(R.id.progressView).getVisibility());
        // The share return URL dismisses the dialog.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.facebook.com/dialog/return/close"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void layoutWidgetsSetUpTheirWebViewsAndTheBarDrawsItsShare() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView popup = new PopupWebView(activity).getWebView();
        // JavaScript and multiple windows are expected on, the latter being what lets a page's
        // new-window request reach the chrome client.
        assertTrue(popup.getSettings().getJavaScriptEnabled());
        assertTrue(popup.getSettings().supportMultipleWindows());
        SwingWebView swing = new SwingWebView(activity);
        assertTrue(swing.getSettings().getUserAgentString().endsWith("/SWING2APP/v191128"));
        assertTrue(swing.getSettings().getDomStorageEnabled());
        assertFalse(swing.getSettings().getSavePassword());

        // Laid out 300 wide and 4 high with max 100 and progress 25, the captured rectangle spans
        // 0 to 75, that is 300 × 25 / 100.
        HorizontalProgressBar bar = new HorizontalProgressBar(activity);
        bar.layout(0, 0, 300, 4);
        bar.setMax(100);
        bar.setProgress(25);
        // An array so the anonymous Canvas can store what it receives; only the last
        // drawRect(RectF) call is kept.
        final RectF[] drawn = new RectF[1];
        bar.draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                drawn[0] = rect;
            }
        });
        assertEquals(new RectF(0, 0, 75, 4), drawn[0]);
    }
}

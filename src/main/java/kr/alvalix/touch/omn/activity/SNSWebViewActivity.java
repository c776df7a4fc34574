/*
 * Shows a web page, such as a share dialog, inside the toolbar shell, presented as pushed or modal
 * according to the integer "type" intent extra, which defaults to modal when absent. onCreate sets
 * up the toolbar, WebView settings and cookies, then installs a WebViewClient that drives the
 * progress bar and closes the screen when navigation reaches a recognised exit URL. It also
 * installs a WebChromeClient that feeds load progress and, in push mode only, page titles to the
 * toolbar. Every close path runs through onBackPressed, which reads the same extra to pick the
 * push or modal finish.
 */
package kr.alvalix.touch.omn.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.manager.AppLogManager;
import kr.alvalix.touch.omn.widget.HorizontalProgressBar;

public class SNSWebViewActivity extends ToolbarActivity {
    /**
     * 푸시로 진입
     **/
    public static final int ENTER_TYPE_PUSH = 101;
    /**
     * 모달로 진입
     **/
    public static final int ENTER_TYPE_MODAL = 102;
    /**
     * A navigation whose URL starts with either prefix ends the share flow and closes the screen
     * instead of loading the page.
     */
    private final String FACEBOOK_EXIT_URL = "https://www.facebook.com/dialog/return/close";
    private final String TWIT_EXIT_URL = "https://twitter.com/intent/tweet/complete?";
    private WebView mWebView;
    private String url;
    private HorizontalProgressBar mProgressBar;

    @Override
    public void onBackPressed() {
        // The extra is read again on each call rather than cached, so it must stay on the intent
        // for the finish style to match how the screen was opened.
        if (getIntent().getIntExtra("type", ENTER_TYPE_MODAL) == ENTER_TYPE_PUSH) {
            pushFinish();
        } else {
            modalFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Maps the entry type onto the shell's toolbar type, so push mode gets a back button and
        // modal mode gets a close label.
        setContentView(R.layout.activity_webview, getIntent().getIntExtra("type", ENTER_TYPE_MODAL) == ENTER_TYPE_PUSH ? TOOLBAR_TYPE_PUSH : TOOLBAR_TYPE_MODAL);
        // In push mode the title starts empty and is later filled by onReceivedTitle; modal mode
        // keeps this fixed title.
        setTitle((getIntent().getIntExtra("type", ENTER_TYPE_MODAL) == ENTER_TYPE_PUSH) ? "" : "공유하기");
        url = getIntent().getStringExtra("url");
        mProgressBar = findViewById(R.id.webViewProgress);
        mWebView = findViewById(R.id.webView);

        // Appends a marker to the WebView's default user agent rather than replacing it.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + "samplepressapp");

        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        mWebView.getSettings().setTextZoom(100);

        // The sync manager instance must exist before getInstance is called below, which throws
        // IllegalStateException otherwise.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        CookieSyncManager.getInstance().startSync();

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setMax(100);
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished page is shown from its top.
                mWebView.scrollTo(0, 0);
                mProgressBar.setMax(100);
                mProgressBar.setProgress(100);
                // The bar shows 100 for 200 ms before it is hidden, so a completed load is visible
                // briefly.
                mProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, 200);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLogManager.printErrorLog("SNSWebViewActivity cookie == " + CookieManager.getInstance().getCookie(url));
                // This is the only exit path that sets RESULT_OK, so the caller can tell a
                // completed popup apart from the other exits, which leave the result unset.
                if (url.contains("close_popup.php?")) {
                    setResult(Activity.RESULT_OK);
                    onBackPressed();
                    return true;
                }

                if (url.startsWith(FACEBOOK_EXIT_URL)) {
                    onBackPressed();
                    return true;
                }

                if (url.startsWith(TWIT_EXIT_URL)) {
                    onBackPressed();
                    return true;
                }
                // Any other URL gets the default handling and loads in this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (getIntent().getIntExtra("type", ENTER_TYPE_MODAL) == ENTER_TYPE_PUSH) {
                    setTitle(title);
                }

                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress arrives as 0 to 100, so the max is reset to 100 on each update to keep
                // the bar's scale consistent.
                mProgressBar.setMax(100);
                mProgressBar.setProgress(newProgress);
            }

        });
        mWebView.loadUrl(url);
    }


}

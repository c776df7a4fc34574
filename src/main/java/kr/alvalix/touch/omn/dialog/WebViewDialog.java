/*
 * Dialog that hosts a WebView, shows a progress view while pages load, and closes itself when
 * navigation reaches the exit URL prefix. Its settings allow JavaScript, DOM storage and
 * script-opened windows, and the user agent is extended so served pages can tell this popup apart.
 * A URL given to the constructor is loaded at once; otherwise callers load pages through
 * getWebView.
 */
package kr.alvalix.touch.omn.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.alvalix.touch.omn.R;

public class WebViewDialog extends BaseDialog {

    private static final String EXTRA_USER_AGENT_STRING = "ohmyapp";  //웹에서 인식하는 웹뷰 구분값
    private final String FACEBOOK_EXIT_URL = "https://www.facebook.com/dialog/return/close"; //WebViewClient - 웹뷰 종료 URL

    private WebView mWebView;
    private String url;

    public WebViewDialog(Context context) {
        super(context);
        init();
    }

    public WebViewDialog(Context context, String url) {
        super(context);
        this.url = url;
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.dialog_webview, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        mWebView = view.findViewById(R.id.dialogWebView);
        // With a stock agent A, the result is A;ohmyapp;ohmyapppopapp.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + ";" + EXTRA_USER_AGENT_STRING + ";" + EXTRA_USER_AGENT_STRING + "popapp");
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress view is looked up in the dialog content set at the end of init.
                // Page callbacks arrive after loading has started, and by then that content is in
                // place.
                findViewById(R.id.progressView).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                findViewById(R.id.progressView).setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix match, so any query string after the exit URL also closes the
                // dialog. Returning true stops the WebView from loading the page.
                if (url.startsWith(FACEBOOK_EXIT_URL)) {
                    dismiss();
                    return true;
                } else
                    return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Only the URL constructor sets url, so a dialog built with just a context starts blank.
        if (url != null)
            mWebView.loadUrl(url);

        setContentView(view);
    }

    public WebView getWebView() {
        return mWebView;
    }
}

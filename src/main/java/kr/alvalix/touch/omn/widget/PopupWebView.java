/*
 * A frame that inflates a layout holding one WebView and enables JavaScript, DOM storage and
 * script-opened multiple windows on it. Callers reach the inner WebView only through getWebView.
 */
package kr.alvalix.touch.omn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import kr.alvalix.touch.omn.R;

public class PopupWebView extends FrameLayout {

    private WebView mWebView;

    public PopupWebView(Context context) {
        super(context);

        init();
    }

    public PopupWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PopupWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_popup_webview, this);

        // The layout must contain a WebView with id popupWebView; otherwise the settings calls
        // below throw NullPointerException.
        mWebView = findViewById(R.id.popupWebView);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    public WebView getWebView() {
        return mWebView;
    }
}

/*
 * A WebView that reports each scroll change to an optional OnScrollChangedCallback after the
 * platform has handled it. The callback is read at scroll time, so it can be set, replaced or
 * cleared with null at any point.
 */
package kr.alvalix.touch.omn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

    private Context mContext;

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ObservableWebView(Context context) {
        super(context);
        mContext = context;
        setWebViewSetting();
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWebViewSetting();
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setWebViewSetting();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Only the new horizontal and vertical scroll offsets are passed on; the old ones are
        // dropped.
        if (mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(l, t);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }
    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        this.mOnScrollChangedCallback = onScrollChangedCallback;
    }
    public static interface OnScrollChangedCallback {
        public void onScroll(int l, int t);
    }

    private void setWebViewSetting() {

    }
}

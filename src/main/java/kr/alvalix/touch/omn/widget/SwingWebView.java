/*
 * A WebView subclass that applies an app-wide set of settings in its constructors: a user agent
 * marker, JavaScript and multiple windows, geolocation, cookies, DOM storage, zoom and a database
 * path under external storage. Constructors that take a separate baseContext store it as mContext
 * and skip setWebViewSetting, so those views keep the platform defaults. mContext is where
 * setWebViewSetting and getScaleValue read package, file and window information from. The loading,
 * password and lifecycle overrides add no behavior beyond WebView.
 */
package kr.alvalix.touch.omn.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

public class SwingWebView extends WebView {

    /**
     * Context used for package info, file directories and the window service; it is either the
     * view's own context or a caller-supplied baseContext.
     */
    private Context mContext;
    private boolean mDisableEdgeEffects = true;
    /**
     * Marker for callers; in this class only isSubWebView reads it.
     */
    private boolean isSubWebView = false;
    private AttributeSet attributeSet;
    private int defStyle;
    private boolean privateBrowsing;

    public SwingWebView(Context context) {
        super(context);
        mContext = context;
        setWebViewSetting();
    }

    /**
     * No settings are applied here, unlike the single-context constructor.
     */
    public SwingWebView(Context context, Context baseContext) {
        super(context);
        mContext = baseContext;
    }

    public SwingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWebViewSetting();
    }

    public SwingWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setWebViewSetting();
    }

    /**
     * Keeps attrs but not defStyle, and applies no settings.
     */
    public SwingWebView(Context context, AttributeSet attrs, int defStyle, Context baseContext) {
        super(context, attrs, defStyle);
        mContext = baseContext;
        this.attributeSet = attrs;
    }

    /**
     * Uses the WebView constructor that takes a privateBrowsing flag, then applies the full
     * settings.
     */
    public SwingWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        mContext = context;
        setWebViewSetting();
    }

    /**
     * Keeps its arguments in fields but, like the other baseContext constructors, applies no
     * settings.
     */
    public SwingWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing, Context baseContext) {
        super(context, attrs, defStyle, privateBrowsing);
        mContext = baseContext;
        this.attributeSet = attrs;
        this.defStyle = defStyle;
        this.privateBrowsing = privateBrowsing;
    }

    public SwingWebView(Context context, AttributeSet attrs, Context baseContext) {
        super(context, attrs);
        mContext = baseContext;
        this.attributeSet = attrs;
    }

    public boolean isSubWebView() {
        return isSubWebView;
    }

    public void setSubWebView(boolean subWebView) {
        isSubWebView = subWebView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void setWebViewSetting() {
        String ver = "";
        try {
            ver = mContext.getApplicationContext().getPackageManager()
                    .getPackageInfo(mContext.getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remote debugging of web contents is switched on only when the app is built debuggable;
        // the setting is static and affects every WebView in the process.
        if ((0 != (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Appends a fixed token to the default user agent, so every request from this view carries
        // it.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + "/SWING2APP/v191128");

        setScrollbarFadingEnabled(false);


        // geolocation
        getSettings().setGeolocationDatabasePath(mContext.getFilesDir().getPath());
        // Geolocation data is kept under the app's internal files directory.
        getSettings().setDatabaseEnabled(true);
        getSettings().setGeolocationEnabled(true);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setNeedInitialFocus(false);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setEnableSmoothTransition(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setUseWideViewPort(true);

        // Cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Gated on API 21, the level that introduced third-party cookie control and mixed content
        // modes; compatibility mode lets a secure page load some insecure subresources such as
        // images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(this, true);
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Built-in zoom stays usable while its on-screen controls remain hidden by the
        // setDisplayZoomControls(false) call above.
        getSettings().setBuiltInZoomControls(true);

        // Local Storage
        getSettings().setDomStorageEnabled(true);
        getSettings().setSupportZoom(true);
        getSettings().setSaveFormData(true);
        getSettings().setSavePassword(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);
        // This second call overrides the first, so plugins end up ON_DEMAND.
        getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // full screen video
        try {
            // Looks up a hidden platform class and its fields by reflection; on systems without
            // them the caught exception is printed and setup continues.
            final Class<?> surfaceViewClass = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
            Field field = surfaceViewClass.getDeclaredField("this$0");
            field.setAccessible(true);
            Class<?> superClass = field.getType().getSuperclass();
            Field playerField = superClass.getDeclaredField("mPlayer");
            playerField.setAccessible(true);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // db
        try {
            // Databases are kept in a folder under the app's external files directory, which is
            // created when it does not exist.
            File path = mContext.getExternalFilesDir(null);
            File dir = new File(path, "SomeFolder");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            getSettings().setDatabasePath(dir.getAbsolutePath());
        } catch (Exception e) {
            // Any failure here propagates unchecked, so constructing the view itself fails.
            throw new RuntimeException("Failed to mkdir dirs, " + e.getMessage(), e);
        }
    }

    /**
     * Display width as a percentage of this view's width; a 1080 display and a 540 view give 200.
     * Before layout the width is 0, the double division yields Infinity, and the int cast gives
     * Integer.MAX_VALUE.
     */
    public int getScaleValue() {
        final int width = getRight() - getLeft();
        final WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        final int displayWidth = windowManager.getDefaultDisplay().getWidth();

        final double ratio = (double) displayWidth / width;
        return (int) (ratio * 100);
    }

    /**
     * This and the following overrides only delegate to WebView, keeping its behavior unchanged.
     */
    @Override
    public void postUrl(String url, byte[] postData) {
        super.postUrl(url, postData);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
        super.setHttpAuthUsernamePassword(host, realm, username, password);
    }

    @Override
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return super.getHttpAuthUsernamePassword(host, realm);
    }

    @Override
    public void savePassword(String host, String username, String password) {
        super.savePassword(host, username, password);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return super.getBottomFadingEdgeStrength();
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}

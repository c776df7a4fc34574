/*
 * Hosts a WebView in a support Fragment and decides, URL by URL, whether a page loads in place,
 * opens in another activity or app, or changes the login session. onCreateView sets up the
 * WebView's settings, user agent, download listener, scroll-driven bottom navigation bar and
 * cookie acceptance, then loads the URL given in the arguments. SubWebViewClient routes
 * navigations and keeps the progress bar and navigation buttons in step, while SubWebChromeClient
 * handles pop-up windows, JavaScript dialogs, titles and file choosing. Activity results return as
 * an ActivityResultEvent on the EventBus, which the fragment only receives between the register
 * call in onCreateView and the unregister call in onDestroyView. The mode setters must run before
 * the view is created to change the user agent and the navigation bar mode.
 */
package kr.alvalix.touch.omn.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import kr.alvalix.touch.omn.App;
import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.activity.BaseActivity;
import kr.alvalix.touch.omn.activity.CommonWebViewActivity;
import kr.alvalix.touch.omn.activity.MainActivity;
import kr.alvalix.touch.omn.activity.NotifyActivity;
import kr.alvalix.touch.omn.activity.SettingActivity;
import kr.alvalix.touch.omn.activity.ToolbarActivity;
import kr.alvalix.touch.omn.event.ActivityResultEvent;
import kr.alvalix.touch.omn.event.BackPressEvent;
import kr.alvalix.touch.omn.event.OnDrawMainEvent;
import kr.alvalix.touch.omn.event.SessionEvent;
import kr.alvalix.touch.omn.event.WebViewBackPressEvent;
import kr.alvalix.touch.omn.event.WebViewReloadEvent;
import kr.alvalix.touch.omn.http.WebUrl;
import kr.alvalix.touch.omn.manager.AppLogManager;
import kr.alvalix.touch.omn.manager.AppSettingManager;
import kr.alvalix.touch.omn.manager.SessionManager;
import kr.alvalix.touch.omn.widget.HorizontalProgressBar;
import kr.alvalix.touch.omn.widget.NavigationView;
import kr.alvalix.touch.omn.widget.ObservableWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The boolean mode flags, the one-shot URLs and the pending upload callbacks below form shared
 * state that the lifecycle methods, the two inner clients and the EventBus handlers all read and
 * write on the main thread.
 */
public class WebViewFragment extends Fragment {

    /**
     * Both exit prefixes are compared with startsWith against the lowercased URL in
     * shouldOverrideUrlLoading, so they only match while they stay all lowercase; a match pops the
     * activity instead of loading the page.
     */
    private final String FACEBOOK_EXIT_URL = "https://www.facebook.com/dialog/return/close";
    private final String TWIT_EXIT_URL = "https://twitter.com/intent/tweet/complete?";

    /**
     * Static key set just before showDialog(DIALOG_CARDAPP) and read by getCardInstallAlertDialog
     * to look up both the display name and the store link; being static, it is shared by every
     * instance of this fragment.
     */
    private static String DIALOG_CARDNM = "";

    private ObservableWebView mWebView;
    private HorizontalProgressBar mProgressBar;
    private NavigationView mNavigationView;

    /**
     * Start URL from the "url" argument; back-press handling and onPageFinished treat it, like
     * WebUrl.WEB_HOME_URL, as the home page.
     */
    private String mUrl;
    /**
     * One-shot URL loaded in place of the first page: onPageStarted clears it before loading it.
     */
    private String mWaitUrl;
    /**
     * One-shot URL that onPageStarted opens in a new CommonWebViewActivity the first time any page
     * starts loading.
     */
    private String mPushUrl;
    /**
     * Taken from the login URL's "gourl" parameter and posted with the SessionEvent once a login
     * session is first stored.
     */
    private String mRelayUrl;
    /**
     * When a navigation matches this URL, ignoring case, the page stops loading and the activity
     * backs out.
     */
    private String mExitUrl;

    private OhMyNewsWebViewListener mListener;

    /**
     * Mode flags: isReceiveTitle sends page titles to the toolbar, isPopupMode switches the user
     * agent and navigation bar, isLoginMode triggers the cookie check on each navigation, and
     * isHome keeps the bar hidden and the scroll callback idle.
     */
    private boolean isReceiveTitle;
    private boolean isPopupMode;
    private boolean isLoginMode;
    private boolean isHome;
    boolean isNavigationVisible;
    /**
     * INPUT_FILE_REQUEST_CODE and FILECHOOSER_RESULTCODE both equal 1; the ActivityResultEvent
     * handler tells them apart only by the API level branch it takes.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final int REQUEST_CODE_PERMISSIONS = 0x00007000;
    /**
     * Request code used by handleWebViewLinks; a RESULT_OK coming back with it makes the WebView
     * reload.
     */
    private static final int REQUEST_CODE_FACEBOOK_LIKE = 0x00000067;

    /**
     * Only initNavigation writes these, from the measured WebView height, to place the navigation
     * bar just below the WebView.
     */
    private float webViewHeight;
    private float navigationY;

    /**
     * Ids taken by showDialog's switch; DIALOG_CARDAPP also needs DIALOG_CARDNM set first.
     */
    private static final int DIALOG_PROGRESS_WEBVIEW	= 0;
    private static final int DIALOG_PROGRESS_MESSAGE	= 1;
    private static final int DIALOG_ISP					= 2;
    private static final int DIALOG_CARDAPP				= 3;
    private AlertDialog alertIsp;
    /**
     * Pending file-chooser answer on API 21+: it is answered once and then set to null, and a new
     * chooser answers an older one with null first.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * A "file:" URI of the camera photo file, used as the result when the camera returns no data
     * intent.
     */
    private String mCameraPhotoPath;

    /**
     * Menu item ids checked by the click listener built in onCreateContextMenu.
     */
    private static final int ID_OPEN_LINK = 1;
    private static final int ID_COPY_LINK = 2;

    /**
     * Does nothing if called before onCreateView has created the WebView.
     */
    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Settings and notification URLs never load into the WebView: the current page is reloaded and
     * the matching native screen is pushed instead. The url must not be null, because contains is
     * called on it.
     */
    public void loadUrl(String url) {
        if (mWebView != null) {
            if (url.contains(WebUrl.WEB_SETTING_URL)) {
                mWebView.reload();
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                ((BaseActivity) getActivity()).pushActivity(intent);
            } else if (url.contains(WebUrl.WEB_NOTIFY_URL)) {
                mWebView.reload();
                Intent intent = new Intent(getActivity(), NotifyActivity.class);
                ((BaseActivity) getActivity()).pushActivity(intent);
            } else {
                mWebView.loadUrl(url);
            }
        }
    }

    /**
     * Returns null until onCreateView has run.
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Handles activity results sent over the EventBus: a reload after the pop-up link screen, and
     * answers for both generations of file-upload callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActivityResultEvent event) {

        int requestCode = event.getRequestCode();
        int resultCode = event.getResultCode();
        Intent data = event.getData();

        // A result code other than RESULT_OK falls through, and because 0x67 differs from both
        // upload codes the event ends up in Fragment.onActivityResult.
        if (requestCode == REQUEST_CODE_FACEBOOK_LIKE) {
            if (resultCode == Activity.RESULT_OK) {
                mWebView.reload();
                return;
            }
        }

        // API 21 and above use the Uri[] callback stored by onShowFileChooser; older versions use
        // the single-Uri callback stored by openFileChooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Results for other requests, or with no upload waiting, are passed to the base
            // Fragment handling unchanged.
            if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            // Stays null when the user cancels or nothing usable comes back, and a null answer
            // tells the WebView no file was chosen.
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // A camera capture with EXTRA_OUTPUT writes to the given file and can return no
                // data intent, so the path recorded in onShowFileChooser is used as the result.
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // The callback is answered even with null and then cleared, so a repeated result for
            // the same request cannot answer it twice.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // Only the FILECHOOSER_RESULTCODE request with a waiting mUploadMessage is handled
            // here; anything else goes to super.onActivityResult below.
            if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
                if (requestCode == FILECHOOSER_RESULTCODE) {
                    if (null == mUploadMessage) {
                        return;
                    }
                    Uri result = null;
                    try {
                        if (resultCode == Activity.RESULT_OK) {
                            // No data intent means the camera option was picked, which wrote to
                            // mCapturedImageURI; otherwise the picked content URI is used.
                            result = data == null ? mCapturedImageURI : data.getData();
                        }
                    } catch (Exception e) {
                        // A failure while reading the result shows the exception in a toast, and
                        // the callback is still answered below with whatever result was set.
                        Toast.makeText(getActivity(), "activity :" + e, Toast.LENGTH_LONG).show();
                    }
                    // Answering and clearing the callback ends this upload request whether or not
                    // a file was chosen.
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnDrawMainEvent event) {
    }

    /**
     * Reload on request from anywhere in the app; it is ignored while the view does not exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebViewReloadEvent event) {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Back press relayed by the activity: from the start or home URL it is passed back up as a
     * BackPressEvent, otherwise it walks the WebView history, and with no history it returns to
     * the start URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebViewBackPressEvent event) {
        // getUrl is compared with equals, so it must not be null when this event arrives.
        if (mWebView.getUrl().equals(mUrl) || mWebView.getUrl().equals(WebUrl.WEB_HOME_URL)) {
            EventBus.getDefault().post(new BackPressEvent());
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // This branch is reached only with no history while away from both home URLs, so it
            // loads mUrl rather than leaving the screen.
            if (!mWebView.canGoBack() && !mWebView.getUrl().equals(mUrl) && !mWebView.getUrl().equals(WebUrl.WEB_HOME_URL)) {
                mWebView.loadUrl(mUrl);
            } else {
                EventBus.getDefault().post(new BackPressEvent());
            }
        }
    }
    /**
     * Reads the "url", "waitUrl" and "pushUrl" arguments; a missing key leaves the field null, and
     * with no arguments at all nothing is loaded later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUrl = getArguments().getString("url");
            mWaitUrl = getArguments().getString("waitUrl", null);
            setPushUrl(getArguments().getString("pushUrl", null));
        }
    }

    /**
     * Set from the arguments in onCreate, and can be set by callers before the first page starts;
     * it is consumed on the first onPageStarted.
     */
    public void setPushUrl(String pushUrl) {
        mPushUrl = pushUrl;
    }

    /**
     * Set before navigation happens; null or empty disables the exit match in
     * shouldOverrideUrlLoading.
     */
    public void setExitUrl(String url) {
        mExitUrl = url;
    }

    /**
     * One-way switch; it has to be set before onCreateView to pick the pop-up user agent and push
     * mode, and closing a pop-up page resets it to false.
     */
    public void setPopupMode() {
        this.isPopupMode = true;
    }

    /**
     * One-way switch before onCreateView; shouldOverrideUrlLoading also sets and clears
     * isLoginMode as login pages come and go.
     */
    public void setLoginMode() {
        this.isLoginMode = true;
    }

    /**
     * Once set, every page title received is passed to the hosting ToolbarActivity.
     */
    public void setReceiveTitle() {
        this.isReceiveTitle = true;
    }

    /**
     * The system download service, fetched in onCreateView and used by requestDownload to queue
     * files.
     */
    private DownloadManager downloadManager;
    private DownloadManager.Request request;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        View v = inflater.inflate(R.layout.fragment_webview, null);

        // Registration is tied to the view's life and paired with the unregister in onDestroyView,
        // so events only arrive while the WebView exists.
        EventBus.getDefault().register(this);

        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        mProgressBar = v.findViewById(R.id.webViewProgress);
        mWebView = v.findViewById(R.id.webView);

        // Pop-up and login modes send a different extra user agent string, so those flags must
        // already be set at this point.
        String userAgentAppendStr = App.EXTRA_USER_AGENT_STRING;
        if (isPopupMode || isLoginMode) {
            userAgentAppendStr = App.EXTRA_USER_AGENT_POPUP_STRING;
        }

        // -------------------------------------------------------------------------
        // 사용자 에이전트 확인을 위한 코드(삭제하지 마세요.)
        // -------------------------------------------------------------------------
        String ua = mWebView.getSettings().getUserAgentString();
        // The final user agent is the platform default, then ";", the chosen extra string, then
        // ";test".
        mWebView.getSettings().setUserAgentString( ua + ";" + userAgentAppendStr + ";test");
        // -------------------------------------------------------------------------
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebViewClient(new SubWebViewClient());
        mWebView.setWebChromeClient(new SubWebChromeClient());

        // Pages are fitted to the screen width and can be pinch-zoomed without the on-screen zoom
        // buttons; text zoom is fixed at 100 percent.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setLongClickable(true);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        mWebView.getSettings().setTextZoom(100);
        // DOM storage lets pages keep localStorage and sessionStorage data.
        mWebView.getSettings().setDomStorageEnabled(true);

        // Long presses on the WebView now build a context menu through onCreateContextMenu.
        registerForContextMenu(mWebView);

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the context menu can still
                // open.
                return false;
            }
        });

        // Every download the page starts is named and handed to requestDownload, which goes
        // through the system download manager.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String useragent, String contentDisposition, String mimeType, long contentLength) {
                String fileName;
                try {
                    // The name comes from the "pName" query parameter; a missing parameter gives
                    // null, which later becomes "temp.txt".
                    fileName = Uri.parse(url).getQueryParameter("pName");
                } catch (Exception e) {
                    e.printStackTrace();
                    // If parsing throws, the name becomes the current millisecond count followed
                    // by the URL's last four characters, so a URL ending in ".pdf" gives a number
                    // followed by ".pdf".
                    fileName = System.currentTimeMillis() + url.substring(url.length() - 4, url.length());
                }

                // Keeps only the last path segment, so a "pName" with directories cannot move the
                // file out of the download folder.
                fileName = baseFileName(fileName);
                requestDownload(url, ((fileName == null) ? "temp.txt" : fileName));
            }
        });

        // Compatibility mode lets an HTTPS page load some HTTP sub-resources on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // On the first login cookie found, the cookies are stored in SessionManager and a
        // SessionEvent carrying mRelayUrl is posted; if a session already exists, nothing happens.
        setWebViewListener(new OhMyNewsWebViewListener() {
            @Override
            public void onLoginSessionFound(WebView webView, String cookies) {
                if (SessionManager.getInstance().getSession().isEmpty()) {
                    SessionManager.getInstance().setSession(cookies);
                    EventBus.getDefault().post(new SessionEvent(mRelayUrl));
                }
            }
        });


            // Hides the bar when scrolling down and shows it when scrolling up, but only after a
            // large move, so small scrolls do not make it flicker.
            mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                // Scroll position at the last show or hide, not at the last scroll event.
                int prevScrollPosition = 0;
                @Override
                public void onScroll(int l, int t) {
                    // Home pages keep the bar hidden, which onPageFinished already arranged.
                    if(isHome)
                        return;

                    try {

                        int defaultNavigationBarHeight = getResources().getDimensionPixelOffset(R.dimen.navigation_height);
                        int prevScrollPositionDiff = Math.abs(prevScrollPosition - t);
                        int navigationBarHeightDouble =  2 * defaultNavigationBarHeight;

                        // With a 56 px bar height the threshold is 112 px: scrolling from 0 to 120
                        // hides the bar, while a move from 0 to 100 does nothing until the total
                        // since the last toggle passes 112.
                        if(navigationBarHeightDouble < prevScrollPositionDiff){
                            if(prevScrollPosition < t){
                                hideNavigationBar();
                            }else{
                                showNavigationBar();
                            }

                            // Updated only when the bar toggles, so small moves add up against the
                            // same reference point.
                            prevScrollPosition = t;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        mNavigationView = v.findViewById(R.id.navigationView);
        mNavigationView.setOnClickNavigationListener(new NavigationView.OnClickNavigation() {
            @Override
            public void onClickClose() {
                // Inside MainActivity, close only steps back in history; in any other activity it
                // backs out of the screen.
                if(getActivity() instanceof MainActivity) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }else {
                    getActivity().onBackPressed();
                }
            }


            @Override
            public void onClickBack() {
                if(mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }

            @Override
            public void onClickPrev() {
                if(mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }

            // History is cleared before loading the base URL, so back no longer returns to earlier
            // pages.
            @Override
            public void onClickHome() {
                mWebView.clearHistory();
                mWebView.loadUrl(WebUrl.WEB_BASE_URL);
            }

            @Override
            public void onClickRefresh() {
                // The refresh button also works as stop: the pressed icon is visible while a
                // reload started here is in progress, and onPageFinished switches it back.
                if(mNavigationView.findViewById(R.id.navRefreshPressView).getVisibility() == View.VISIBLE){
                    refreshAnimation(false);
                    mWebView.stopLoading();
                }
                else {
                    refreshAnimation(true);
                    mWebView.reload();
                    // Scrolls to the top so the reloaded page starts at its head.
                    mWebView.scrollTo(0, 0);
                }
            }

            // Opens the current URL with an ACTION_VIEW intent in another app; if no app can take
            // it, the exception is ignored.
            @Override
            public void onClickShare() {
                try {
                    Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebView.getUrl()));
                    startActivity(share);
                } catch (Exception e) {
                }
            }
        });


        // The first page loads here, after all clients and listeners are attached, so its
        // callbacks are handled.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }

        // If mUrl is null or has no "gourl", mRelayUrl ends up null, and the SessionEvent then
        // carries no follow-up URL.
        if (isLoginMode) {
            try {
                mRelayUrl = Uri.parse(mUrl).getQueryParameter("gourl");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Push mode of the navigation view is switched on for pop-up screens before any page
        // finishes.
        if (isPopupMode) {
            mNavigationView.setPushMode();
        }

        // Cookies must be accepted for the MemId and MemCd login cookies to appear; third-party
        // cookies need the per-WebView switch available from API 21.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }

        return v;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The hit result is captured when the menu is built, and its getExtra holds the link
        // target used by both menu items.
        final WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();

        MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Opening the link loads it into this same WebView, where shouldOverrideUrlLoading
                // is not consulted because the load is started from code.
                if (menuItem.getItemId() == ID_OPEN_LINK) {
                    mWebView.loadUrl(hitTestResult.getExtra());
                }
                else if (ID_COPY_LINK == menuItem.getItemId()) {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the link as plain text into the system clipboard.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("text", hitTestResult.getExtra()));
                }
                return true;
            }
        };

        // The menu is only filled for plain anchor links; long presses on images or text show
        // nothing.
        if (WebView.HitTestResult.SRC_ANCHOR_TYPE == hitTestResult.getType() ) {

            menu.setHeaderTitle("데일리뉴스");
            menu.add(0, ID_OPEN_LINK, 0, "열기").setOnMenuItemClickListener(menuItemClickListener);
            menu.add(0, ID_COPY_LINK, 1, "URL 복사하기").setOnMenuItemClickListener(menuItemClickListener);
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    /**
     * Posted so the WebView has been laid out and has a real height; the bar is then placed one
     * bar height below the WebView's bottom edge and made visible.
     */
    private void initNavigation() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                webViewHeight = mWebView.getHeight();
                navigationY = (mWebView.getY() + webViewHeight) + getResources().getDimensionPixelOffset(R.dimen.navigation_height);
                mNavigationView.setY(navigationY);
                mNavigationView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Cross-fades the refresh icon: true fades out the normal icon and then fades in the pressed
     * one, false does the reverse; the pressed view's visibility is the loading marker read by
     * onClickRefresh and onPageFinished.
     */
    private void refreshAnimation(boolean isRefresh){
        if(isRefresh){
            mNavigationView.findViewById(R.id.navRefreshNormalView).setVisibility(View.INVISIBLE);
            Animation hideContract = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            hideContract.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The pressed icon becomes visible only when the fade-out ends, so the loading
                    // marker is set slightly after the reload starts.
                    mNavigationView.findViewById(R.id.navRefreshPressView).setVisibility(View.VISIBLE);
                    mNavigationView.findViewById(R.id.navRefreshPressView).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                }
                @Override  public void onAnimationStart(Animation animation) {}
                @Override  public void onAnimationRepeat(Animation animation) {}

            });
            mNavigationView.findViewById(R.id.navRefreshNormalView).startAnimation(hideContract);
        }else{
            // The pressed view is hidden at once, so the loading marker clears before the fade
            // starts.
            mNavigationView.findViewById(R.id.navRefreshPressView).setVisibility(View.INVISIBLE);
            try {
                Animation hideContract = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                hideContract.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mNavigationView.findViewById(R.id.navRefreshNormalView).setVisibility(View.VISIBLE);
                        mNavigationView.findViewById(R.id.navRefreshNormalView).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                    }
                    @Override  public void onAnimationStart(Animation animation) {}
                    @Override  public void onAnimationRepeat(Animation animation) {}

                });
                mNavigationView.findViewById(R.id.navRefreshPressView).startAnimation(hideContract);
            }catch (Exception e){}
        }
    }

    /**
     * Stops EventBus delivery once the view and its WebView are gone; the fragment object itself
     * may live on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens a URL from a pop-up window in its own CommonWebViewActivity for a result; RESULT_OK
     * later triggers a reload of this page through the ActivityResultEvent handler.
     */
    private void handleWebViewLinks(String url) {

        Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
        intent.putExtra("push", "");
        intent.putExtra("url", url);
        ((BaseActivity) getActivity()).pushActivityForResult(intent, REQUEST_CODE_FACEBOOK_LIKE);
    }

    /**
     * Choosing the positive button only turns on the AppSettingManager flag that openFileChooser
     * checks, so the next upload request goes on to the chooser.
     */
    private void showPermissionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.alert_message_permission);
        builder.setNegativeButton("거부", null);
        builder.setPositiveButton("허용", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppSettingManager.getInstance().setShowImagePopup(true);
            }
        });
        builder.show();
    }

    /**
     * Splits "a=b; c=d" style cookies into a map and tells the listener only when a MemId key
     * exists; for "MemId=x; MemCd=y" both keys are found and the listener gets the full cookie
     * string.
     */
    private void checkSession(String cookies) {

        if (cookies == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        String[] valueArrays = cookies.split(";");

        for (String value : valueArrays) {
            // Pieces without "=" are skipped, and a value that itself contains "=" keeps only the
            // part before the second "=".
            String[] keyValue = value.split("=");
            if (1 < keyValue.length) {
                params.put(keyValue[0].trim(), keyValue[1].trim());
            }
        }

        if (params.containsKey("MemId")) {
            if (mListener != null) {
                mListener.onLoginSessionFound(mWebView, cookies);
            }
        }
    }

    /**
     * isNavigationVisible is flipped before animating, so repeated calls while visible start no
     * second animation.
     */
    private void showNavigationBar() {

        if(!isNavigationVisible) {
            isNavigationVisible = true;

            try {
                Animation deploy = AnimationUtils.loadAnimation(getActivity(),R.anim.modal_popup);
                deploy.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The bar becomes visible only at the end of the pop-in animation; if the
                        // animation fails to load, it is shown at once.
                        mNavigationView.setVisibility(View.VISIBLE);

                    }
                    @Override  public void onAnimationStart(Animation animation) {}
                    @Override  public void onAnimationRepeat(Animation animation) {}

                });

                mNavigationView.startAnimation(deploy);
            }catch (Exception e){
                e.printStackTrace();
                mNavigationView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Hiding is guarded the same way as showing; the exit animation starts, but the bar is set to
     * GONE straight after, even when loading the animation fails.
     */
    private void hideNavigationBar() {

        if(isNavigationVisible) {
            isNavigationVisible = false;
            try {
                Animation hideContract = AnimationUtils.loadAnimation(getActivity(), R.anim.modal_exit_popup);
                hideContract.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                });
                mNavigationView.startAnimation(hideContract);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mNavigationView.setVisibility(View.GONE);
        }
    }

    /**
     * Per-navigation routing for the main WebView: each override check returns as soon as it
     * matches, so their order decides which handling wins.
     */
    public class SubWebViewClient extends WebViewClient {
        /**
         * Reads a whole asset file into a String with the platform default charset; it relies on
         * available() for the size and returns an empty string on any IOException.
         */
        public String LoadData(String inFile) {
            String tContents = "";
            try {
                InputStream stream = mWebView.getContext().getAssets().open(inFile);
                int size = stream.available();
                byte[] buffer = new byte[size];
                stream.read(buffer);
                stream.close();
                tContents = new String(buffer);
            } catch (IOException e) {
            }
            return tContents;
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // A page finishing while the pressed refresh icon is visible ends the refresh spinner.
            if(mNavigationView.findViewById(R.id.navRefreshPressView).getVisibility() == View.VISIBLE){
                refreshAnimation(false);
            }

            // The bar is filled to 100 and hidden 200 ms later so the finished state is briefly
            // seen.
            mProgressBar.setMax(100);
            mProgressBar.setProgress(100);
            mProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                }
            }, 200);

            ((ImageButton) mNavigationView.findViewById(R.id.navBackButton)).setImageResource(mWebView.canGoBack() ? R.drawable.bar_back : R.drawable.bar_back_off);
            ((ImageButton) mNavigationView.findViewById(R.id.navPrevButton)).setImageResource(mWebView.canGoForward() ? R.drawable.bar_pre : R.drawable.bar_pre_off);

            // The back and forward buttons are enabled and given their on or off images from the
            // WebView history each time a page finishes.
            mNavigationView.findViewById(R.id.navBackButton).setEnabled(mWebView.canGoBack());
            mNavigationView.findViewById(R.id.navPrevButton).setEnabled(mWebView.canGoForward());

            // The start URL and the home URL count as home: the bar is hidden there and the scroll
            // callback stops toggling it.
            if (url.equals(mUrl) || url.equals(WebUrl.WEB_HOME_URL)) {
                isHome = true;
                hideNavigationBar();
            } else {
                isHome = false;
                showNavigationBar();
            }

           
            // Pop-up screens always show the bar and hide the toolbar; a host that is not a
            // ToolbarActivity throws, and this is only logged.
            if(isPopupMode){
                try {
                    showNavigationBar();
                    ((ToolbarActivity)getActivity()).hideToolBar();
                }
                catch (Exception e){
                        Log.d("exception", e.getMessage() );
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            
            // Each page start resets the progress bar to 0 and shows it; onProgressChanged then
            // advances it.
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(View.VISIBLE);

            try{

                // The wait URL is cleared before loadUrl because that load fires onPageStarted
                // again, and without the clear it would loop.
                if (mWaitUrl != null) {
                    String waitUrl = mWaitUrl;
                    mWaitUrl = null;
                    mWebView.stopLoading();
                    mWebView.loadUrl(waitUrl);
                }
                // Cleared before pushing so later page starts do not open the same screen again.
                if (mPushUrl != null) {
                    String pushUrl = mPushUrl;
                    mPushUrl = null;

                    Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                    intent.putExtra("url", pushUrl);
                    intent.putExtra("push", "");
                    ((BaseActivity) getActivity()).pushActivity(intent);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the page with a small UTF-8 HTML body showing the error code and
            // description; this older callback overload reports main-page errors.
            view.loadData("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></head><body>요청실패 : (" + errorCode + ")" + description + "</body></html>", "text/html", "utf-8");
        }

        /**
         * Runs on a WebView background thread, which is why stopping the view goes through
         * runOnUiThread; returning null lets the request load normally.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
            // Outside pop-up mode, requests to the video host's API are left to load untouched.
            if (!isPopupMode && url.indexOf("https://www.youtube.com/youtubei/") >= 0) {
                if (url.indexOf("https://www.youtube.com/youtubei/v1/player") >= 0) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                return null;
            }

            // A share-dialog URL other than this screen's own start URL stops the current load and
            // opens in a new CommonWebViewActivity, while the request itself still proceeds.
            if (mUrl != null && !mUrl.toLowerCase().equals(url.toLowerCase()) && url.toLowerCase().contains("commsns.aspx?sns=")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.stopLoading();
                    }
                });

                Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("push", "");
                ((BaseActivity) getActivity()).pushActivity(intent);
                return null;
            }

            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returns true when the URL was handled here, such as by an external app, a native screen
         * or a dialog, and false or super when the WebView should load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            AppLogManager.printLog("webview url = " + url);

            String lowerCaseUrl = url.toLowerCase();

            if (url.startsWith("intent:")) {
                String deepLink = url.substring(7, url.length());
                String packageName;
                String appName;

                if (deepLink.startsWith("storylink")) {
                    packageName = "com.kakao.story";
                    appName = "카카오스토리";
                } else if (deepLink.startsWith("kakaolink")) {
                    packageName = "com.kakao.talk";
                    appName = "카카오톡";
                } else if (deepLink.startsWith("//create/post?")) {
                    deepLink = "bandapp:" + deepLink;
                    packageName = "com.nhn.android.band";
                    appName = "밴드";
                } else {
                    // This app is handled fully here: it is opened if installed, otherwise an
                    // install prompt is shown, and the URL is always consumed.
                    if (deepLink.contains("moiapp")) {
                        if (App.getInstance().isInstalledPackage("so.moi.android")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("moiapp://link?#Intent;scheme=moiapp;action=android.intent.action.VIEW;category=android.intent.category.BROWSABLE;package=so.moi.android;end")));
                        } else {
                            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                            ad.setTitle("데일리뉴스").setCancelable(false).setMessage("'모이' 앱을 설치하시겠습니까?");
                            ad.setPositiveButton("설치하러가기", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ((BaseActivity)getActivity()).postMarket("so.moi.android");
                                }
                            });
                            ad.setNegativeButton("취소", null).create().show();
                        }

                        return true;
                    }
                    // Other "intent:" URLs get no package and continue to the generic scheme
                    // handling below.
                    packageName = null;
                    appName = null;
                }

                // An installed app receives the deep link; otherwise the user is asked to install
                // it through the activity's postMarket.
                if (packageName != null && App.getInstance().isInstalledPackage(packageName)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
                    return true;
                } else if (packageName != null && appName != null) {
                    final String installPackage = packageName;
                    AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                    ad.setTitle("데일리뉴스 공유하기").setCancelable(false).setMessage("'" + appName + "' 앱을 설치하시겠습니까?");
                    ad.setPositiveButton("설치하러가기", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((BaseActivity)getActivity()).postMarket(installPackage);
                        }
                    });
                    ad.setNegativeButton("취소", null).create().show();
                    return true;
                }
            }

            // Any scheme other than http, https, javascript, tel and mailto is parsed as an intent
            // URI and opened with ACTION_VIEW on its data; a parse failure returns false and lets
            // the WebView try.
            if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:")
                    && !url.startsWith("tel:") && !url.startsWith("mailto:")) {
                Intent parsedIntent;
                try {
                    Log.d("<INIPAYMOBILE>", "intent url : " + url);
                    parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    Log.d("<INIPAYMOBILE>", "intent getDataString : " + parsedIntent.getDataString());
                    Log.d("<INIPAYMOBILE>", "intent getPackage : " + parsedIntent.getPackage());
                } catch (URISyntaxException e) {
                    Log.e("<INIPAYMOBILE>", "URI syntax error : " + url + ":" + e.getMessage());
                    return false;
                }
                // An intent with no data has nothing to view, so the WebView is left to handle it.
                if (parsedIntent.getDataString() == null) return false;

                Uri uri = Uri.parse(parsedIntent.getDataString());
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // The activity is only started while the fragment is attached, but the URL
                    // counts as handled either way.
                    if (isAdded() && getContext() != null) {
                        startActivity(viewIntent);
                    }
                    return true;
                } catch (ActivityNotFoundException e) {
                    Log.e("INIPAYMOBILE", "INIPAYMOBILE, ActivityNotFoundException INPUT >> " + url);
                    Log.e("INIPAYMOBILE", "INIPAYMOBILE, uri.getScheme()" + viewIntent.getDataString());

                    // Payment apps that are not installed lead to their install dialogs
                    if (url.startsWith("ispmobile://")) {
                        // Checked against the raw URL, while the checks below test the parsed data
                        // string.
                        showDialog(DIALOG_ISP);
                        return true;
                    }
                    // Each card scheme sets the DIALOG_CARDNM key before showDialog, since
                    // getCardInstallAlertDialog reads that static field.
                    if (viewIntent.getDataString().startsWith("hdcardappcardansimclick://")) {
                        DIALOG_CARDNM = "HYUNDAE";
                        Log.e("INIPAYMOBILE", "INIPAYMOBILE, 현대앱카드설치 ");
                        showDialog(DIALOG_CARDAPP);
                        return true;
                    }
                    if (viewIntent.getDataString().startsWith("shinhan-sr-ansimclick://")) {
                        DIALOG_CARDNM = "SHINHAN";
                        Log.e("INIPAYMOBILE", "INIPAYMOBILE, 신한카드앱설치 ");
                        showDialog(DIALOG_CARDAPP);
                        return true;
                    }
                    if (viewIntent.getDataString().startsWith("mpocket.online.ansimclick://")) {
                        DIALOG_CARDNM = "SAMSUNG";
                        Log.e("INIPAYMOBILE", "INIPAYMOBILE, 삼성카드앱설치 ");
                        showDialog(DIALOG_CARDAPP);
                        return true;
                    }
                    if (viewIntent.getDataString().startsWith("lottesmartpay://")) {
                        DIALOG_CARDNM = "LOTTE";
                        Log.e("INIPAYMOBILE", "INIPAYMOBILE, 롯데모바일결제 설치 ");
                        showDialog(DIALOG_CARDAPP);
                        return true;
                    }
                    if (viewIntent.getDataString().startsWith("lotteappcard://")) {
                        DIALOG_CARDNM = "LOTTEAPPCARD";
                        Log.e("INIPAYMOBILE", "INIPAYMOBILE, 롯데앱카드 설치 ");
                        showDialog(DIALOG_CARDAPP);
                        return true;
                    }
                    if (viewIntent.getDataString().startsWith("kb-acp://")) {
                        DIALOG_CARDNM = "KB";
                        Log.e("INIPAYMOBILE", "INIPAYMOBILE, KB카드앱설치 ");
                        showDialog(DIALOG_CARDAPP);
                        return true;
                    }
                    if (viewIntent.getDataString().startsWith("hanaansim://")) {
                        DIALOG_CARDNM = "HANASK";
                        Log.e("INIPAYMOBILE", "INIPAYMOBILE, 하나카드앱설치 ");
                        showDialog(DIALOG_CARDAPP);
                        return true;
                    }
                    // This prefix opens a store search for a fixed package instead of a dialog.
                    if (viewIntent.getDataString().startsWith("droidxantivirusweb")) {
                        Log.d("<INIPAYMOBILE>", "ActivityNotFoundException, droidxantivirusweb 문자열로 인입될시 마켓으로 이동되는 예외 처리: ");
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://search?q=net.nshc.droidxantivirus"));
                        startActivity(marketIntent);
                        return true;
                    }
                    // The package named inside the intent URI becomes the store search term; if
                    // none is set, the search term is the text "null".
                    if (url.startsWith("intent://")) {
                        Log.d("<INIPAYMOBILE>", "Custom URL (intent://) 로 인입될시 마켓으로 이동되는 예외 처리: ");
                        try {
                            String excepPackage = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getPackage();
                            Log.d("<INIPAYMOBILE>", "excepIntent getPackage : " + excepPackage);
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://search?q=" + excepPackage));
                            startActivity(marketIntent);
                        } catch (URISyntaxException e1) {
                            Log.e("<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리  오류 : " + e1);
                        } catch (Exception e1) {
                        }
                        return true;
                    }
                }
            }

            // Reaching a share dialog's completion page closes the screen instead of showing it.
            if (lowerCaseUrl.startsWith(FACEBOOK_EXIT_URL)) {
                getActivity().onBackPressed();
                return true;
            }

            if (lowerCaseUrl.startsWith(TWIT_EXIT_URL)) {
                getActivity().onBackPressed();
                return true;
            }

            // Any URL containing "youtube.com/" is opened by an external app through ACTION_VIEW,
            // so the second test already covers the first.
            if (url.contains("https://m.youtube.com/") || url.contains("youtube.com/")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // "otherbrowser=1" links open in a new CommonWebViewActivity, except on pop-up
            // screens, where they load in place.
            if (url.contains("otherbrowser=1") && !isPopupMode) {
                Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("push", "");
                ((BaseActivity) getActivity()).pushActivity(intent);
                return true;
            }

            // Phone links go to the host activity's call-permission check; the host must be a
            // ToolbarActivity.
            if (url.startsWith("tel:")) {
                ((ToolbarActivity)getActivity()).checkCallPermission(url);
                return true;
            }

            // Login URLs lacking "gb=4&token=" are rewritten and loaded again in login mode;
            // "login?referurl=abc" becomes "login?gb=4&token=<push token>&gourl=abc", and when
            // neither parameter was there, the rebuilt query contains that pair so it is not
            // rewritten again.
            if (lowerCaseUrl.contains(WebUrl.WEB_LOGIN_URL.toLowerCase()) && !lowerCaseUrl.contains("gb=4&token=")) {
                String appendedUrl = appendParamsIfMissing(url, SessionManager.getInstance().getPushToken());
                isLoginMode = true;
                mWebView.loadUrl(appendedUrl);
                return true;
            }

            // In login mode every navigation checks the cookies of the page being left; once both
            // MemId and MemCd are present, login mode ends, the session is reported and the
            // navigation continues.
            if (isLoginMode) {
                String cookies = CookieManager.getInstance().getCookie(view.getUrl());
                if (cookies != null && cookies.contains("MemId") && cookies.contains("MemCd")) {
                    isLoginMode = false;
                    checkSession(cookies);
                    return false;
                }
            } else if (lowerCaseUrl.contains("nws_web/index_mobile.aspx") && SessionManager.getInstance().getSession().isEmpty()) {
                String cookies = CookieManager.getInstance().getCookie(view.getUrl());
                if (cookies != null && cookies.contains("MemId") && cookies.contains("MemCd")) {
                    isLoginMode = false;
                    checkSession(cookies);
                    return false;
                }
            }


            // Share-dialog links always open in a new CommonWebViewActivity.
            if (lowerCaseUrl.contains("commsns.aspx?sns=")) {
                Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("push", "");
                ((BaseActivity) getActivity()).pushActivity(intent);
                return true;
            } else if (url.startsWith("mailto:")) {
                // Mail links are handed to an app that handles ACTION_SENDTO.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setType("text/plain");
                i.setData(Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

                return true;
            } else if (mExitUrl != null && !mExitUrl.isEmpty() && url.equalsIgnoreCase(mExitUrl)) {
                view.stopLoading();
                getActivity().onBackPressed();
                return true;
            } else if (lowerCaseUrl.contains("close_popup.php?")) {
                isPopupMode = false;
                view.stopLoading();

                EventBus.getDefault().post(new SessionEvent());

                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (lowerCaseUrl.contains(WebUrl.WEB_LOGOUT_URL.toLowerCase())) {

                // After logout, the follow-up URL is "gourl" or, if absent, "referurl"; getParam
                // lowercases keys and decodes values, so "GoUrl=a%2Fb" yields "a/b".
                String gourl = null;

                try {
                    if (Uri.parse(url).getQuery() != null && !Uri.parse(url).getQuery().isEmpty()) {

                        Bundle parameters = getParam(Uri.parse(url).getEncodedQuery());

                        gourl = parameters.getString("gourl");

                        if (gourl == null) {
                            gourl = parameters.getString("referurl");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The session is cleared and announced before the WebView itself loads the logout
                // URL, since super returns false.
                SessionManager.getInstance().clearSession();
                EventBus.getDefault().post(new SessionEvent(gourl));
                return super.shouldOverrideUrlLoading(view, url);
            } else if (lowerCaseUrl.contains(WebUrl.WEB_SETTING_URL.toLowerCase())) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                ((BaseActivity) getActivity()).pushActivity(intent);
                return true;
            } else if (lowerCaseUrl.contains(WebUrl.WEB_NOTIFY_URL.toLowerCase())) {

                try {
                    // Leaving a login page for notifications first sends the WebView to the base
                    // URL, so going back does not return to the login form.
                    if (!isPopupMode && mWebView.getUrl().toLowerCase().contains(WebUrl.WEB_LOGIN_URL.toLowerCase())) {
                        mWebView.loadUrl(WebUrl.WEB_BASE_URL);
                    }
                } catch (Exception e) {
                }

                Intent intent = new Intent(getActivity(), NotifyActivity.class);
                ((BaseActivity) getActivity()).pushActivity(intent);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Pre-Lollipop upload state: mUploadMessage waits for the chooser result, and
     * mCapturedImageURI is the camera file used when that result carries no data.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private ValueCallback<Uri> mUploadMessage;
    private Uri mCapturedImageURI = null;
    /**
     * Browser-side callbacks for the main WebView: new windows, JavaScript dialogs, titles,
     * progress and file choosing.
     */
    public class SubWebChromeClient extends WebChromeClient {
        private CustomViewCallback mCustomViewCallback;

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * A detached helper WebView receives the new window, and its first navigation is
         * intercepted and passed to handleWebViewLinks, so a window.open target opens as its own
         * activity.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            WebView subWebView = new WebView(getActivity());
            subWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    AppLogManager.printLog("onCreateWindow webview url = " + url );

                    handleWebViewLinks(url);
                    return true;
                }
            });

            ((WebView.WebViewTransport)resultMsg.obj).setWebView(subWebView);
            // The helper WebView must be put into the transport and the message sent, or the
            // window request is never completed.
            resultMsg.sendToTarget();
            

            return true;
        }

        /**
         * When a page closes its window, the cache is cleared and, outside MainActivity, the
         * screen is closed.
         */
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            window.clearCache(true);

            if (!(getActivity() instanceof MainActivity)) {
                getActivity().onBackPressed();
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            try {
                // Titles only reach the toolbar when setReceiveTitle was called; a host that is
                // not a ToolbarActivity throws, and this is only printed.
                if (isReceiveTitle) {

                    ((ToolbarActivity) getActivity()).setTitle(title);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Besides updating progress, the back and forward buttons are refreshed on every step,
            // since history can change before the page finishes.
            mProgressBar.setMax(100);
            mProgressBar.setProgress(newProgress);

            ((ImageButton) mNavigationView.findViewById(R.id.navBackButton)).setImageResource(mWebView.canGoBack() ? R.drawable.bar_back : R.drawable.bar_back_off);
            ((ImageButton) mNavigationView.findViewById(R.id.navPrevButton)).setImageResource(mWebView.canGoForward() ? R.drawable.bar_pre : R.drawable.bar_pre_off);

            mNavigationView.findViewById(R.id.navBackButton).setEnabled(mWebView.canGoBack());
            mNavigationView.findViewById(R.id.navPrevButton).setEnabled(mWebView.canGoForward());
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            
            // The alert cannot be cancelled, so the page resumes only when OK calls
            // result.confirm; returning true tells the WebView the dialog is handled here.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                    
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            
            // OK confirms and Cancel cancels, and the page's confirm() gets true or false
            // accordingly.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                    
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                    
                                }
                            })
                    .create()
                    .show();
            return true;
        };

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // On API 23 and above, a missing read-storage permission is requested and false
            // returned, which tells the WebView this callback will not be answered; the user has
            // to start the upload again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    try {
                        ActivityCompat.requestPermissions(WebViewFragment.this.getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, WebViewFragment.REQUEST_CODE_PERMISSIONS);
                        return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
            }

            // Double check that we don't have any existing callbacks
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            // The camera is offered only if an app can take pictures and the target file can be
            // created.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    AppLogManager.printLog("\"Unable to create Image File\"");
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Recorded as a "file:" URI so the result handler can return it when the
                    // camera sends back no data.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            // Images chosen through any app that opens content, with the camera shown as an extra
            // choice when available.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Started through the activity, and the result is handled when it comes back as an
            // ActivityResultEvent with INPUT_FILE_REQUEST_CODE.
            getActivity().startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            return true;
        }

        /**
         * Older WebView versions call these openFileChooser forms by name; the one- and
         * three-argument forms both lead into the two-argument form.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Until the user has allowed it through showPermissionAlert, the upload request is
            // dropped and the prompt is shown instead.
            if (!AppSettingManager.getInstance().getShowImagePopup()) {
                showPermissionAlert();
                return;
            }

            mUploadMessage = uploadMsg;
            // The camera target lives in a folder under the public Pictures directory, created on
            // demand.
            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)
                    , "AndroidExampleFolder");

            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }

            // Millisecond-stamped name, giving "IMG_" plus the time in milliseconds plus ".jpg",
            // so each capture uses a new file.
            File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            mCapturedImageURI = Uri.fromFile(file);

            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            // A chooser for image content with the camera capture added as an extra option; the
            // result comes back under FILECHOOSER_RESULTCODE.
            Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

            getActivity().startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        }
    }

    /**
     * Builds the dialog for the given id; DIALOG_CARDAPP uses the card key stored in
     * DIALOG_CARDNM.
     */
    protected void showDialog(int id) {
        switch (id) {
            // An indeterminate, cancelable loading dialog that is shown without keeping a
            // reference.
            case DIALOG_PROGRESS_WEBVIEW:
                ProgressDialog pd = new ProgressDialog(getActivity());
                pd.setMessage("로딩중입니다. \n잠시만 기다려주세요.");
                pd.setIndeterminate(true);
                pd.setCancelable(true);
                pd.show();
                break;
            // Both buttons leave the screen: install first loads the installer download page in
            // the WebView, and cancel shows a payment-cancelled toast.
            case DIALOG_ISP:
                alertIsp = new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("알림")
                        .setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
                        .setPositiveButton("설치",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        mWebView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                                        getActivity().onBackPressed();
                                    }
                                })
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Toast.makeText(getActivity(), "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();
                                getActivity().onBackPressed();
                            }
                        })
                        .create();
                alertIsp.show();
                break;

            case DIALOG_CARDAPP:
                getCardInstallAlertDialog(DIALOG_CARDNM);

                break;
        }
    }

    /**
     * Both tables use the same card keys, one giving the name shown in the message and the other
     * the store link opened by the install button.
     */
    private void getCardInstallAlertDialog(final String coCardNm) {
        final Hashtable<String, String> cardNm = new Hashtable<String, String>();
        cardNm.put("HYUNDAE", "현대 앱카드");
        cardNm.put("SAMSUNG", "삼성 앱카드");
        cardNm.put("LOTTE", "롯데 앱카드");
        cardNm.put("LOTTEAPPCARD", "롯데 앱카드");
        cardNm.put("SHINHAN", "신한 앱카드");
        cardNm.put("KB", "국민 앱카드");
        cardNm.put("HANASK", "하나SK 통합안심클릭");

        final Hashtable<String, String> cardInstallUrl = new Hashtable<String, String>();
        cardInstallUrl.put("HYUNDAE", "market://details?id=com.hyundaicard.appcard");
        cardInstallUrl.put("SAMSUNG", "market://details?id=kr.co.samsungcard.mpocket");
        cardInstallUrl.put("LOTTE", "market://details?id=com.lotte.lottesmartpay");
        cardInstallUrl.put("LOTTEAPPCARD", "market://details?id=com.lcacApp");
        cardInstallUrl.put("SHINHAN", "market://details?id=com.shcard.smartpay");
        cardInstallUrl.put("KB", "market://details?id=com.kbcard.cxh.appcard");
        cardInstallUrl.put("HANASK", "market://details?id=com.ilk.visa3d");

        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("알림")
                .setMessage(cardNm.get(coCardNm) + " 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
                .setPositiveButton("설치",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // An ACTION_VIEW intent with a market link, and a toast if no app
                                // can open it.
                                Uri uri = Uri.parse(cardInstallUrl.get(coCardNm));
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                Log.d("<INIPAYMOBILE>", "Call : " + uri.toString());
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getActivity(), cardNm.get(coCardNm) + "설치 url이 올바르지 않습니다", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                )
                .setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
                            // Cancelling the install also cancels the payment flow by backing out
                            // of the screen.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Toast.makeText(getActivity(), "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();
                                getActivity().onBackPressed();
                            }
                        })

                .create()
                .show();
    }

    /**
     * Callback fired by checkSession when the cookies contain a MemId key; onCreateView installs
     * the one used here.
     */
    public interface OhMyNewsWebViewListener {
        public void onLoginSessionFound(WebView webView, String cookies);
    }

    public void setWebViewListener(OhMyNewsWebViewListener listener) {
        this.mListener = listener;
    }

    /**
     * createTempFile adds a unique number between the prefix and ".jpg", giving a name like
     * JPEG_<yyyyMMdd_HHmmss>_<number>.jpg in the public Pictures directory; it throws IOException
     * when the file cannot be created.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return imageFile;
    }

    /**
     * url에 gb와 token 파라메터 확인하여 없을시 추가한다.
     */
    public String appendParamsIfMissing(String url, String fcm) {
        // Rebuilds the query by copying every parameter except lowercase "referurl", then appends
        // gb=4, the token and gourl only where missing; any parse failure returns the URL
        // unchanged.
        try {
            Uri uri = Uri.parse(url);
            boolean hasGb = (uri.getQueryParameter("gb") != null);
            boolean hasToken = (uri.getQueryParameter("token") != null);
            // "referUrl" takes precedence over "referurl", and its value becomes "gourl" unless a
            // "gourl" already exists.
            String referUrl = uri.getQueryParameter("referUrl") != null ? uri.getQueryParameter("referUrl") : uri.getQueryParameter("referurl");
            boolean hasGoUrl = uri.getQueryParameter("gourl") != null;

            if (hasGb && hasToken) {
                return url;
            } else {

                Uri.Builder builder = uri.buildUpon().clearQuery();

                for (String name : uri.getQueryParameterNames()) {
                    if (name.equals("referurl")) {
                        continue;
                    }

                    for (String value : uri.getQueryParameters(name)) {
                        builder.appendQueryParameter(name, value);
                    }
                }

                if (!hasGb) {
                    builder.appendQueryParameter("gb", "4");
                }
                if (!hasToken) {
                    builder.appendQueryParameter("token", fcm);
                }

                if (referUrl != null && !hasGoUrl) {
                    builder.appendQueryParameter("gourl", referUrl);
                }

                return builder.build().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }


    /**
     * True only when every character is an unreserved URL character or "%", so "a%20b" passes, "a
     * b" fails, an empty string passes and null fails.
     */
    private boolean isEncoded(String url) {
        return url != null && url.matches("^[a-zA-Z0-9-._~%]*$");
    }

    /**
     * Keeps only the last path segment, so "../x/y.pdf" becomes "y.pdf"; null, empty, "." and ".."
     * give null, which the download listener turns into "temp.txt".
     */
    private static String baseFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return null;
        }
        return base;
    }

    /**
     * Splits on "&" and then "=", lowercases keys and URL-decodes values; a pair with no "="
     * throws inside and is skipped, and a value containing "=" keeps only its first piece.
     */
    private Bundle getParam(String s) {
        Bundle parameters = new Bundle();
        String[] pairs = s.split("&");
        for (String value : pairs) {
            String[] parameter = value.split("=");
            String key = parameter[0].toLowerCase();
            try {
                parameters.putString(key, URLDecoder.decode(value.split("=")[1], "UTF-8"));
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return parameters;
    }



    /**
     * Without permission, the URL is left with the activity and nothing is queued; otherwise a
     * notification-showing download to Downloads/ohmyapp/<fileName> is queued.
     */
    private void requestDownload(String fullFileUrl , String fileName){

        if(!((BaseActivity)getActivity()).checkPermission()) {
            ((BaseActivity)getActivity()).setDownloadUrl(fullFileUrl);
            return;
        }

        Toast.makeText(getActivity(),"다운로드 중입니다.",Toast.LENGTH_SHORT).show();

        Uri downloadUri = Uri.parse(fullFileUrl);

        request = new DownloadManager.Request(downloadUri);

        File f;

        // An "occs" folder is created under external storage when mounted, or under the system
        // root otherwise; the download itself still goes to the public Downloads directory.
        String storageState = Environment.getExternalStorageState();
        if(!storageState.equals(Environment.MEDIA_MOUNTED)){
            f =  new File(Environment.getRootDirectory().toString() + File.separator + "occs");
            if(!f.exists())
                f.mkdirs();
        }else{
            f =  new File(Environment.getExternalStorageDirectory().toString() + File.separator + "occs");
            if(!f.exists())
                f.mkdirs();
        }


        ((BaseActivity)getActivity()).setDownloadFileName(fileName);
        // The destination is relative to public Downloads, so fileName must not carry directories,
        // which baseFileName ensures for the listener path.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"/ohmyapp/"+fileName);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        request.allowScanningByMediaScanner();
        // The notification stays up while the download runs and after it completes, and the media
        // scanner may index the file.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDescription("/occs"+File.separator+fileName+" - OCCS로 부터 다운로드");
        request.setTitle(fileName);
        downloadManager.enqueue(request);
    }


}

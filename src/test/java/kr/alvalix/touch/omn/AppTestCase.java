package kr.alvalix.touch.omn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import kr.alvalix.touch.omn.manager.SessionManager;
import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh portal stand-in on the port that api.base.url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The session cookies of a member logged in on the portal's pages. */
    public static final String SESSION = "MemId=kim; MemCd=7; MemNm=kim";

    protected PortalServer portal;

    @Before
    public void startPortal() throws IOException {
        portal = new PortalServer(URI.create(System.getProperty("api.base.url")).getPort(), "1.1.0");
        // The app fetches its push token at start; the tests begin once it has it.
        waitFor(() -> !SessionManager.getInstance().getPushToken().isEmpty());
    }

    @After
    public void stopPortal() throws Exception {
        portal.stop();
        // EventBus keeps the activities of earlier tests registered; each test starts with a new one.
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    /** Gives a request that should not be made the time to arrive. */
    public static void pause() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The badge count that the app last broadcast to the launcher. */
    public static int lastBadge(Application app) {
        int count = -1;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) count = sent.getIntExtra("badge_count", -1);
        }
        return count;
    }

    /** The web view's clients hear that its page loaded, as from a real page. */
    public static void pageLoaded(WebView webView) {
        String url = webView.getUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The portal's login page sets its session cookies for the page the web view shows. */
    public static void logInOnThePage(WebView webView) {
        for (String cookie : SESSION.split("; ")) CookieManager.getInstance().setCookie(webView.getUrl(), cookie);
    }

    /** The person grants what the activity asked for last; PERMISSION_GRANTED is 0. */
    public static void grantLastRequest(Activity activity) {
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity).grantPermissions(permissions);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                permissions, new int[permissions.length]);
    }

    /** Taps the view that shows the text, as a person would. */
    public static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** The next activity that the activity started, past the permission requests. */
    public static Intent nextStarted(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

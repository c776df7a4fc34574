/*
 * Resolves the launcher entry as the manifest defines it, builds and runs that activity under
 * Robolectric against a local PortalServer reporting version 1.0.0, then walks the window's view
 * tree and the latest dialog, printing visible texts and the web view's last loaded URL.
 */
package kr.alvalix.touch.omn;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, from the manifest's launcher entry, against the portal stand-in,
 * and prints what the screen then shows. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        PortalServer portal = new PortalServer(URI.create(System.getProperty("api.base.url")).getPort(), "1.0.0");
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // targetActivity is set only for an activity alias, so the real class is built rather than
        // the alias; for a plain activity entry it would be null and Class.forName would throw.
        String target = app.getPackageManager().getActivityInfo(launch.getComponent(), 0).targetActivity;
        Activity activity = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), launch).setup().get();
        // Advances the main looper's clock by three seconds, so posts delayed up to that long run
        // before anything is printed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        System.out.println("== " + launch.getComponent().getClassName() + " -> " + target);
        print(activity.getWindow().getDecorView());
        // Only the most recent dialog is checked, and only while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        portal.stop();
    }

    /**
     * Depth-first walk that skips hidden views with their subtrees. WebView is tested before
     * ViewGroup because WebView is itself a ViewGroup, so its children are never visited. TextView
     * subclasses such as buttons print their text only when it is non-empty.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof WebView) {
            System.out.println("[web view] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

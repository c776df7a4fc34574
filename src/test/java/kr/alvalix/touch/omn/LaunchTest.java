/*
 * Checks the cold start from the launcher entry: the application class, the alias target, the
 * splash shown at create and gone after three seconds, the home page load, the notification
 * permission request, and the permission dialog that appears once but not on a later launch. Also
 * checks that granting notifications starts no download and shows no toast.
 */
package kr.alvalix.touch.omn;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import kr.alvalix.touch.omn.activity.MainActivity;
import kr.alvalix.touch.omn.dialog.PermissionDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    @Test
    public void launcherEntryShowsSplashThenHomePageAndPermissionDialogOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String target = app.getPackageManager().getActivityInfo(launch.getComponent(), 0).targetActivity;
        assertEquals(MainActivity.class.getName(), target);

        // Runs only create() first so the splash can be seen before the rest of the lifecycle and
        // the looper advance hide it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).create();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashLayout).getVisibility());
        controller.start().postCreate(null).resume().visible();
        // The request is already made by the lifecycle calls above, before any looper time passes.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.splashLayout).getVisibility());
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://m.mobile-portal.example/nws_web/index_mobile.aspx", shadowOf(webView).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The done button dismisses the dialog; the looper then runs so the dismissal takes
        // effect.
        ShadowDialog.getLatestDialog().findViewById(R.id.doneButton).performClick();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A second launch in the same process: the latest dialog is still the dismissed one, so no
        // new permission dialog was shown.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void grantingNotificationsStartsNoDownload() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Feeds a granted result for the notification request through onRequestPermissionsResult.
        // The test then expects no toast and no DownloadManager request from that path.
        grantLastRequest(activity);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}

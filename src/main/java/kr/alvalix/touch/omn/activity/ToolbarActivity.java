/*
 * Base activity that wraps each screen's layout in a shared toolbar shell and finishes the screen
 * in the style that matches how it was shown. setContentView(layout, type) inflates the shell,
 * records the type and shows or hides toolbar parts for main, push or modal mode, then inflates
 * the screen layout into the shell's container. Because setTitle, hideToolBar and showToolBar look
 * up views in the shell, subclasses must call that two-argument setContentView first. It also
 * handles phone calls under the runtime permission model: checkCallPermission either calls right
 * away or stores the URL, and onRequestPermissionsResult places the stored call once permission is
 * granted.
 */
package kr.alvalix.touch.omn.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.alvalix.touch.omn.R;

public class ToolbarActivity extends BaseActivity {
    public static final int TOOLBAR_TYPE_MAIN = 0;
    public static final int TOOLBAR_TYPE_PUSH = 1;
    public static final int TOOLBAR_TYPE_MODAL = 2;
    /**
     * Set only by setContentView; until then it holds Java's default 0, which is
     * TOOLBAR_TYPE_MAIN, so back presses use fadeFinish.
     */
    public int mCurrentType;
    /**
     * Holds the call URI while the permission dialog is open; it is cleared after a successful
     * call or a denial.
     */
    private String mCallUrl;
    /**
     * Matched in onRequestPermissionsResult to pick out the call permission result.
     */
    private final int PERMISSION_REQUEST_CALL_ACTION = 101;


    @Override
    public void onBackPressed() {

        switch (mCurrentType) {
            case TOOLBAR_TYPE_MAIN:
                fadeFinish();
                break;

            case TOOLBAR_TYPE_MODAL:
                modalFinish();
                break;

            // Any unknown type finishes with the push animation.
            case TOOLBAR_TYPE_PUSH:
            default:
                pushFinish();
                break;

        }

    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    public void setContentView(int layoutResID, int type) {
        // The shell layout becomes the content view, and the screen's own layout is placed inside
        // it below.
        super.setContentView(R.layout.activity_toolbar);

        mCurrentType = type;
        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        // The drawer stays locked closed, so it cannot be swiped open on these screens.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // In main mode only the toolbar and its line are hidden; the title, close and back views
        // keep their layout defaults, since the whole bar is gone.
        switch (type) {
            case TOOLBAR_TYPE_MAIN:
                findViewById(R.id.toolbar).setVisibility(View.GONE);
                findViewById(R.id.toolbarLineView).setVisibility(View.GONE);
                break;

            case TOOLBAR_TYPE_PUSH:
                findViewById(R.id.titleLabel).setVisibility(View.VISIBLE);
                findViewById(R.id.closeLabel).setVisibility(View.GONE);
                findViewById(R.id.backButton).setVisibility(View.VISIBLE);
                findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
                findViewById(R.id.toolbarLineView).setVisibility(View.VISIBLE);
                break;

            case TOOLBAR_TYPE_MODAL:
                findViewById(R.id.titleLabel).setVisibility(View.VISIBLE);
                findViewById(R.id.closeLabel).setVisibility(View.VISIBLE);
                findViewById(R.id.backButton).setVisibility(View.GONE);
                findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
                findViewById(R.id.toolbarLineView).setVisibility(View.VISIBLE);
                break;
        }

        FrameLayout container = findViewById(R.id.container);
        // Passing the container as root attaches the inflated layout to it directly.
        getLayoutInflater().inflate(layoutResID, container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CALL_ACTION: {
                // an interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Ignores a grant when no URL was stored for it.
                        if (mCallUrl != null && !mCallUrl.isEmpty()) {
                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(mCallUrl)));
                            // Cleared only after the call starts; if a SecurityException is
                            // thrown, the URL stays stored.
                            mCallUrl = null;
                        }
                    } catch (SecurityException e) {
                        Toast.makeText(this, getString(R.string.call_permission_toast), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.call_permission_toast), Toast.LENGTH_LONG).show();
                    mCallUrl = null;
                }
                return;
            }
        }
    }

    public void checkCallPermission(String url) {
        // Below Android M, permissions are granted at install, so the call goes straight out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, the explanatory toast is shown and the permission is
                // still requested right after.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(this, getString(R.string.call_permission_toast), Toast.LENGTH_LONG).show();
                }
                // Stored before the request, because the grant arrives later in
                // onRequestPermissionsResult, which has no other access to the URL.
                mCallUrl = url;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL_ACTION);
            } else {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));
            }
        } else {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));
        }
    }


    /**
     * An overload taking String, so calls with a String argument reach this shell label instead of
     * Activity.setTitle(CharSequence); it needs the shell layout to be set already.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.titleLabel)).setText(title);
    }

    public void hideToolBar() {
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        findViewById(R.id.toolbarLineView).setVisibility(View.GONE);
    }

    public void showToolBar() {
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbarLineView).setVisibility(View.VISIBLE);
    }
}

/*
 * Keeps the first press time and its toast between calls, so onBackPressed either finishes the
 * activity or starts a new two-second window and shows the prompt.
 */
package kr.alvalix.touch.omn.util;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Leaves the activity on a second back press made while the first press's toast still shows.
 */
public class BackPressCloseHandler {

    private static final long TOAST_DURATION = 2000;

    private Activity activity;
    private long firstPressTime;
    private Toast toast;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        long now = SystemClock.uptimeMillis();
        // toast is null until the first press, so the very first press never finishes. Example: a
        // first press at 10000 ms opens the window; a press at 11500 is below 12000 and finishes,
        // while one at 12500 restarts the window. uptimeMillis ignores wall-clock changes.
        if (toast != null && now < firstPressTime + TOAST_DURATION) {
            toast.cancel();
            activity.finish();
            return;
        }

        firstPressTime = now;
        toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
        toast.show();
    }
}

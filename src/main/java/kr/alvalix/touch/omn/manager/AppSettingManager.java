/*
 * Keeps app-wide settings in the package-named private shared preferences and holds a reference to
 * the current MainActivity for other code to reach. Plain flags and the text size are read with
 * defaults and written with synchronous commits. Two methods are read-once switches: the first
 * call returns false and records true, and later calls return true. clearData resets only
 * auto-login and text size, and leaves the first-run and popup flags as they were.
 */
package kr.alvalix.touch.omn.manager;

import android.app.Activity;
import android.content.SharedPreferences;

import kr.alvalix.touch.omn.App;
import kr.alvalix.touch.omn.activity.MainActivity;

public class AppSettingManager {

    public static AppSettingManager mInstance = new AppSettingManager();

    /**
     * Set from outside and never cleared here, so it holds whatever the last setMainActivity call
     * stored, including null.
     */
    private MainActivity mainActivity;

    public static synchronized AppSettingManager getInstance() {

        if (mInstance == null) {
            mInstance = new AppSettingManager();
        }
        return mInstance;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    private static final String KEY_FIRST_RUN = "KEY_FIRST_RUN";
    private static final String KEY_AUTO_LOGIN = "KEY_AUTO_LOGIN";
    private static final String KEY_TEXT_SIZE = "KEY_TEXT_SIZE";
    private static final String KEY_SHOW_ALARM_POPUP = "KEY_SHOW_ALARM_POPUP";
    private static final String KEY_SHOW_IMAGE_POPUP = "KEY_SHOW_IMAGE_POPUP";
    private static final String KEY_SHOW_PERMISSION_POPUP = "KEY_SHOW_PERMISSION_POPUP";

    /**
     * Removing the keys rather than overwriting them makes isAutoLogin fall back to true and
     * getTextSize fall back to 0.
     */
    public void clearData() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(),
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(KEY_AUTO_LOGIN);
        editor.remove(KEY_TEXT_SIZE);
        editor.commit();
    }

    public void setFirstRun(boolean isFirstRun) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(),
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_FIRST_RUN, isFirstRun).commit();
    }

    public boolean isFirstRun() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(),
                Activity.MODE_PRIVATE);
        // Defaults to true, so a fresh install reads as a first run until setFirstRun(false) is
        // stored.
        return pref.getBoolean(KEY_FIRST_RUN, true);
    }

    public void setAutoLogin(boolean autoLogin) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(),
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_AUTO_LOGIN, autoLogin).commit();
    }

    public boolean isAutoLogin() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(),
                Activity.MODE_PRIVATE);
        // Defaults to true, so auto-login is on both before any choice is stored and after
        // clearData.
        return pref.getBoolean(KEY_AUTO_LOGIN, true);
    }

    public void setTextSize(int size) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(),
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_TEXT_SIZE, size).commit();
    }

    public int getTextSize() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(),
                Activity.MODE_PRIVATE);
        // Returns 0 when unset; callers must treat 0 as meaning that no size was chosen.
        return pref.getInt(KEY_TEXT_SIZE, 0);
    }


    /**
     * On the first call the key is absent, so false is read, true is written and false is
     * returned, letting the caller act once. On the second call, true is read and returned with no
     * write.
     */
    public boolean isProcessedInitialPushSetting() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE);
        boolean showAlarm = pref.getBoolean(KEY_SHOW_ALARM_POPUP, false);
        if (!showAlarm) {

        SharedPreferences.Editor editor = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE).edit();
            editor.putBoolean(KEY_SHOW_ALARM_POPUP, true);
            editor.commit();
        }
        return showAlarm;
    }

    /**
     * Uses the same read-then-mark pattern as isProcessedInitialPushSetting but on its own key, so
     * each switch trips independently of the other.
     */
    public boolean isShowPermissionPopup() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE);
        boolean showPermission = pref.getBoolean(KEY_SHOW_PERMISSION_POPUP, false);
        if (!showPermission) {

            SharedPreferences.Editor editor = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE).edit();
            editor.putBoolean(KEY_SHOW_PERMISSION_POPUP, true);
            editor.commit();
        }
        return showPermission;
    }

    public boolean getShowImagePopup() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE);
        // Unlike the two switches above, this flag changes only through setShowImagePopup and
        // defaults to false.
        return pref.getBoolean(KEY_SHOW_IMAGE_POPUP, false);
    }

    public void setShowImagePopup(boolean flag) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_SHOW_IMAGE_POPUP, flag);
        editor.commit();
    }
}

/*
 * Persists three alarm-related values in the app's private shared preferences file named after the
 * package: a login news alarm flag and two integer counters. Each getter reopens the preferences
 * and reads its key with a default. Each setter writes one key and commits synchronously, so the
 * value is on disk before the setter returns. One instance is created eagerly and handed out
 * through getInstance.
 */
package kr.alvalix.touch.omn.manager;

import android.app.Activity;
import android.content.SharedPreferences;

import kr.alvalix.touch.omn.App;

public class AlarmSettingManager {
    /**
     * Created when the class loads, so the null check in getInstance only matters if a caller sets
     * this public field to null.
     */
    public static AlarmSettingManager mInstance = new AlarmSettingManager();

    public static synchronized AlarmSettingManager getInstance() {

        if (mInstance == null) {
            mInstance = new AlarmSettingManager();
        }
        return mInstance;
    }

    private static final String KEY_LOGIN_ALARM_NEWS = "KEY_LOGIN_ALARM_NEWS";
    /**
     * The stored key keeps its misspelling, or values already stored become unreadable.
     */
    private static final String KEY_NOTIFICATION_COUNT = "KEY_NOTIFYCATION_COUNT";
    private static final String KEY_ALARM_COUNT = "KEY_ALARM_COUNT";

    public void setLoginNewsAlarmOn(boolean isOn) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(),
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_LOGIN_ALARM_NEWS, isOn);
        // commit blocks the calling thread until the write finishes and reports success as a
        // boolean, which is ignored here.
        editor.commit();
    }

    public boolean getLoginNewsAlarmOn() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(),
                Activity.MODE_PRIVATE);
        // Defaults to false, so the alarm reads as off until it is set once.
        return pref.getBoolean(KEY_LOGIN_ALARM_NEWS, false);
    }

    public int getNotificationCount() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(),
                Activity.MODE_PRIVATE);
        // Defaults to 1, not 0, when nothing has been stored yet.
        return pref.getInt(KEY_NOTIFICATION_COUNT, 1);
    }

    public void setNotificationCount(int count) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(),
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_NOTIFICATION_COUNT, count);
        editor.commit();
    }

    /**
     * 알람 번호.
     */
    public int getAlarmCount() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE);
        // Uses the same default of 1 as the notification count, so this reads as 0 only after 0
        // has been stored.
        return pref.getInt(KEY_ALARM_COUNT, 1);
    }

    public void setAlarmCount(int count) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_ALARM_COUNT, count);
        editor.commit();
    }
}

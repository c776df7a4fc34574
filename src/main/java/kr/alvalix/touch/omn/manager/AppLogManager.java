/*
 * Debug-only logging helpers: each method prints only while App reports debug mode, using a shared
 * tag and a prefix for each kind of message. Error messages go to Logcat at error level, and the
 * other two kinds go to standard output.
 */
package kr.alvalix.touch.omn.manager;

import android.util.Log;

import kr.alvalix.touch.omn.App;

public class AppLogManager {

    public static final String TAG = "XENIX LOG";
    
    public static void printLog(String message){
        if (App.getInstance().isDebugMode()) {
            System.out.println(TAG + " -                        APP LOG ------ " + message);
        }
    }

    public static void printErrorLog(String message){
    	if (App.getInstance().isDebugMode()) {
			Log.e(TAG, " -                        ERROR LOG ------ " + message);
    	}
    }

    public static void printRequestLog(String message){
    	if (App.getInstance().isDebugMode()) {
    		System.out.println(TAG + " -              >>>>>> " + message);
    	}
    }
}

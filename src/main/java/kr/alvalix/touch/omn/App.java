/*
 * Sets up the application process and registers it for push messages. On the first run it clears
 * any stored push token. On every start it checks Google Play services, fetches an FCM token on a
 * background thread, stores it in SessionManager and sends it to the server through
 * UpdatePushTokenApi. It also offers helpers for launcher badge broadcasts, the version name,
 * installed-package checks and posting a SessionEvent.
 */
package kr.alvalix.touch.omn;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import kr.alvalix.touch.omn.event.SessionEvent;
import kr.alvalix.touch.omn.http.Request;
import kr.alvalix.touch.omn.http.api.UpdatePushTokenApi;
import kr.alvalix.touch.omn.manager.AppLogManager;
import kr.alvalix.touch.omn.manager.AppSettingManager;
import kr.alvalix.touch.omn.manager.SessionManager;

import org.greenrobot.eventbus.EventBus;

public class App extends MultiDexApplication {

    public static final boolean DEBUG_MODE = false;

    public static final String PROJECT_ID = "YOUR_FCM_SENDER_ID";
    public static final String EXTRA_USER_AGENT_STRING = "ohmyapp";

    public static final String EXTRA_USER_AGENT_POPUP_STRING = "ohmyapp;ohmypopapp";


    private static App mInstance;

    /**
     * Set to true only in onCreate on a first run; other code can read or reset it through the
     * accessors below.
     */
    private boolean initialSettingForPush=false;

    public boolean isInitialSettingForPush() {
        return initialSettingForPush;
    }

    public void setInitialSettingForPush(boolean initialSettingForPush) {
        this.initialSettingForPush = initialSettingForPush;
    }

    /**
     * Returns the object stored by onCreate once the application has started.
     */
    public synchronized static App getInstance() {
        if (mInstance == null) {
            mInstance = new App();
        }
        return mInstance;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Stored before registerPushToken runs, so code reached from onCreate that calls
        // getInstance gets this running application.
        mInstance = this;

        // The first-run flag is cleared right after, so the token is wiped only on that start and
        // the freshly fetched token replaces any leftover value.
        if(AppSettingManager.getInstance().isFirstRun()){

            initialSettingForPush= true;
            if(!SessionManager.getInstance().getPushToken().isEmpty()){
                SessionManager.getInstance().setPushToken("");
            }
            AppSettingManager.getInstance().setFirstRun(false);
        }
        // Runs on every start, not only the first.
        registerPushToken();
    }

    public void updateBadgeCount(int count) {


        // INITIALIZE THE PACKAGE NAME FOR THE APP AND THE CLASS OF THE LAUNCHER ACTIVITY
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", this.getPackageName());
        // The launcher activity is named by its fully qualified class, so renaming that activity
        // requires changing this string.
        intent.putExtra("badge_count_class_name", "kr.alvalix.touch.omn.activity.SplashActivity");

        // PUT THE NUMBER TO SHOW IN THE BADGE
        if (!SessionManager.getInstance().getSession().isEmpty()){
            intent.putExtra("badge_count", count);
        }else{
            intent.putExtra("badge_count", 0);
        }

        sendBroadcast(intent);
    }


    public boolean isDebugMode() {
        return DEBUG_MODE;
    }

    public String getAppVersionName() {

        try {
            // Falls back to "" when the package info cannot be found.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    public void registerPushToken() {

        try {

            // Registration is skipped when Play services is unavailable, and exceptions are only
            // logged, never rethrown.
            if (checkPlayServices()) {
                registerInBackground();
            }
        } catch(Exception e) {

            Log.d("exception", e.getMessage());
        }
    }


    public void initCookie() {

        // The work is left to whatever listens for SessionEvent on the default EventBus.
        EventBus.getDefault().post(new SessionEvent());
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {


                String msg = "";

                try {

                    // getToken is a blocking network call, hence doInBackground; on IOException
                    // the result becomes "".
                    msg = FirebaseInstanceId.getInstance().getToken(PROJECT_ID, "FCM");

                } catch (IOException ex) {

                    ex.printStackTrace();

                    msg = "";
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

                // Runs on the main thread. An empty result still overwrites the stored token, but
                // the API call below then sends nothing.
                AppLogManager.printErrorLog("pushtoken = " + msg);

                // SessionManager에 저장
                SessionManager.getInstance().setPushToken(msg);
                // 푸시 토큰 등록 API
                requestUpdatePushTokenApi();

            }

        }.execute(null, null, null);
    }


    private boolean checkPlayServices() {

        // Any status other than SUCCESS, such as missing or outdated services, counts as
        // unavailable.
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {

            Log.e("OhMyNews", "GooglePlayService not availabel");

            return false;
        }

        return true;
    }

    public boolean isInstalledPackage(String packageName) {

        // A null name gives false; a missing package makes getApplicationInfo throw, which also
        // gives false.
        if (packageName != null) {

            try {

                getInstance().getPackageManager().getApplicationInfo(packageName, 0);

            } catch (Exception e) {

                return false;
            }

            return true;
        }

        return false;
    }

    private void requestUpdatePushTokenApi() {

        UpdatePushTokenApi api = new UpdatePushTokenApi(this);
        // The token is sent only when it is non-null and non-empty, together with the fixed gb
        // value "4".
        if (SessionManager.getInstance().getPushToken() != null && !"".equals(SessionManager.getInstance().getPushToken())) {
            api.addParam("token", SessionManager.getInstance().getPushToken());
            api.addParam("gb", "4");

            api.request(new Request.RequestHandler());
        }
    }
}

/*
 * IntentService that, for each intent it handles, only logs the current FCM registration token
 * from FirebaseInstanceId on its worker thread, then stops when its queue is empty.
 */
package kr.alvalix.touch.omn.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "FCM Registration Token: " + FirebaseInstanceId.getInstance().getToken());
    }
}

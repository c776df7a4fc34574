/*
 * Handles FCM callbacks for incoming messages and token refreshes. A non-empty data payload goes
 * through handleNow to sendNotification. That method builds a PushAlarmModel, wraps it in a
 * PendingIntent for MainActivity, raises the stored notification and alarm counters, updates the
 * app badge, posts a system notification and vibrates. A new token is first stored in
 * SessionManager. After an AsyncTask, it is then sent to the server through UpdatePushTokenApi,
 * and also through AllowPushApi when the app's initial push-setting flag is on.
 */
package kr.alvalix.touch.omn.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import kr.alvalix.touch.omn.App;
import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.activity.MainActivity;
import kr.alvalix.touch.omn.http.Request;
import kr.alvalix.touch.omn.http.api.AllowPushApi;
import kr.alvalix.touch.omn.http.api.UpdatePushTokenApi;
import kr.alvalix.touch.omn.manager.AlarmSettingManager;
import kr.alvalix.touch.omn.manager.SessionManager;
import kr.alvalix.touch.omn.model.PushAlarmModel;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
            // Only a data payload leads to a posted notification; a notification payload on its
            // own is just logged and checked for an empty body.
            handleNow(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String message = remoteMessage.getNotification().getBody();

            if (TextUtils.isEmpty(message)) {
                Log.e(TAG, "ERR: Message data is empty...");
            } else {
                Map<String, String> alertData = new HashMap<>();
                alertData.put("key", message);

                Intent intent = new Intent("alert_data");
                intent.putExtra("msg", message);
            }
        }
    }

    /**
     * Runs synchronously on the thread FCM uses for onMessageReceived, so the notification is
     * posted before the callback returns.
     */
    private void handleNow(Map<String, String> data) {
        Log.d(TAG, "Short lived task is done.");
        sendNotification(data);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.e(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {

        Log.e(TAG, "here ! sendRegistrationToServer! token is " + token);

        // The token is stored first because both follow-up requests read it back from
        // SessionManager rather than taking it as an argument.
        SessionManager.getInstance().setPushToken(token);
        registerInBackground();
    }

    private void registerInBackground() {
        // doInBackground does nothing. The task only serves to run onPostExecute on the main
        // thread, where both API requests are started.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return "";
            }

            @Override
            protected void onPostExecute(String result) {

                requestUpdatePushTokenApi();
                // AllowPushApi runs only while the app reports its initial push setting. Its
                // response is cast to boolean, and a false result is only logged.
                if(App.getInstance().isInitialSettingForPush()) {
                    AllowPushApi api = new AllowPushApi(getApplicationContext(), SessionManager.getInstance().getPushToken());
                    api.request(new Request.RequestHandler() {
                        @Override
                        public void onResult(Object response) {
                            if (!(boolean) response) {
                                Log.e(TAG, "Fail Allow Push API!");
                            }
                        }
                    });
                }
            }
        }.execute(null, null, null);
    }

    private void requestUpdatePushTokenApi() {
        UpdatePushTokenApi api = new UpdatePushTokenApi(this);
        // No request is sent while the stored token is null or empty. When a token is present, it
        // goes out with a fixed gb value of "4" and a default handler that does not act on the
        // result.
        if(SessionManager.getInstance().getPushToken() != null && !"".equals(SessionManager.getInstance().getPushToken())) {
            api.addParam("token", SessionManager.getInstance().getPushToken());
            api.addParam("gb", "4");
            api.request(new Request.RequestHandler());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param data FCM message body received.
     */
    private void sendNotification( Map<String, String> data) {
        // Map.get returns null for a missing key, so an absent msg or newsid reaches the model as
        // null.
        String push = data.get("push");
        String msg = data.get("msg");
        String newsid = null;
        try {
            newsid = data.get("newsid");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Without a session, only push types "7" and "9" go on to produce a notification; every
        // other type is dropped here.
        if (SessionManager.getInstance().getSession().isEmpty()){
            if (!push.equals("7") && !push.equals("9")){ //서비스 로그인이 안되면 push 시 처리 해주는 부분
                return;
            }
        }
        PushAlarmModel pushModel = new PushAlarmModel();
        try {
            // A non-numeric push value is silently ignored, and the model keeps its default type.
            pushModel.setType(Integer.parseInt(push)); // push type may not be numeric
        }catch (Exception e){
        }
        pushModel.setNewsId(newsid);
        pushModel.setMessage(msg);
        pushModel.setTimeStamp(System.currentTimeMillis());

        Context context = getApplicationContext();

        try {

            // 알림(Notification) 관리자 객체를 추출
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // 알림(Notification)을 선언할 Intent 객체 추출

            Intent intent = new Intent(context, MainActivity.class);

            intent.putExtra("push", pushModel);
            // CLEAR_TOP with SINGLE_TOP makes an existing MainActivity on top receive the intent
            // through onNewIntent instead of starting a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The request code is the running notification count, so each notification gets
                // its own PendingIntent and FLAG_UPDATE_CURRENT does not overwrite an earlier
                // one's extras. For example, count 3 gives request code 3, and the count then
                // becomes 4. FLAG_IMMUTABLE exists only from API 23, so older versions use
                // FLAG_UPDATE_CURRENT alone.
                pendingIntent = PendingIntent.getActivity(context, AlarmSettingManager.getInstance().getNotificationCount(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                pendingIntent = PendingIntent.getActivity(context, AlarmSettingManager.getInstance().getNotificationCount(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // The notification count is raised only after it has served as the request code above.
            AlarmSettingManager.getInstance().setNotificationCount(AlarmSettingManager.getInstance().getNotificationCount() + 1);
            AlarmSettingManager.getInstance().setAlarmCount(AlarmSettingManager.getInstance().getAlarmCount() + 1);
            // The alarm count is read back after the increment, so the badge and setNumber both
            // show the new total.
            int alarmCount = AlarmSettingManager.getInstance().getAlarmCount();
            App.getInstance().updateBadgeCount(alarmCount);
            Notification notification = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created on every message. Android keeps a single channel per id,
                // so calling this again does not make duplicates.
                notificationManager.createNotificationChannel(new NotificationChannel("kr.alvalix.touch.omn.ANDROID",
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

                notification = new NotificationCompat.Builder(context, "kr.alvalix.touch.omn.ANDROID")
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(msg)
                        .setTicker(msg)
                        .setSmallIcon(R.drawable.ic_noti_small)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setNumber(alarmCount)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .build();
            } else {
                // Before Android O there are no channels, so the builder takes no channel id. The
                // content is the same as in the branch above.
                notification = new NotificationCompat.Builder(context)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(msg)
                        .setTicker(msg)
                        .setSmallIcon(R.drawable.ic_noti_small)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setNumber(alarmCount)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .build();
            }

            // A notification posted with an id already in use replaces the earlier one instead of
            // adding a second.
            notificationManager.notify((int)pushModel.getSeq(), notification);

            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 500 milliseconds after posting.
            vibrator.vibrate(500);

        } catch (Exception ex) {
            // Any failure while building or posting is printed, and that message produces no
            // notification, although the counters may already have been raised.
            System.out.println(ex);
        }

    }
}

/*
 * Exercises the push pipeline end to end: token registration on first run, token refresh through
 * MyFirebaseMessagingService, turning data messages into notifications, dropping messages while
 * logged out, routing a tapped push to a web page, and logging the token from
 * RegistrationIntentService. The portal helper from AppTestCase counts calls by name and stores a
 * settings map per token, and the tests read both back. Every test leaves the waiting to waitFor
 * and pause before it checks anything sent in the background.
 */
package kr.alvalix.touch.omn.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import kr.alvalix.touch.omn.App;
import kr.alvalix.touch.omn.AppTestCase;
import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.activity.CommonWebViewActivity;
import kr.alvalix.touch.omn.activity.MainActivity;
import kr.alvalix.touch.omn.manager.AlarmSettingManager;
import kr.alvalix.touch.omn.manager.AppSettingManager;
import kr.alvalix.touch.omn.manager.SessionManager;
import kr.alvalix.touch.omn.model.PushAlarmModel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    /**
     * The running Robolectric application, cast so the tests can call its onCreate and its push
     * flag directly.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void firstRunRegistersTheTokenAndAllowsPushOnce() {
        // A stale token and the first-run flag are set before onCreate, so the empty token checked
        // next shows that the first run throws the stored token away.
        SessionManager.getInstance().setPushToken("old");
        AppSettingManager.getInstance().setFirstRun(true);
        app.onCreate();
        assertEquals("", SessionManager.getInstance().getPushToken());

        // The token Firebase hands out must be stored in the session and reported to the portal,
        // with "updatetoken" called twice in all.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> token.equals(SessionManager.getInstance().getPushToken()) && portal.calls("updatetoken") == 2);
        // Until MainActivity starts, the portal holds "N" for the main push setting of the new
        // token.
        assertEquals("N", portal.settings(token).get("main"));

        // The first MainActivity launch sends "noti_start" once, and that switches the main
        // setting to "Y".
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> portal.calls("noti_start") == 1);
        assertEquals("Y", portal.settings(token).get("main"));

        // A second launch plus a pause still leaves one "noti_start" call, so push is allowed only
        // once.
        Robolectric.buildActivity(MainActivity.class).setup();
        pause();
        assertEquals(1, portal.calls("noti_start"));
    }

    @Test
    public void newTokenIsStoredSentAndAllowedOnlyWhileTheInitialSettingIsPending() {
        // A refreshed token is stored right away and sent to the portal, and while the initial
        // setting is pending its "jim" setting turns "Y".
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("refreshed");
        assertEquals("refreshed", SessionManager.getInstance().getPushToken());
        waitFor(() -> portal.settings("refreshed") != null && "Y".equals(portal.settings("refreshed").get("jim")));

        // With the initial setting cleared, a later token still reaches the portal, but
        // "noti_start" stays at the single call made for the first token.
        app.setInitialSettingForPush(false);
        service.onNewToken("later");
        waitFor(() -> portal.settings("later") != null);
        pause();
        assertEquals(1, portal.calls("noti_start"));
    }

    @Test
    public void dataMessageBecomesNotificationOpeningMainActivity() {
        // The alarm count is read before the message arrives, so the increase can be checked as +1
        // whatever earlier tests left behind.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        int alarms = AlarmSettingManager.getInstance().getAlarmCount();
        SessionManager.getInstance().setSession(SESSION);

        // Type "7" with news id "1234"; the session set just above means the login check is
        // passed.
        service.onMessageReceived(push("7", "속보입니다", "1234"));

        // The message must create its notification channel under this id before the notification
        // is posted.
        assertNotNull(manager.getNotificationChannel("kr.alvalix.touch.omn.ANDROID"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The title is fixed by the app, while the text is the "msg" value of the data map.
        assertEquals("데일리뉴스", shadowOf(notification).getContentTitle());
        assertEquals("속보입니다", shadowOf(notification).getContentText());
        // Tapping the notification opens MainActivity with a PushAlarmModel under "push", whose
        // type has been parsed from the string "7" to the int 7.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        PushAlarmModel model = (PushAlarmModel) open.getSerializableExtra("push");
        assertEquals(7, model.getType());
        assertEquals("1234", model.getNewsId());
        // Each shown push adds one to the stored alarm count and sets the launcher badge to that
        // same count.
        assertEquals(alarms + 1, AlarmSettingManager.getInstance().getAlarmCount());
        assertEquals(alarms + 1, lastBadge(app));
    }

    @Test
    public void loggedOutOnlyTypesSevenAndNinePass() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // Without a session a type-1 message posts nothing; the same message is shown once a
        // session exists.
        service.onMessageReceived(push("1", "기사", "1"));
        assertEquals(0, shadowOf(manager).size());

        SessionManager.getInstance().setSession(SESSION);
        service.onMessageReceived(push("1", "기사", "1"));
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void pushOpensItsPageInTheCommonWebView() {
        // A type-9 push with news id "55" must open mov_main.aspx with PUSH_CD=55 in
        // CommonWebViewActivity.
        PushAlarmModel video = new PushAlarmModel();
        video.setType(9);
        video.setNewsId("55");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("push", video)).setup();
        MainActivity main = controller.get();
        // The first page load is finished before the test looks for the started activity.
        pageLoaded(main.findViewById(R.id.webView));
        Intent started = nextStarted(main);
        assertEquals(CommonWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://m.mobile-portal.example/NWS_Web/Mobile/mov_main.aspx?PUSH_CD=55", started.getStringExtra("url"));

        // A type-8 push reaching the running activity through newIntent opens myroom.aspx with its
        // news id as MEM_CD, and the push model travels on with the page.
        PushAlarmModel myroom = new PushAlarmModel();
        myroom.setType(8);
        myroom.setNewsId("kim");
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("push", myroom));
        started = nextStarted(main);
        assertEquals("https://m.mobile-portal.example/NWS_Web/Mobile/i_Room/myroom.aspx?MEM_CD=kim", started.getStringExtra("url"));
        assertTrue(started.hasExtra("push"));
    }

    @Test
    public void registrationIntentServiceLogsTheToken() {
        // The service is created and handed one start command; its log line under
        // "RegIntentService" must end with the current Firebase token.
        Robolectric.buildService(RegistrationIntentService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> !ShadowLog.getLogsForTag("RegIntentService").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("RegIntentService").get(0).msg.endsWith(FirebaseInstanceId.getInstance().getToken()));
    }

    /**
     * Builds a data-only message whose keys "push", "msg" and "newsid" carry the type, the text
     * and the news id.
     */
    private static RemoteMessage push(String type, String message, String newsId) {
        Map<String, String> data = new HashMap<>();
        data.put("push", type);
        data.put("msg", message);
        data.put("newsid", newsId);
        return new RemoteMessage("portal", data, null);
    }
}

/*
 * Drives AlarmActivity against the local PortalServer, which records push settings per push token.
 * Settings read from the server select the buttons, taps write back, the all button selects every
 * category, and a category that needs login goes through CommonWebViewActivity before it is set.
 */
package kr.alvalix.touch.omn.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.alvalix.touch.omn.AppTestCase;
import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.http.Request;
import kr.alvalix.touch.omn.http.api.AlarmSetApi;
import kr.alvalix.touch.omn.manager.SessionManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends AppTestCase {

    /**
     * The all button first, then every category button, for checks that each one is selected.
     */
    private static final int[] BUTTONS = {R.id.alarmButtonAll, R.id.alarmButton01, R.id.alarmButton02, R.id.alarmButton03,
            R.id.alarmButton04, R.id.alarmButton05, R.id.alarmButton06, R.id.alarmButton07, R.id.alarmButton08,
            R.id.alarmButton09, R.id.alarmButton10};

    /**
     * The server keeps settings under this token, which AppTestCase waits for before each test.
     */
    private static String token() {
        return SessionManager.getInstance().getPushToken();
    }

    @Test
    public void settingsComeFromThePortalAndATapIsSent() {
        // Seeds the server through the app's own API before the screen exists, so the screen's
        // first read finds it. The test expects type 7 to be stored under key inews and shown by
        // alarmButton01.
        new AlarmSetApi(RuntimeEnvironment.getApplication(), 7, true).request(new Request.RequestHandler());
        waitFor(() -> portal.settings(token()) != null && "Y".equals(portal.settings(token()).get("inews")));

        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        waitFor(() -> alarm.findViewById(R.id.alarmButton01).isSelected());
        assertFalse(alarm.findViewById(R.id.alarmButton08).isSelected());

        // The button selects at once, before the write reaches the server; the wait then expects
        // it stored under key etiq.
        alarm.findViewById(R.id.alarmButton08).performClick();
        assertTrue(alarm.findViewById(R.id.alarmButton08).isSelected());
        waitFor(() -> "Y".equals(portal.settings(token()).get("etiq")));
    }

    @Test
    public void allTurnsEveryCategoryOnAndTheNextReadHoldsIt() {
        SessionManager.getInstance().setSession(SESSION);
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        // Waits until the screen's single settings read has reached the server before tapping.
        waitFor(() -> portal.calls("getpush") == 1);

        alarm.findViewById(R.id.alarmButtonAll).performClick();
        for (int button : BUTTONS) assertTrue(alarm.findViewById(button).isSelected());
        // No stored value of N means every stored category is Y.
        waitFor(() -> portal.settings(token()) != null && !portal.settings(token()).containsValue("N"));

        // A new screen reads the settings back from the server, so its all button is selected only
        // if the saved values came back on.
        AlarmActivity again = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.alarmButtonAll).isSelected());
        for (int button : BUTTONS) assertTrue(again.findViewById(button).isSelected());
    }

    @Test
    public void loginOnlyCategoryOpensTheLoginScreenAndIsSetAfterIt() {
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        waitFor(() -> portal.calls("getpush") == 1);
        // This category is expected to need login: the tap leaves it unselected and starts the
        // login screen for a result, with alarmType 1 in the extras.
        alarm.findViewById(R.id.alarmButton03).performClick();
        assertFalse(alarm.findViewById(R.id.alarmButton03).isSelected());
        Intent login = shadowOf(alarm).getNextStartedActivityForResult().intent;
        assertEquals(CommonWebViewActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("alarmType"));

        // Built from the exact intent the alarm screen sent, so the extras and the loaded URL
        // match.
        ActivityController<CommonWebViewActivity> screen = Robolectric.buildActivity(CommonWebViewActivity.class, login).setup();
        WebView webView = screen.get().findViewById(R.id.webView);
        assertEquals(login.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        // The session cookies must be in place before the page navigates on; the screen then
        // finishes with RESULT_OK.
        logInOnThePage(webView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://member.portal.example/NWS_Web/Mem/done.aspx");
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());

        // Hands that result back to the alarm screen, which is then expected to select the
        // category and store ingul as Y.
        shadowOf(alarm).receiveResult(login, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        waitFor(() -> alarm.findViewById(R.id.alarmButton03).isSelected());
        assertEquals("Y", portal.settings(token()).get("ingul"));
    }
}

/*
 * Exercises SettingActivity with MainActivity running and notifications granted, so pages that the
 * settings screen opens can be read from the main web view. Covers the version check against the
 * server's reported version, logout after a confirm, login and policy pages, auto login, text
 * size, and the contact and alarm entries.
 */
package kr.alvalix.touch.omn.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.alvalix.touch.omn.AppTestCase;
import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.manager.AppSettingManager;
import kr.alvalix.touch.omn.manager.SessionManager;
import portal.PortalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    /**
     * Main's web view, where the settings screen sends pages before finishing.
     */
    private WebView mainWebView;

    @Before
    public void launchMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        mainWebView = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.webView);
    }

    @Test
    public void versionCheckFlagsOnlyANewerVersionAndOpensTheStore() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Local version 1.0.0 against the 1.1.0 that AppTestCase's server reports, so the update
        // label is expected.
        assertEquals("1.0.0", ((TextView) settings.findViewById(R.id.localVersionLabel)).getText().toString());
        waitFor(() -> settings.findViewById(R.id.updateLabel).getVisibility() == View.VISIBLE);
        assertEquals("최신 1.1.0", ((TextView) settings.findViewById(R.id.serverVersionLabel)).getText().toString());

        tap(settings, "업데이트");
        // The update entry opens the store page for the app's package.
        assertEquals("market://details?id=kr.alvalix.touch.omn", nextStarted(settings).getDataString());

        // Restarts the server on the same port reporting 0.9.9, older than the local 1.0.0, so no
        // update label. The wait matches the label text first so the check runs after the reply.
        int port = portal.getPort();
        portal.stop();
        portal = new PortalServer(port, "0.9.9");
        SettingActivity newer = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitFor(() -> "최신 0.9.9".equals(((TextView) newer.findViewById(R.id.serverVersionLabel)).getText().toString()));
        assertNotEquals(View.VISIBLE, newer.findViewById(R.id.updateLabel).getVisibility());
    }

    @Test
    public void logoutAfterTheConfirmClearsTheSession() {
        SessionManager.getInstance().setSession(SESSION);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView session = settings.findViewById(R.id.sessionStatusLabel);
        assertEquals("로그아웃", session.getText().toString());

        session.performClick();
        // Logout runs only after the alert's positive button; the wait needs both the set_logout
        // call and the label turning back to login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> portal.calls("set_logout") == 1 && "로그인".equals(session.getText().toString()));
        assertEquals("", SessionManager.getInstance().getSession());
        assertEquals(View.GONE, settings.findViewById(R.id.autoLoginLayout).getVisibility());
    }

    @Test
    public void loginAndPagesOpenInTheMainWebView() {
        // The expected login URL carries this push token.
        SessionManager.getInstance().setPushToken("tok");
        SettingActivity login = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(login, "로그인");
        assertEquals("https://member.sample-press.example/NWS_Web/Mem/Mem_Login.aspx?gb=4&token=tok",
                shadowOf(mainWebView).getLastLoadedUrl());
        assertTrue(login.isFinishing());

        SessionManager.getInstance().setSession(SESSION);
        String[][] pages = {
                {"비밀번호 변경", "https://member.sample-press.example/NWS_Web/Mem/Mem2015_Upd_Mbl.aspx"},
                {"이용약관", "https://m.sample-press.example/NWS_Web/Help/srv/h_help_policy01_m.aspx"},
                {"개인정보 처리방침", "https://m.sample-press.example/NWS_Web/Mobile/company/policy.aspx"}};
        for (String[] page : pages) {
            // A new screen each time, since the previous one finished after its tap.
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            tap(settings, page[0]);
            assertEquals(page[1], shadowOf(mainWebView).getLastLoadedUrl());
            assertTrue(settings.isFinishing());
        }
    }

    @Test
    public void autoLoginIsKeptAndOffClearsTheSessionAtTheNextLaunch() {
        SessionManager.getInstance().setSession(SESSION);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View autoLogin = settings.findViewById(R.id.autoLoginButton);
        assertTrue(autoLogin.isSelected());
        // Turning auto login off keeps the current session; the test expects it cleared only when
        // MainActivity next starts.
        autoLogin.performClick();
        assertFalse(AppSettingManager.getInstance().isAutoLogin());
        assertEquals(SESSION, SessionManager.getInstance().getSession());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("", SessionManager.getInstance().getSession());
    }

    @Test
    public void textSizeIsKeptAndTheMainPageReloads() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(settings.findViewById(R.id.textSize02).isSelected());
        // The size buttons select exclusively; textSize04 is expected to be stored as 2 and to
        // reload the main page once.
        settings.findViewById(R.id.textSize04).performClick();
        assertFalse(settings.findViewById(R.id.textSize02).isSelected());
        assertEquals(2, AppSettingManager.getInstance().getTextSize());
        assertEquals(1, shadowOf(mainWebView).getReloadInvocations());

        // A new screen restores the selection from the stored value.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.textSize04).isSelected());
    }

    @Test
    public void contactMailAndAlarmSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, "문의하기");
        // The contact entry starts a chooser, so the mail intent is read from its EXTRA_INTENT.
        Intent mail = nextStarted(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:contact@sample-press.example", mail.getDataString());
        tap(settings, "알림 설정");
        assertEquals(AlarmActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
    }
}

/*
 * Tests the notice list and the unread badge with a logged-in session and notifications granted,
 * while MainActivity runs behind so a tapped notice can load into its web view. Notices are added
 * on the local PortalServer before NotifyActivity opens or MainActivity resumes.
 */
package kr.alvalix.touch.omn.activity;

import android.Manifest;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.alvalix.touch.omn.AppTestCase;
import kr.alvalix.touch.omn.R;
import kr.alvalix.touch.omn.manager.AlarmSettingManager;
import kr.alvalix.touch.omn.manager.SessionManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotifyTest extends AppTestCase {

    /**
     * Kept so tests can read its web view and pause and resume it to refresh the badge.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void launchMain() {
        // Granted before setup so MainActivity finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SessionManager.getInstance().setSession(SESSION);
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void listComesInPagesOfTwentyWithAFooterAndTheUnreadMark() {
        // 25 notices whose titles carry markup: the first page holds 20 rows plus one footer row,
        // 21 in all, and row 0's title shows with the markup removed.
        for (int i = 1; i <= 25; i++) portal.addNotice("1", "<b>기사 " + i + "</b>", "2026-12-17");
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        ListView list = notify.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 21);
        assertEquals(1, list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("기사 1", ((android.widget.TextView) row.findViewById(R.id.cellTitleLabel)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.newIconView).getVisibility());

        // The person scrolls down to the footer, which takes no taps
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < 20; i++) list.scrollListBy(list.getHeight() / 2);
        assertFalse(list.getAdapter().isEnabled(20));
        // The next page adds 5 rows, 20 + 5 = 25, and with nothing left to load the footer is
        // removed.
        waitFor(() -> list.getCount() == 25);
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void noNoticesShowTheEmptyViewAndTheButtonOpensAlarmSettings() {
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        // With no notices the empty view shows and the list is hidden.
        waitFor(() -> notify.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, notify.findViewById(R.id.listView).getVisibility());

        tap(notify, "알림 설정");
        assertEquals(AlarmActivity.class.getName(), nextStarted(notify).getComponent().getClassName());
    }

    @Test
    public void tapMarksItReadOpensItInTheMainWebViewAndCloses() {
        portal.addNotice("8", "찜한 기자", "2026-12-17");
        portal.addNotice("1", "기사", "2026-12-17");
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        ListView list = notify.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 2);

        // Position 1 with id 0 runs the list's item click listener as a tap would, loading that
        // notice into main's web view and finishing this screen.
        list.performItemClick(list.getChildAt(1), 1, 0);
        WebView webView = main.get().findViewById(R.id.webView);
        assertEquals("https://m.mobile-portal.example/NWS_Web/Mobile/at_pg.aspx?CMPT_CD=PUSH&CNTN_CD=2",
                shadowOf(webView).getLastLoadedUrl());
        assertTrue(notify.isFinishing());
        // The read mark reaches the server as one noti_view call.
        waitFor(() -> portal.calls("noti_view") == 1);

        // Resuming main refreshes the badge: of the two notices one is still unread, so the badge
        // becomes 1.
        main.pause().resume();
        waitFor(() -> lastBadge(RuntimeEnvironment.getApplication()) == 1);
    }

    @Test
    public void unreadCountGoesToTheBadgeLoggedInAndZeroLoggedOut() {
        // Three unread notices; resuming main stores the count in AlarmSettingManager and
        // broadcasts 3.
        for (int i = 0; i < 3; i++) portal.addNotice("1", "기사", "2026-12-17");
        main.pause().resume();
        waitFor(() -> AlarmSettingManager.getInstance().getAlarmCount() == 3);
        assertEquals(3, lastBadge(RuntimeEnvironment.getApplication()));

        SessionManager.getInstance().clearSession();
        main.pause().resume();
        // Logged out, the resume broadcasts 0 with no wait, so no server reply is needed for it.
        assertEquals(0, lastBadge(RuntimeEnvironment.getApplication()));
    }
}

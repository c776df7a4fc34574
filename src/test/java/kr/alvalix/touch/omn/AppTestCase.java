package kr.alvalix.touch.omn;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh portal stand-in on the port that api.base.url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected PortalServer portal;

    @Before
    public void startPortal() throws IOException {
        portal = new PortalServer(URI.create(System.getProperty("api.base.url")).getPort(), "1.1.0");
    }

    @After
    public void stopPortal() throws Exception {
        portal.stop();
        // EventBus keeps the activities of earlier tests registered; each test starts with a new one.
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

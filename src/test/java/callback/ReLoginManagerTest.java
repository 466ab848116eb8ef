package callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The deferred re-login of ConfigHandler: after a loss of network (disconnect detail 4174) a login
 * status "connecting" does not log in at once but from a timer whose delay grows by five minutes
 * per run, at most one run pending.
 */
@RunWith(RobolectricTestRunner.class)
public class ReLoginManagerTest {
    private static final long NETWORK_NONE = 4174L;

    private static final long FIVE_MINUTES = 5 * 60 * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();

    private ReLoginManager manager;

    @Before
    public void setUp() {
        ReLoginManager.instance = null;
        manager = ReLoginManager.getInstance();
    }

    @Test
    public void reLoginRunsAtOnceUnlessConnectingAfterNetworkLoss() {
        AtomicInteger runs = new AtomicInteger();
        manager.reLogin(context, 3, runs::incrementAndGet);
        manager.onStatusChanged(2, 403);
        manager.reLogin(context, 3, runs::incrementAndGet);
        manager.onStatusChanged(2, NETWORK_NONE);
        manager.reLogin(context, 0, runs::incrementAndGet);
        assertEquals(3, runs.get());
        assertFalse(manager.scheduled);
    }

    @Test
    public void deferredRunsBackOffByFiveMinutesAndDropCallsMeanwhile() throws Exception {
        manager.onStatusChanged(2, NETWORK_NONE);
        CountDownLatch firstRun = new CountDownLatch(1);
        AtomicInteger runs = new AtomicInteger();
        // The first deferred run is due at once, on the timer's thread.
        manager.reLogin(context, 3, () -> {
            runs.incrementAndGet();
            firstRun.countDown();
        });
        assertTrue(firstRun.await(10, TimeUnit.SECONDS));
        // The timer task goes on after the run: it lengthens the delay and frees the slot.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (manager.scheduled && System.nanoTime() < deadline) {
            Thread.sleep(1);
        }
        assertEquals(FIVE_MINUTES, manager.retryDelay);

        // The next one waits five minutes; calls meanwhile are dropped, not queued.
        manager.reLogin(context, 3, runs::incrementAndGet);
        assertTrue(manager.scheduled);
        manager.reLogin(context, 3, runs::incrementAndGet);
        assertEquals(1, runs.get());

        // Registered again after a network loss: the pending run is dropped, the backoff kept.
        manager.onStatusChanged(1, 0);
        assertFalse(manager.scheduled);
        assertEquals(FIVE_MINUTES, manager.retryDelay);

        // Registered after any other disconnect: back to an immediate first retry.
        manager.onStatusChanged(2, 403);
        manager.onStatusChanged(1, 0);
        assertEquals(0, manager.retryDelay);
        assertEquals(1, runs.get());
    }
}

/*
 * Checks that an engine thread cancelled before it starts reports nothing to its listener. Every
 * listener callback increments one shared counter. The thread is cancelled, started and joined.
 * The main looper is then drained for a while before the count must still be zero.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The save service's engine thread (HwVideoServiceHandler): a cancel that comes before the thread has run. */
@RunWith(RobolectricTestRunner.class)
public class VideoLoadThreadTest {

    @Test
    public void aSaveCancelledBeforeItsThreadRunsStartsNoSaveTask() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One counter for all three callbacks, so any report at all, size, finish or error, fails
        // the test.
        AtomicInteger reports = new AtomicInteger();
        VideoLoadThread engine = new VideoLoadThread(context);
        engine.setListener(new RenderListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                reports.incrementAndGet();
            }

            @Override
            public void onFinished() {
                reports.incrementAndGet();
            }

            @Override
            public void onError(int errorCode) {
                reports.incrementAndGet();
            }
        });

        // The cancel comes before start, which is the case under test.
        engine.cancelLoad();
        engine.start();
        // join only waits for the engine thread itself; reports posted to the main looper are
        // drained below.
        engine.join();
        // Up to 40 rounds of idling the main looper and sleeping 50 ms, about two seconds, give
        // callbacks posted to the main thread time to arrive; the loop ends early only if one
        // does.
        for (int i = 0; i < 40 && reports.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(0, reports.get());
    }
}

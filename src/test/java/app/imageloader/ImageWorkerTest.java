/*
 * Checks that loading an image that is not in memory ends in exactly one onLoadCompleted call. The
 * worker subclass keys each item by its string form and runs tasks on the calling thread. It makes
 * a 4 by 4 bitmap for any data, so the main looper is the only thing left to drain before the
 * count is read.
 */
package app.imageloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageWorkerTest {

    @Test
    public void anImageNotInMemoryTellsTheListenerItCompleted() {
        Context context = RuntimeEnvironment.getApplication();
        ImageWorker worker = new ImageWorker(context) {
            @Override
            protected String keyFor(Object data) {
                // The key is the data's string form, so the unique string passed below is also a
                // unique key.
                return String.valueOf(data);
            }

            @Override
            protected Executor getExecutor() {
                // Runnable::run executes each background task immediately on the test thread.
                return Runnable::run;
            }

            @Override
            protected Bitmap processBitmap(Object data, int w, int h, LoadListener listener) {
                // Every request decodes to a new 4 by 4 bitmap, whatever the data or requested
                // size.
                return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            }
        };
        // A one-element array lets the anonymous listener change the count.
        int[] completed = new int[1];
        ImageWorker.LoadListener listener = new ImageWorker.LoadListener() {
            @Override
            public void onLoadStarted(Object data, ImageView imageView) {
            }

            @Override
            public void onLoadCompleted(Object data, ImageView imageView, BitmapDrawable drawable) {
                completed[0]++;
            }

            @Override
            public void onLoadFromCache(Object data, ImageView imageView, BitmapDrawable drawable) {
            }
        };

        // The nanoTime suffix gives a key that no earlier load can have placed in the memory
        // cache.
        worker.loadImageWithListener("not-cached-" + System.nanoTime(), new ImageView(context), 4, 4, listener);
        // Completion may be posted to the main thread, so the looper is idled before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one completion: none would mean the result never arrived, two would mean it was
        // reported twice.
        assertEquals(1, completed[0]);
    }
}

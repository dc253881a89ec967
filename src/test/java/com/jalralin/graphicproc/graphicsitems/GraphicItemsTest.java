/*
 * Checks that a mask shape keeps its bounds through a Gson round trip, and that the media checker
 * calls its callback in a fixed order. The second test swaps RxJava's io scheduler for the
 * trampoline so the check runs on the calling thread. The @After hook puts the default schedulers
 * back.
 */
package com.jalralin.graphicproc.graphicsitems;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;

import com.google.gson.Gson;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GraphicItemsTest {

    @After
    public void resetSchedulers() {
        // Undoes the io scheduler override, so later tests get real io threads again.
        RxJavaPlugins.reset();
    }

    @Test
    public void aShapeRestoredFromJsonHasTheBoundsItWasSavedWith() {
        List<PointF> square = Arrays.asList(new PointF(0f, 0f), new PointF(50f, 0f), new PointF(50f, 50f), new PointF(0f, 50f));
        // A 50 by 50 square inside a 200 by 100 area, with both of the last two arguments 0.
        MaskShape shape = new MaskShape(square, 200f, 100f, 0f, 0f);
        Gson gson = new Gson();

        // Bounds are compared after serialising and parsing. Any bounds the constructor derived
        // must therefore survive through fields Gson writes, or be rebuilt on read.
        MaskShape restored = gson.fromJson(gson.toJson(shape), MaskShape.class);

        assertEquals(shape.getShapeBounds(), restored.getShapeBounds());
    }

    @Test
    public void theMediaCheckReportsCompletionAfterItsResult() {
        // The trampoline runs io work at once on the current thread, which makes the callback
        // order deterministic.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Context context = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();

        ItemMediaChecker.getInstance(context).checkMediaAsync(null, new ItemMediaChecker.MediaCheckCallback() {
            @Override public void onStart() { calls.add("start"); }
            @Override public void onComplete() { calls.add("complete"); }
            @Override public void onProgress(boolean inProgress) { calls.add("progress " + inProgress); }
            @Override public void onResult(boolean result) { calls.add("result " + result); }
        });
        // Idling the main looper delivers any callbacks posted to the main thread after the io
        // work.
        shadowOf(Looper.getMainLooper()).idle();

        // Expected order: start, progress on, the result, then complete. A null argument still
        // yields result true.
        assertEquals(Arrays.asList("start", "progress true", "result true", "complete"), calls);
    }
}

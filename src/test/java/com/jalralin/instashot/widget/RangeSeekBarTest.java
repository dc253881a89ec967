/*
 * Checks that RangeSeekBar reports, when its right thumb is released, the same progress it stores.
 * The bar is laid out 1000 px wide. The thumb is pressed at the right end of its track, moved to x
 * 600 and let go.
 */
package com.jalralin.instashot.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The trim bar's right thumb dragged and let go.
 */
@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

    @Test
    public void releasedRightThumbReportsItsOwnProgress() {
        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        bar.setControlWidth(1000);
        float[] stopped = new float[2];
        bar.setOnSeekBarChangeListener(new RangeSeekBar.OnSeekBarChangeListener() {
            @Override public void onLeftProgressChanged(RangeSeekBar b, float value) { }
            @Override public void onRightProgressChanged(RangeSeekBar b, float value) { }
            @Override public void onCursorProgressChanged(RangeSeekBar b, float value) { }
            @Override public void onPressedChanged(RangeSeekBar b, boolean isThumb) { }
            @Override public void onTouchStopped(RangeSeekBar b, float value, int which) {
                stopped[0] = value;
                stopped[1] = which;
            }
        });

        // The track's right end sits thumbPadding in from the bar's edge, so pressing there grabs
        // the right thumb.
        float end = 1000 - bar.thumbPadding;
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, end, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 600, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 600, 50, 0));

        // onTouchStopped reports 1 for the right thumb, kept here as a float in the shared array.
        assertEquals(1, (int) stopped[1]);
        assertEquals(bar.getRightProgress(), stopped[0], 0f);
        // Progress is the touch's offset along the padded track, (600 - p) / (1000 - 2p) for a
        // padding of p. A padding of 50 would give 550 / 900, about 0.611.
        assertEquals((600f - bar.thumbPadding) / (1000 - 2 * bar.thumbPadding), stopped[0], 0.001f);
    }
}

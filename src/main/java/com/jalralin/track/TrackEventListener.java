/*
 * Callbacks through which track views report touches, flings, long presses, scaling, selection,
 * item drops and swaps, layout changes, resize, seek and trim drags, slider changes, time changes
 * and visibility to their owner. Every method except onItemSwapped passes the originating View
 * first, so one listener can serve several track views. onItemSwapped and onSelectionChanged carry
 * an ended flag, and the touch callbacks pass the raw MotionEvent together with an int code.
 */
package com.jalralin.track;

import android.view.MotionEvent;
import android.view.View;

import com.jalralin.graphics.entity.ClipItem;

import java.util.List;

import slider.ScrollInfo;

public interface TrackEventListener {

    void onActionDown(View view);

    void onActionUp(View view);

    void onFlingStart(View rv, float velocityX);

    void onIndexTimeChanged(View view, int index, long time);

    void onItemClick(View v);

    void onItemsDropped(View view, List<ClipItem> items, long dx);

    void onItemSwapped(ClipItem item1, ClipItem item2, int offset, boolean ended);

    void onLayoutChanged(View v, ClipItem item, int left, int top, int right, int bottom);

    void onLongPress(View v, int index);

    void onScaleChanged(View view, float factor);

    void onResizeDrag(View v, float beforeDuration, float afterDuration,
                      int trimExFrameCount, boolean dragBeforeLine);

    void onSelectionChanged(View v, int currentIndex, boolean ended);

    void onSeekDrag(View v, float beforeDuration, float afterDuration, int exFrameCount);

    void onSliderChanged(View v, ScrollInfo info);

    void onTimeChanged(View v, long time);

    void onTouchDown(View v, MotionEvent e, int motionEvent);

    void onTouchMove(View v, MotionEvent e, int motionEvent, long exFrame);

    void onTouchUp(View v, MotionEvent e, int motionEvent);

    void onTrimChanged(View v, int trimmedSide, boolean dragBeforeLine);

    void onVisibilityChanged(View view, boolean visible);
}

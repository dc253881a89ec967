/*
 * Declares the callbacks a timeline item view reports to its owner: attach, detach and recycle
 * events, touches, clicks, hovers, drags, flings and moves, slider events, time and duration
 * changes, layout, visibility, lock and toggle state, and multi-selection. Every callback except
 * onItemReplaced receives the View concerned. onItemReplaced instead gets the old and new
 * TimelineItem with a position and a swap flag.
 */
package com.jalralin.track;

import android.view.MotionEvent;
import android.view.View;

import com.jalralin.graphics.entity.TimelineItem;

import java.util.List;

import slider.SliderEvent;

public interface TimelineEventListener {
    void onItemAttached(View view);

    void onItemClick(View view, int position);

    void onItemDetached(View view);

    void onItemDragged(View view, MotionEvent motionEvent, int position, long timestamp);

    void onItemDurationChanged(View view, long timestamp);

    void onItemFlung(View view, float velocityX, float velocityY, int position);

    void onItemHover(View view, MotionEvent motionEvent, int position);

    void onItemLayoutChanged(View view, TimelineItem data, int pos, int panelWidth, int viewportWidth, int totalWidth);

    void onItemLocked(View view, boolean locked);

    /**
     * Carries the same velocity and position arguments as onItemFlung, plus a snapped flag.
     */
    void onItemMoved(View view, float velocityX, float velocityY, int position, boolean snapped);

    void onItemPositionChanged(View view, float positionX);

    void onItemRecycled(View view);

    void onItemReplaced(TimelineItem oldItem, TimelineItem newItem, int pos, boolean swap);

    void onItemScrollX(View view, float scrollX);

    void onItemSliderEvent(View view, SliderEvent seekBarEvent);

    void onItemTimeChanged(View view, int sliderPos, long timestamp);

    void onItemToggled(View view, int pos, boolean enabled);

    void onItemVisibilityChanged(View view, int pos, boolean visible);

    void onItemTouch(View view, MotionEvent motionEvent, int position);

    void onItemsSelected(View view, List < TimelineItem > selectedItems, long timestamp);
}

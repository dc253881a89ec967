/*
 * Implements every OnSeekListener callback as an empty method, so a subclass overrides only the
 * events it needs. An instance can be registered with TimelineSeekBarDispatcher.addSeekBarListener
 * like any other listener, and every event sent to it is ignored.
 */
package com.jalralin.track.seekbar;

import android.graphics.RectF;
import android.view.View;

public class EmptyTimelineSeekBarListener implements TimelineSeekBar.OnSeekListener {
    @Override
    public void onDragStart(View view, int position, long offset, long duration) {

    }

    @Override
    public void onDragEnd(View view, int position, long offset, long duration) {

    }

    @Override
    public void onPlayStateChanged(View view, int position) {

    }

    @Override
    public void onDoubleTap(View view, int position) {

    }

    @Override
    public void onPressChanged(View view, int position, boolean isPressed) {

    }

    @Override
    public void onBoundsChanged(View view, final RectF rect, int position) {

    }

    @Override
    public void onLayoutChanged(View view, int left, int top, int right) {

    }

    @Override
    public void onLongPress(View view, int position) {

    }

    @Override
    public void onPositionScrolled(View view, int index, int adjRight) {

    }

    @Override
    public void onSeekTo(View view, int position, long ns) {

    }

    @Override
    public void onSeekFinished(View view, int position, long ns) {

    }

    /**
     * Ignored here; dispatchSeekChanged passes its fromUser flag through as byUser, so an override
     * can separate user-started changes from the others.
     */
    @Override
    public void onSeekChanged(View view, int position, long ns, int offset, boolean byUser) {

    }

    @Override
    public void onSeekStarted(View view, int position, long ns) {

    }

    @Override
    public void onAttached(View view, int position) {

    }

    @Override
    public void onDetached(View view, int position) {

    }

    @Override
    public void onClick(View view, int position) {

    }

    @Override
    public void onTouchDown(View view, int position, int offset) {

    }

    @Override
    public void onTouchUp(View view, int position, int offset) {

    }
}

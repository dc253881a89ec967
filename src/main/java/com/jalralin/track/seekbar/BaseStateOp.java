/*
 * Redraws and schedules frames for a drawable on behalf of the view it is painted on. Only a weak
 * reference to that view is held, so this callback never keeps the view alive.
 */
package com.jalralin.track.seekbar;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Redraws the host view when a drawable it paints by hand changes or animates.
 */
class BaseStateOp implements Drawable.Callback {

    /**
     * Once the view is collected, get() returns null and each callback below does nothing.
     */
    private final WeakReference<View> viewRef;

    BaseStateOp(View view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        View view = viewRef.get();
        if (view != null) {
            view.invalidate();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        View view = viewRef.get();
        if (view != null) {
            // The drawable passes when as an uptimeMillis time, so it is turned into a delay from
            // now.
            view.postDelayed(what, when - android.os.SystemClock.uptimeMillis());
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        View view = viewRef.get();
        if (view != null) {
            view.removeCallbacks(what);
        }
    }
}

/*
 * Holds the shared state of a drawable timeline item: its index, offset, timestamp, enabled and
 * active flags, draw scale, and a horizontal baseline that starts at the screen centre. Subclasses
 * implement draw. Changes go out through notifyChanged to an invalidation listener that is held
 * only weakly.
 */
package com.jalralin.track;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;

import java.lang.ref.WeakReference;

public abstract class BaseTimelineItem {
    public abstract void draw(Canvas canvas);

    protected boolean enabled;
    protected boolean active;
    protected float offset = 0f;
    /**
     * Held weakly so the item never keeps its listener alive; once the listener is collected,
     * getListener returns null and notifyChanged does nothing.
     */
    protected WeakReference<OnItemInvalidatedListener> listenerRef = null;

    /**
     * Stays -1 until setIndex assigns a position.
     */
    protected int index = -1;

    protected long timestampUs;
    /**
     * Captured from TrackDimens.getCenterX at construction; after TrackDimens.refreshScreenWidth
     * it keeps the old centre until resetBaseline is called.
     */
    protected float baselineTime;
    protected Context context;
    protected float scale = 1.0f;

    public BaseTimelineItem(Context context) {
        this.context = context;
        baselineTime = TrackDimens.getCenterX();
    }

    public OnItemInvalidatedListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    public int getIndex() {
        return index;
    }

    protected static float dpToPx(Context context, float dp) {
        // For example, 2dp on a display of density 3.0 gives 6px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void notifyChanged() {
        OnItemInvalidatedListener listener = getListener();
        if (listener != null) {
            listener.onItemInvalidated(this);
        }
    }

    public void onStart() {
    }

    public void addOffset(float targetOffset) {
        // Accumulates relative shifts, whereas setOffset replaces the value outright.
        offset += targetOffset;
    }

    public void resetBaseline() {
        baselineTime = TrackDimens.getCenterX();
    }

    public void setTimestamp(int index, long timestamp1, long timestampUs) {
        // Stores only timestampUs; the index and timestamp1 arguments are not used here.
        this.timestampUs = timestampUs;
    }

    public void clearTimestamp(int index, long timestamp, long timestampUs) {
        // Resets timestampUs to 0 and ignores all three arguments.
        this.timestampUs = 0;
    }

    public void setEnabled(int pos, boolean enabled) {
        this.enabled = enabled;
    }

    public final void setListener(OnItemInvalidatedListener listener) {
        listenerRef = listener != null ? new WeakReference<OnItemInvalidatedListener>(listener) : null;
    }

    public void setOffset(float targetOffset) {
        offset = targetOffset;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void activate() {
        // Both activate and deactivate reset scale to 1, so only activateScaled leaves a different
        // scale in place.
        this.active = true;
        this.scale = 1.0f;
    }

    public void deactivate() {
        this.active = false;
        this.scale = 1.0f;
    }

    public void activateScaled(float scale) {
        this.active = true;
        this.scale = scale;
    }

    public interface OnItemInvalidatedListener {
        void onItemInvalidated(BaseTimelineItem item);
    }


}

/*
 * Base for items drawn on a track's canvas. Each item holds a horizontal offset, selection and
 * alpha state, an index and a timestamp. A weakly held OnItemChangedListener is told of changes
 * only when notifyListener is called. Subclasses implement draw and may override the timestamp and
 * drag hooks, whose base versions ignore groupIndex.
 */
package com.jalralin.track;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;

import java.lang.ref.WeakReference;

public abstract class TrackViewItem {

    protected boolean mDragging;
    protected float mOffset = 0.0f;
    /**
     * Holds TrackSizes.getScreenCenterX(), taken at construction and refreshed by updateDensity.
     */
    protected float mDensity;
    /**
     * Weak, so an item never keeps its listener alive; getListener returns null once the listener
     * is collected.
     */
    protected WeakReference<OnItemChangedListener> mListener = null;
    protected boolean mSelected;
    protected float mAlpha;
    /**
     * -1 until setIndex assigns a position.
     */
    protected int mIndex = -1;
    protected Context mContext;

    /**
     * Set to the end time by setTimestamp and back to 0 by resetTimestamp.
     */
    protected long mTimestamp;

    public TrackViewItem(Context context) {
        mContext = context;
        mAlpha = 1.0f;
        mDensity = TrackSizes.getScreenCenterX();
    }

    /**
     * Uses the context's display metrics; e.g. 8dp at density 2.0 gives 16.0f, not rounded.
     */
    protected static float dpToPx(Context con, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, con.getResources().getDisplayMetrics());
    }

    public void onReset() {
    }

    public abstract void draw(Canvas canvas);

    public OnItemChangedListener getListener() {
        return this.mListener != null ? this.mListener.get() : null;
    }

    public int getIndex() {
        return this.mIndex;
    }

    /**
     * Does nothing when no listener was set or it has been collected.
     */
    public void notifyListener() {
        OnItemChangedListener l = getListener();
        if (l != null) {
            l.onItemChanged(this);
        }
    }

    public void addOffset(float offset) {
        mOffset += offset;
    }

    public void updateDensity() {
        mDensity = TrackSizes.getScreenCenterX();
    }

    public void setTimestamp(int groupIndex, long st, long et) {
        // Only the end time is kept; groupIndex and the start time are ignored in the base
        // version.
        this.mTimestamp = et;
    }

    public void resetTimestamp(int groupIndex, long st, long et) {
        this.mTimestamp = 0;
    }

    public void setDragging(int groupIndex, boolean dragging) {
        this.mDragging = dragging;
    }

    /**
     * Passing null clears the listener instead of wrapping null.
     */
    public final void setListener(OnItemChangedListener listener) {
        this.mListener = listener != null ? new WeakReference<>(listener) : null;
    }

    public void setOffset(float offset) {
        this.mOffset = offset;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public void setHighlighted() {
        this.mSelected = true;
        this.mAlpha = 1.0f;
    }

    public void clearHighlighted() {
        this.mSelected = false;
        this.mAlpha = 1.0f;
    }

    /**
     * Setting any alpha also marks the item selected, while setHighlighted and clearHighlighted
     * both restore alpha to 1.
     */
    public void setAlphaValue(float alpha) {
        this.mSelected = true;
        this.mAlpha = alpha;
    }

    public interface OnItemChangedListener {
        void onItemChanged(TrackViewItem item);
    }
}

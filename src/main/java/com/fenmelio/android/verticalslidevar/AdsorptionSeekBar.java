/*
 * Implements a horizontal seek bar view whose thumb is pulled toward adsorption points, which are
 * given as fractions of the width the thumb can travel. Progress is a float from 0 to max. Every
 * change goes through setProgressInternal, which clamps it and sends it through postProgress so
 * that drawable levels, thumb bounds and listener calls always run on the main thread. Touch
 * handling turns finger movement into an offset of the thumb center, lets AdsorptionHelper adjust
 * that offset near snap points and range ends, then maps the new x back to progress. onSizeChanged
 * lays out the thumb, track and adsorption marker, and onDraw paints them in layers with the thumb
 * on top.
 */
package com.fenmelio.android.verticalslidevar;


import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Keep;

import app.util2.AppUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Custom view holding float progress, a square thumb, an optional track drawable and a vertical
 * adsorption marker; all geometry is derived from the view size and thumbSize.
 */
public class AdsorptionSeekBar extends View {
    private Drawable progressDrawable;
    private Drawable adsortBackground;
    private Drawable adsortForeground;
    private BoundsDrawable thumbHolder;
    private OnSeekBarChangeListener changeListener;
    private OnDrawBackgroundListener backgroundListener;

    /**
     * Edge length of the square thumb in pixels; the thumb center therefore moves between
     * thumbSize/2 and width - thumbSize/2.
     */
    private float thumbSize;
    private float max = 100f;
    private float progress = 0f;
    /**
     * Set while AdsorptionHelper reports the thumb as not adsorbed and cleared when it reports
     * adsorbed again, so each new adsorption gives one haptic pulse.
     */
    private boolean adsorbPending = false;
    private boolean adsorptionSupported = true;
    private float trackHeight;
    private float trackStrokeWidth;
    /**
     * Horizontal inset of the track drawable on both sides; defaults to half the thumb size so the
     * track ends under the thumb center at 0 and at max.
     */
    private float padding;

    /**
     * Adsorption points as fractions (0 to 1) of getAvailableWidth(); defaults to {0.6666667f}
     * unless a creator class is configured.
     */
    private float[] adsortPercents;
    /**
     * Finger x from the previous touch event; each move is measured against it rather than against
     * the thumb position.
     */
    private float lastTouchX;
    private float downTouchX;

    private int touchSlop;
    private AdsorptionHelper adsorptionHelper;

    /**
     * Only the most recent deferred setProgress call is kept; earlier ones are removed before a
     * new one is posted.
     */
    private Runnable pendingProgressTask;
    /**
     * A ProgressTask that has already run and can be reused for the next off-main-thread update;
     * null while a task is queued.
     */
    private ProgressTask pendingUpdate;

    public AdsorptionSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdsorptionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Fallback sizes are given in dp and converted to pixels with the current display metrics, for
     * example 18 dp at density 2.0 gives an 36 px thumb.
     */
    public AdsorptionSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Load the styled attributes and set their properties
        TypedArray a = context.obtainStyledAttributes(attrs, SeekBarAttributes.STYLEABLE, defStyleAttr, defStyleRes);

        int adsortToleranceFinePx = a.getDimensionPixelSize(SeekBarAttributes.ADSORT_TOLERANCE_FINE
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, displayMetrics));
        int adsortToleranceCoarsePx = a.getDimensionPixelSize(SeekBarAttributes.ADSORT_TOLERANCE_COARSE
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, displayMetrics));
        thumbSize = a.getDimensionPixelSize(SeekBarAttributes.THUMB_SIZE
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, displayMetrics));
        trackHeight = a.getDimensionPixelSize(SeekBarAttributes.TRACK_HEIGHT
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, displayMetrics));
        trackStrokeWidth = a.getDimensionPixelSize(SeekBarAttributes.TRACK_STROKE_WIDTH
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, displayMetrics));
        // The padding default reads thumbSize, so it must be computed after thumbSize is loaded.
        padding = a.getDimensionPixelSize(SeekBarAttributes.PADDING, (int) (thumbSize / 2));
        // Optional class name of an AdsortPercent implementation
        String adsortCreator = a.getString(SeekBarAttributes.ADSORT_PERCENT_CREATOR);
        // A failing or missing creator class leaves the default single point at 2/3.
        adsortPercents = loadAdsortPercent(context, adsortCreator);

        adsorptionHelper = new AdsorptionHelper(adsortToleranceFinePx, adsortToleranceCoarsePx);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        adsortBackground = a.getDrawable(SeekBarAttributes.ADSORT_BACKGROUND);
        adsortForeground = a.getDrawable(SeekBarAttributes.ADSORT_FOREGROUND);
        // The thumb must be set before the progress drawable, because setProgressDrawable calls
        // postProgress, which positions the thumb through thumbHolder.
        setThumb(a.getDrawable(SeekBarAttributes.THUMB));

        final Drawable trackDrawable = a.getDrawable(SeekBarAttributes.PROGRESS_DRAWABLE);
        setProgressDrawable(trackDrawable);

        // Apply max and progress attributes
        setMax(a.getFloat(SeekBarAttributes.MAX, max));
        // Max is applied first so the initial progress is clamped against the configured max; the
        // view has no size yet here, so setProgress posts the update.
        setProgress(a.getFloat(SeekBarAttributes.PROGRESS, progress));

        a.recycle();
    }

    /**
     * Applies progress right away on the main thread; from any other thread it posts a
     * ProgressTask, reusing the last finished one when there is one.
     */
    private void postProgress(float progress, boolean fromUser) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            applyProgress(progress, fromUser);
        } else {
            ProgressTask task = pendingUpdate;
            if (task != null) {
                // Clearing the field while the task is queued keeps a second background call from
                // updating the same queued instance; run() hands it back afterwards.
                pendingUpdate = null;
                task.update(progress, fromUser);
            } else {
                task = new ProgressTask(progress, fromUser);
            }
            post(task);
        }
    }

    private void applyProgress(float progress, boolean fromUser) {
        // Converts progress to a 0..1 ratio; a max of 0 gives 0. Example: progress 30 with max 120
        // gives 0.25, which becomes drawable level 2500.
        float p = max > 0 ? progress / max : 0;

        if (progressDrawable != null) {
            // Drawable levels run from 0 to 10000, so the ratio is scaled by 10000 and truncated.
            int level = (int) (10000 * p);
            setProgressLevel(android.R.id.progress, level);
        } else {
            // Without a track drawable no level change would trigger a redraw, so the view
            // invalidates itself.
            invalidate();
        }

        notifyProgressChanged(p, fromUser);
    }

    /**
     * Runnable that carries a progress value and its fromUser flag to the main thread; its fields
     * can be overwritten before it is posted again.
     */
    private class ProgressTask implements Runnable {
        private float progress;
        private boolean fromUser;

        ProgressTask(float progress, boolean fromUser) {
            this.progress = progress;
            this.fromUser = fromUser;
        }

        public void update(float progress, boolean fromUser) {
            this.progress = progress;
            this.fromUser = fromUser;
        }

        @Override
        public void run() {
            applyProgress(progress, fromUser);
            // Marks this instance as free for reuse by the next background postProgress call.
            pendingUpdate = this;
        }
    }

    /**
     * Receives the progress ratio, not the raw value; listeners still get the raw value through
     * getProgress().
     */
    private void notifyProgressChanged(float progress, boolean fromUser) {
        // Reposition the thumb for the new progress ratio
        if (thumbHolder != null) {
            // Uses the current view size, so before layout the thumb bounds are computed for a 0 x
            // 0 view and are corrected in onSizeChanged.
            positionThumb(getWidth(), getHeight(), thumbHolder, progress);
            invalidate();
        }

        // Notify listeners
        if (changeListener != null) {
            // Called on the main thread for both touch and programmatic changes, with fromUser
            // telling them apart.
            changeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        final Drawable trackDrawable = progressDrawable;
        if (trackDrawable != null) {
            trackDrawable.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] drawableState = getDrawableState();

        // Pushes pressed, focused and similar states into both drawables so their stateful images
        // follow the view.
        if (thumbHolder != null && thumbHolder.hasStatefulDrawable()) {
            thumbHolder.setState(drawableState);
        }

        if (progressDrawable != null && progressDrawable.isStateful()) {
            progressDrawable.setState(drawableState);
        }
    }

    /**
     * returns the adsorption Percent of the SeekBar. Defaults to <code>0.66</code> {@code 2/3} when not defined
     * 返回吸附值与宽度百分比。默认 <code>0.66</code> {@code 2/3} 当没有定义的时候.
     *
     * @return The adsortPercent from the SeekBar
     */
    public float[] getAdsortPercent() {
        // Returns the stored array itself, so changes made by the caller affect snapping.
        return adsortPercents;
    }

    /**
     * Distance the thumb's left edge can travel. Example: width 318 and thumb 18 give 300.
     */
    public float getAvailableWidth() {
        return getWidth() - thumbSize;
    }

    /**
     * Returns the x of the adsorption point closest to x, or x itself when the array is empty.
     * Example: width 318, thumb 18, point 0.6666667 gives 300 * 0.6666667 + 9 = 209. On a tie the
     * earlier point wins because the comparison is strict.
     */
    private float snapToAdsortPoint(float x) {
        float availableWidth = getAvailableWidth();
        float[] adsortPercent = adsortPercents;
        float tarDis = Float.MAX_VALUE;
        float snapTo = x;
        int len = adsortPercent.length;
        int i = -1;
        float adsortPercentX;
        float tmp;
        while (++i < len) {
            adsortPercentX = availableWidth * adsortPercent[i] + thumbSize / 2f;
            tmp = Math.abs(adsortPercentX - x);
            if (tmp < tarDis) {
                tarDis = tmp;
                snapTo = adsortPercentX;
            }
        }
        return snapTo;
    }

    /**
     * Moves the thumb by the finger's change in x since the last event, not to the finger's
     * absolute position. On ACTION_DOWN lastTouchX equals the event x, so dx starts at 0 and any
     * movement comes only from the helper adjustments.
     */
    private void handleMove(MotionEvent event) {
        float motionX = lastTouchX;
        float newMotionX = event.getX();
        float centerX = thumbHolder.getCenterX();

        float dx = newMotionX - motionX;

        // signed distance from the thumb center to the nearest adsorption point
        float deltaX = centerX - snapToAdsortPoint(centerX);

        if (adsorptionSupported) {
            // The helper returns the offset to apply; with adsorption turned off the raw finger
            // delta is used unchanged.
            dx = adsorptionHelper.adjust(dx, deltaX);
        }

        // The raw finger x is stored even when dx was changed, so the next delta is measured from
        // where the finger really is.
        lastTouchX = newMotionX;

        // Exact float comparison with 0 is enough because setProgressInternal clamps values to
        // exactly 0 or max.
        if (progress == 0
                || progress >= max) {
            // at either end of the range the move goes through the edge handling
            dx = adsorptionHelper.adjustAtEdge(dx);
        }

        // The new thumb center is mapped back to progress. Example: center 150 plus dx 10 gives x
        // 160, which with thumb 18 and available width 300 is (160 - 9) / 300 * 100 = 50.33 out of
        // max 100.
        setProgressInternal(progressFromX(centerX + dx), true);

        // update feedback when adsorption
        updateAdsorbFeedback();
    }

    /**
     * Triggers haptic feedback only on a change from not adsorbed to adsorbed, never on every move
     * while the thumb stays adsorbed.
     */
    private void updateAdsorbFeedback() {
        if (adsorptionSupported) {

            // Check adsorption state
            if (!adsorptionHelper.isAdsorbed()) {
                adsorbPending = true;
            }

            // give feedback once the thumb becomes adsorbed again
            if (adsorbPending
                    && adsorptionHelper.isAdsorbed()) {
                adsorbPending = false;
                AppUtils.vibrateOnTouch(this);
            }
        }
    }

    /**
     * Inverse of positionThumb: x is a thumb center, and anything left of the first center or
     * right of the last one clamps to 0 or max.
     */
    private float progressFromX(float x) {
        float width = getWidth();
        float ratio;
        float availableWidth = getAvailableWidth();
        float thumbPadding = thumbSize / 2;

        if (x < thumbPadding) {
            ratio = 0;
        } else if (x > width - thumbPadding) {
            ratio = 1;
        } else {
            float thumbPos = (x - thumbPadding);
            ratio = thumbPos / availableWidth;
        }

        return ratio * getMax();
    }

    /**
     * Recomputes all bounds from the new size and the stored progress, which also corrects
     * geometry computed while the view was still 0 x 0.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        BoundsDrawable currentThumb = thumbHolder;
        Drawable currentTrack = progressDrawable;

        // Re-layout.
        float progressPercent = max > 0 ? (progress / max) : 0;

        if (currentThumb != null) {
            positionThumb(w, h, currentThumb, progressPercent);
        }

        if (currentTrack != null) {
            // Track is centered vertically with height trackHeight and inset by padding on both
            // sides.
            float top = (h - trackHeight) / 2;
            float bottom = (h + trackHeight) / 2;

            currentTrack.setBounds((int) padding, (int) top, (int) (w - padding), (int) bottom);
        }

        // The marker is laid out only when both adsorption drawables exist, and they share one
        // rectangle.
        if (adsortForeground != null && adsortBackground != null) {
            Rect lineRect = computeAdsortRect(w, h);

            adsortForeground.setBounds(lineRect);
            adsortBackground.setBounds(lineRect);
        }
    }

    /**
     * The first argument is the view width and the second the view height, as passed from
     * onSizeChanged. The marker sits at 2/3 of the available width plus half the thumb, whatever
     * adsortPercents holds. Example: width 318, thumb 18 and stroke 2 give x 209, left 208 and
     * right 210.
     */
    private Rect computeAdsortRect(int thumbWidth, int progressHeight) {
        // Area drawn for the line, at 2/3 of the available width
        float lineWidth = thumbWidth - thumbSize;
        lineWidth = lineWidth * 0.6666667f + thumbSize / 2;
        // Height in which the line will be drawn
        float cy = progressHeight / 2f;

        // Vertically the marker reaches trackStrokeWidth beyond the track's top and bottom edges.
        return new Rect((int) (lineWidth - trackStrokeWidth / 2),
                (int) (cy - trackHeight / 2 - trackStrokeWidth),
                (int) (lineWidth + trackStrokeWidth / 2),
                (int) (cy + trackHeight / 2 + trackStrokeWidth));
    }

    /**
     * Places the thumb's left edge at ratio * (w - thumbSize), so its center is that value plus
     * thumbSize/2. Example: w 318, thumb 18, ratio 0.5 gives left 150 and center 159.
     */
    private void positionThumb(int w, int h, BoundsDrawable thumb, float progressPercent) {
        float trackWidth = w - thumbSize;

        float thumbLeft = trackWidth * progressPercent;

        // Vertically center the thumb on the track.
        float top = (h - thumbSize) / 2;
        float bottom = (h + thumbSize) / 2;

        thumb.setBounds(thumbLeft, top, thumbLeft + thumbSize, bottom);
    }

    /**
     * Bounds are assigned only in onSizeChanged, and no redraw is requested here.
     */
    public void setAdsortBackground(Drawable adsortBackground) {
        this.adsortBackground = adsortBackground;
    }

    public void setAdsortForeground(Drawable adsortForeground) {
        this.adsortForeground = adsortForeground;
    }

    /**
     * set adsorption Value
     *
     * @param adsortPercent float[] contains :  float value between 0-1 each value mean a position on the [@{@link #progressDrawable}]
     */
    public void setAdsortPercent(float[] adsortPercent) {
        // A null array is ignored; the array is stored as given and its values are not
        // range-checked.
        if (adsortPercent != null) {
            this.adsortPercents = adsortPercent;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Every action is consumed once the view is enabled, so the view keeps receiving the rest
        // of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                handleMove(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends tracking without a final move, so the thumb stays where the last
                // move left it.
                onTouchUp();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The up event's position is applied before tracking stops, so listeners see the
                // final progress before onStopTrackingTouch.
                handleMove(event);
                onTouchUp();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    // fired when thumb touch down
    private void onTouchDown(MotionEvent event) {
        setPressed(true);
        // save current x
        downTouchX = lastTouchX = event.getX();
        OnSeekBarChangeListener listener = changeListener;
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    private void onTouchUp() {
        setPressed(false);
        OnSeekBarChangeListener listener = changeListener;
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Restores only progress; setProgress defers it by a post when the view has no size yet.
        if (state instanceof SavedState) {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            setProgress(ss.progress);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.progress = progress;
        return ss;
    }

    /**
     * Returns a new {x, y} array on every call, {0, 0} when there is no thumb holder.
     */
    public float[] getThumbCenter() {
        BoundsDrawable thumbWrapper = thumbHolder;
        if (thumbWrapper == null) {
            return new float[]{0, 0};
        }
        return new float[]{thumbWrapper.getCenterX(), thumbWrapper.getCenterY()};
    }

    /**
     * Defines the maximum value how far the user can drag the thumb.
     */
    public void setMax(float max) {
        // Negative values clamp to 0. Lowering max below the current progress pulls progress down
        // to the new max; raising max keeps progress unchanged.
        if (max < 0) {
            max = 0;
        }
        if (max != this.max) {
            this.max = max;
            // postInvalidate rather than invalidate, so this is callable off the main thread.
            postInvalidate(); // This could get called from non-UI thread
            if (progress > max) {
                progress = max;
            }
            postProgress(progress, false);
        }
    }

    public float getMax() {
        return max;
    }

    /**
     * Defines the current progress of the seekBar
     *
     * @param progress The current progress, clamped between 0 and max. When the view has no size yet
     *                 it is applied after being posted, so that the thumb position is accurate.
     */
    public void setProgress(float progress) {
        // With a known size the change applies now; otherwise it is posted so it runs after the
        // view has been measured and the thumb can be placed correctly.
        if (getWidth() > 0 && getHeight() > 0) {
            setProgressInternal(progress, false);
        } else {
            if (pendingProgressTask != null) {
                removeCallbacks(pendingProgressTask);
            }
            // The runnable captures this call's value, so the last setProgress before layout wins.
            pendingProgressTask = new Runnable() {
                @Override
                public void run() {
                    setProgressInternal(progress, false);
                }
            };

            post(pendingProgressTask);
        }
    }

    /**
     * Clamps to [0, max]. Example: with max 100, -5 becomes 0 and 120 becomes 100.
     */
    private void setProgressInternal(float progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }

        if (progress > max) {
            progress = max;
        }

        // A touch that leaves progress unchanged is dropped, so no repeated listener calls happen
        // while dragging at the ends; programmatic calls are always applied.
        if (progress != this.progress || !fromUser) {
            this.progress = progress;

            postProgress(progress, fromUser);
        }
    }

    public float getProgress() {
        return progress;
    }

    /**
     * @param progressDrawable 进度条的外观
     */
    public void setProgressDrawable(Drawable progressDrawable) {
        // Detaches the old drawable's callback and scheduled work before the new one is installed,
        // so the old drawable no longer invalidates this view.
        if (this.progressDrawable != progressDrawable) {
            if (this.progressDrawable != null) {
                this.progressDrawable.setCallback(null);
                unscheduleDrawable(this.progressDrawable);
            }

            if (progressDrawable != null) {
                progressDrawable.setCallback(this);
                if (progressDrawable.isStateful()) {
                    progressDrawable.setState(getDrawableState());
                }

                // Bounds use the current size, which is 0 before layout; onSizeChanged sets them
                // again later.
                int top = (int) (getHeight() - trackHeight) / 2;
                int bottom = (int) (getHeight() + trackHeight) / 2;
                progressDrawable.setBounds((int) padding,
                        top, (int) (getWidth() - padding), bottom);
            }

            this.progressDrawable = progressDrawable;

            // Reapplies the current progress so the new drawable's level matches it.
            postProgress(progress, false);
        }
        postInvalidate();
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    /**
     * @param thumb Drawable used for the thumb
     */

    public void setThumb(Drawable thumb) {
        // A holder is created even for a null drawable, so thumbHolder is never null once the
        // constructor has run.
        if (thumb != null) {
            thumb.setCallback(this);
        }

        thumbHolder = new BoundsDrawable(thumb);

        invalidate();
    }

    public Drawable getThumb() {
        return thumbHolder != null ? thumbHolder.getDrawable() : null;
    }

    public float getThumbSize() {
        return thumbSize;
    }

    public void setAdsorptionSupported(boolean adsorptionSupported) {
        this.adsorptionSupported = adsorptionSupported;
    }

    /**
     * Callback that notifies clients when the progress level has been changed. This includes changes that were initiated by
     * the user through a touch gesture as well as changes that were initiated programmatically.
     */
    public interface OnSeekBarChangeListener {
        /**
         * Notification that the progress level has changed. Clients can use the fromUser parameter to distinguish user-initiated changes
         * from those that occurred programmatically.
         *
         * @param seekBar  The SeekBar whose progress has changed
         * @param progress The current progress ranged from 0-max
         * @param fromUser True if the progress change was initiated by the user. progress range 0-max
         */
        void onProgressChanged(AdsorptionSeekBar seekBar, float progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture. Clients may want to use this to disable advancing the seekBar.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStartTrackingTouch(AdsorptionSeekBar seekBar);

        /**
         * Notification that the user has finished a touch gesture. Clients may want to use this to re-enable advancing the seekBar.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStopTrackingTouch(AdsorptionSeekBar seekBar);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        changeListener = listener;
    }

    /**
     * A callback that notifies clients when the progress drawBackground . Clients can {@link #getProgress()} to get
     * the current progress.
     */
    public interface OnDrawBackgroundListener {
        /**
         * Draw progress current drawable used.
         * Notification that the progress drawBackground
         *
         * @param canvas canvas
         */
        void onDrawBackground(Canvas canvas);
    }

    /**
     * your should call {@link #postInvalidate()} to post the invalidate to the system
     *
     * @param backgroundListener listener that draws on top of the adsorption background
     */

    public void setOnDrawBackgroundListener(OnDrawBackgroundListener backgroundListener) {
        this.backgroundListener = backgroundListener;
    }

    /**
     * Paints from back to front: track, adsorption background, listener drawing, adsorption
     * foreground, thumb.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw the progress drawable
        if (progressDrawable != null) {
            progressDrawable.draw(canvas);
        }

        if (adsortBackground != null) {
            adsortBackground.draw(canvas);
        }

        if (backgroundListener != null) {
            backgroundListener.onDrawBackground(canvas);
        }

        // The foreground shows only at or above 2/3 of max. Example: with max 100 it appears once
        // progress reaches about 66.67.
        if (adsortForeground != null && (progress / max) >= 0.66666667f) {
            adsortForeground.draw(canvas);
        }
        // Draw the thumb on top
        if (thumbHolder != null) {
            thumbHolder.draw(canvas);
        }
    }

    /**
     * Lets the thumb and track drawables invalidate and animate this view through their callbacks.
     */
    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // We need to invalidate ourselves when internal drawables update their state, to reflect
        // pressed, focused, etc. states.
        return (thumbHolder != null && drawable == thumbHolder.getDrawable())
                || drawable == progressDrawable
                || super.verifyDrawable(drawable);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();

        // Skips any running state transition on the track drawable so it shows its final state at
        // once.
        Drawable trackDrawable = progressDrawable;
        if (trackDrawable != null) {
            trackDrawable.jumpToCurrentState();
        }
    }

    /**
     * Supplies the adsorption fractions; an implementation is created by class name from a layout
     * attribute, so it needs a public no-argument constructor, and the Keep annotation protects
     * the interface from code shrinking.
     */
    @Keep
    public interface AdsortPercent {
        /**
         * override the adsorption percents of the SeekBar;
         * range is (0f - 1f);default is <code>float[]{0.666667f}</code>.
         */
        float[] percent();

    }

    /**
     * Saves only progress; max and the adsorption points are not part of the saved state.
     */
    static class SavedState extends BaseSavedState {
        float progress;

        private SavedState(Parcel source) {
            super(source);
            // Reads the float in the same order writeToParcel writes it, after the parent's data.
            progress = source.readFloat();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(progress);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * For a LayerDrawable only the layer with the given id gets the level; if that layer is
     * missing nothing changes. Any other drawable gets the level directly.
     */
    private void setProgressLevel(int id, int level) {
        Drawable target = this.progressDrawable;
        if (target instanceof LayerDrawable) {
            target = ((LayerDrawable) target).findDrawableByLayerId(id);
        }
        if (target != null) {
            target.setLevel(level);
        }
    }

    /**
     * Returns the creator's array, or the default {0.6666667f} when no class name is given or
     * creating or calling the creator throws anything, which is printed and otherwise ignored.
     */
    private float[] loadAdsortPercent(Context context, String className) {
        float[] adsorptionPercents = {0.6666667f};
        if (!TextUtils.isEmpty(className)) {
            try {
                AdsortPercent creator = createAdsortPercent(context, className);
                adsorptionPercents = creator.percent();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return adsorptionPercents;
    }

    /**
     * Loads the class through the context's class loader and requires it to implement
     * AdsortPercent; asSubclass throws ClassCastException otherwise, which loadAdsortPercent
     * catches.
     */
    private static AdsortPercent createAdsortPercent(Context context, String className) {
        Class<? extends AdsortPercent> adsortPercentClass = null;
        try {
            adsortPercentClass =
                    context.getClassLoader().loadClass(className).asSubclass(AdsortPercent.class);
            Constructor<? extends AdsortPercent> constructor;
            try {
                constructor = adsortPercentClass.getConstructor();
            } catch (NoSuchMethodException first) {
                try {
                    constructor = adsortPercentClass.getConstructor();
                } catch (NoSuchMethodException e) {
                    e.initCause(first);
                    throw new IllegalStateException(
                            "Error creating RemoteConfigModule " + className, e);
                }
            }
            // Makes the public constructor callable even when the class itself is not public.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (InstantiationException
                | IllegalAccessException
                | InvocationTargetException
                | ClassNotFoundException e) {
            // The helper always throws, so the return after it never runs.
            throwInstantiationError(adsortPercentClass, e);
            return null;
        }
    }

    /**
     * Wraps the cause in a RuntimeException that names the class, or null when loading failed
     * before the class was found.
     */
    private static void throwInstantiationError(Class<?> clazz, Exception e) {
        throw new RuntimeException(
                "Unable to instantiate RemoteConfigModule implementation for " + clazz,
                e);
    }

    /**
     * No-op implementation of every callback, so callers can override only the ones they need.
     */
    public static class SimpleSeekBarChangeListener implements OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(AdsorptionSeekBar seekBar, float progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(AdsorptionSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(AdsorptionSeekBar seekBar) {
        }
    }
}

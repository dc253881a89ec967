/*
 * A touch-driven horizontal scrubber that turns a single-finger drag into a progress ratio and
 * reports it through SeekCallbacks, while subclasses draw the content in drawContent. Each touch x
 * is shifted by scrollOffset into content coordinates, clamped to the window set by scrollRatio
 * and maxRatio, and divided by the drawable length. While isDragging or isFlinging is set, a
 * finger near an edge starts a 16 ms handler loop that advances scrollOffset and re-applies the
 * drag. A 500 ms settle callback rebuilds the zoomed width. Lifting or cancelling drops the zoom
 * and scroll, then sends the final seek.
 */
package com.torsavia.slideshow.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import app.build.AttrIds;

import app.util2.AppUtils;

import strings.StringDecoder;

public class InputSurface extends View {
    private static final String attrKey = StringDecoder.decode("", "");
    public int thumbWidth;
    protected SeekCallbacks seekBarChangeListener;
    protected int verticalPadding;
    protected int edgeSpacing;
    protected int startOffset;
    /**
     * Width of the scrollable content in pixels: the measured width times zoomInScale after
     * updateLayout, set back to the measured width when a touch ends.
     */
    protected int contentWidth;
    protected float zoomInScale;
    /**
     * How far the content is scrolled left, in pixels; it is added to touch x to get a content
     * position and subtracted when drawing.
     */
    protected int scrollOffset;
    /**
     * scrollRatio and maxRatio bound the selectable window as fractions of the drawable length;
     * progressRatio is the last reported position on the same 0 to 1 scale.
     */
    protected float scrollRatio = 0;
    protected float progressRatio = 0;
    protected float maxRatio = 1;
    protected boolean isDragging = false;
    protected boolean isFlinging = false;
    /**
     * Last touch x that passed the 2 dp movement threshold in updateTouchX.
     */
    protected float pendingX = 0;
    protected Runnable settleRunnable, frameRunnable;
    /**
     * scrollDirection is the signed pixel step per 16 ms frame during edge scrolling, plus or
     * minus scrollSpeed; the edge loop runs only while scrollTarget differs from scrollCurrent.
     */
    protected int scrollTarget, scrollCurrent, scrollSpeed = 0, scrollDirection = 0;
    protected int lineColor = 0xFF1DE9B6;
    protected int secondaryColor = 0x80000000;
    protected float lastTouchX = 0;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int unit, doubleUnit, quadUnit;
    /**
     * Time base for edge scrolling; zero means no edge scroll is being timed, and it advances in
     * whole 16 ms frames so leftover milliseconds carry over.
     */
    private long autoScrollStartTime = 0;

    /**
     * Colours are read from XML before initDefaults sets the sizes and creates the two runnables
     * that the handler loops post.
     */
    public InputSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
        initDefaults(context);
    }

    public InputSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
        initDefaults(context);
    }

    /**
     * Clamps a proposed scrollOffset only on the side it moves toward. Leftward steps stop at 0
     * while dragging, or at the window start otherwise. Rightward steps stop where the view's
     * right edge meets the window end while dragging, or the content end otherwise.
     */
    private int snapX(int offset) {
        int contentWidth = this.contentWidth;
        float available = (contentWidth - startOffset * 2);
        int start = (int) (scrollRatio * available) + startOffset;
        int end = (int) (available * maxRatio) + startOffset;
        if (isDragging) {
            return scrollDirection < 0 ? Math.max(0, offset) : Math.min(end - getMeasuredWidth(), offset);
        } else {
            return scrollDirection < 0 ? Math.max(start, offset) : Math.min(contentWidth - getMeasuredWidth(), offset);
        }
    }

    private void updateTouchX(float x) {
        // Acts only while the content is no wider than the view, and ignores jitter of 2 dp or
        // less; each qualifying move restarts the 500 ms settle timer, so the zoomed layout is
        // applied only after the finger rests.
        if (contentWidth <= getMeasuredWidth() && Math.abs(pendingX - x) > AppUtils.dpToPx(getContext(), 2f)) {
            pendingX = x;
            if (isDragging || isFlinging) {
                scheduleSettle();
            }
        }
    }

    /**
     * Index 1 of the styled attributes sets lineColor and index 0 sets secondaryColor; each
     * changes only if the XML gives it, and the array is recycled before return.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, AttrIds.inputSurface, defStyle, 0);
        if (ta.hasValue(1))
            lineColor = ta.getColor(1, lineColor);
        if (ta.hasValue(0))
            secondaryColor = ta.getColor(0, lineColor);
        ta.recycle();
    }

    /**
     * Applies zoomInScale to the width and parks the scroll at a fraction of the overflow: with
     * width 500, zoom 2 and maxRatio 1, contentWidth is 1000 and scrollOffset becomes (1000 - 500)
     * * 1 = 500, the right end; while dragging, scrollRatio picks the fraction instead.
     */
    private void updateLayout() {
        contentWidth = (int) (getMeasuredWidth() * zoomInScale);
        ViewCompat.postInvalidateOnAnimation(this);
        if (isDragging) {
            scrollOffset = (int) ((contentWidth - getMeasuredWidth()) * scrollRatio);
        } else {
            scrollOffset = (int) ((contentWidth - getMeasuredWidth()) * maxRatio);
        }
    }

    /**
     * Body of the 16 ms frame loop: it steps the edge scroll and re-posts itself while a drag or
     * fling is active, and stops once scrollTarget equals scrollCurrent.
     */
    private void tickFrame() {
        if (scrollTarget != scrollCurrent) {
            autoScrollStep();
            if (isDragging || isFlinging) {
                scheduleFrame();
            }
        }
    }

    /**
     * Applies the content-space x and requests a redraw on the next animation frame; returning
     * true keeps the touch stream coming.
     */
    private boolean onDragMove(float x, float drawableLength, float startPoint, float endPoint) {
        applyDrag(drawableLength, startPoint, endPoint, x);
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    /**
     * Sends the last progressRatio as the final seek with state code 2.
     */
    private boolean onDragEnd() {
        notifySeek(progressRatio, 2);
        return true;
    }

    private void applyDrag(float drawableLength, float startPoint, float endPoint, float x) {
        // Clamp the touch position into the allowed range before turning it into a ratio
        float percent = Math.max(startPoint, x);
        // startPoint raises the value first, then the later branches cap it at endPoint or at the
        // drawable end; only the first matching branch runs.
        if (percent < startOffset) {
            percent = startOffset;
        } else if (percent > endPoint) {
            percent = endPoint;
        } else if (percent > startOffset + drawableLength) {
            percent = drawableLength + startOffset;
        }
        // With contentWidth 1000, startOffset 0, scrollRatio 0 and maxRatio 1, drawableLength and
        // endPoint are both 1000, so x 250 gives 0.25 and x 1200 is cut to 1000, giving 1.0.
        progressRatio = (percent - startOffset) / drawableLength;
        notifyProgress(progressRatio);
    }

    /**
     * Reports drag state false before applying the first position, so the listener sees the state
     * change ahead of the progress update.
     */
    private boolean onDragStart(float x, float drawableLength, float startPoint, float endPoint) {
        notifyDragState(false);
        applyDrag(drawableLength, startPoint, endPoint, x);
        return true;
    }

    /**
     * Removing before posting keeps at most one frame callback queued; with no handler, as when
     * detached, nothing is scheduled.
     */
    private void scheduleFrame() {
        Handler h = getHandler();
        if (h != null) {
            h.removeCallbacks(frameRunnable);
            h.postDelayed(frameRunnable, 16);
        }
    }

    /**
     * Debounced: each call pushes the settle 500 ms further out, and nothing is queued while the
     * view has no handler.
     */
    private void scheduleSettle() {
        Handler h = getHandler();
        if (h != null) {
            h.removeCallbacks(settleRunnable);
            h.postDelayed(settleRunnable, 500);
        }
    }

    /**
     * Edge zones are startOffset wide on each side. A finger inside one sets the direction and
     * starts timing if not already started. A finger elsewhere cancels the frame loop and clears
     * the timer, so the next edge entry starts fresh.
     */
    private void checkEdgeScroll(float x) {
        if (x < startOffset && scrollTarget != scrollCurrent) {
            if (autoScrollStartTime == 0) {
                autoScrollStartTime = System.currentTimeMillis();
            }
            scrollDirection = -scrollSpeed;
            autoScrollStep();
            scheduleFrame();
        } else if (x > getMeasuredWidth() - startOffset && scrollTarget != scrollCurrent) {
            if (autoScrollStartTime == 0) {
                autoScrollStartTime = System.currentTimeMillis();
            }
            scrollDirection = scrollSpeed;
            scheduleFrame();
            autoScrollStep();
        } else {
            Handler h = getHandler();
            if (h != null)
                h.removeCallbacks(frameRunnable);
            autoScrollStartTime = 0;
        }
    }

    /**
     * Moves by scrollDirection for each whole 16 ms that has passed: after 50 ms, delta / 16 is 3,
     * so the offset moves 3 * scrollDirection and the start time advances 48 ms, carrying 2 ms
     * into the next step.
     */
    private void autoScrollStep() {
        if (!isDragging && !isFlinging) {
            return;
        }
        long now = System.currentTimeMillis();
        long delta = now - autoScrollStartTime;
        // Less than one frame has passed, so there is nothing to move yet.
        if (delta < 16)
            return;
        int contentWidth = this.contentWidth;
        float available = (contentWidth - startOffset * 2);
        float start = (int) (scrollRatio * available) + startOffset;
        float end = (int) (available * maxRatio) + startOffset;
        // Scroll by one step per elapsed 16 ms frame
        int distance = (int) (scrollDirection * (delta / 16));
        if (isDragging || isFlinging) {
            scrollOffset = snapX(scrollOffset + distance);
            // Re-applies the drag at the finger's last view x plus the new offset, so progress
            // follows the content sliding under a still finger.
            onDragMove(lastTouchX + scrollOffset, available, start, end);
        }
        autoScrollStartTime += 16 * (delta / 16);
    }

    /**
     * Cancels a pending settle so it cannot re-apply the zoom after release, then returns to the
     * unscrolled full-width view.
     */
    private void resetScroll() {
        Handler h = getHandler();
        if (h != null)
            h.removeCallbacks(settleRunnable);
        contentWidth = getMeasuredWidth();
        scrollOffset = 0;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * doubleUnit and quadUnit are 2 and 4 times the 2 dp unit through left shifts. The runnables
     * are built once here because removeCallbacks matches the posted instances by identity.
     */
    protected void initDefaults(Context context) {
        unit = AppUtils.dpToPx(context, 2f);
        doubleUnit = unit << 1;
        quadUnit = doubleUnit << 1;
        verticalPadding = AppUtils.dpToPx(context, 2f);
        thumbWidth = AppUtils.dpToPx(context, 4f);
        edgeSpacing = AppUtils.dpToPx(context, 10f);
        startOffset = 0;
        zoomInScale = 1f;
        scrollOffset = 0;
        scrollSpeed = AppUtils.dpToPx(context, 3f);
        settleRunnable = () -> {
            updateLayout();
        };
        frameRunnable = () -> {
            tickFrame();
        };
    }

    /**
     * Visible band of content in view coordinates. With width 500, contentWidth 1000, scrollOffset
     * 200 and startOffset 0, left is 0 and right is min(800, 500) = 500. Top and bottom are inset
     * by verticalPadding.
     */
    protected Rect getBackgroundClipRect() {
        Rect r = new Rect();
        r.left = Math.max(startOffset - scrollOffset, 0);
        r.right = Math.min(contentWidth - scrollOffset - startOffset, getMeasuredWidth());
        r.top = verticalPadding;
        r.bottom = getMeasuredHeight() - verticalPadding;
        return r;
    }

    /**
     * Empty hook; subclasses draw inside the clip set by onDraw, already shifted when startOffset
     * exceeds scrollOffset.
     */
    protected void drawContent(Canvas canvas) {
    }

    /**
     * Each notify method reads the listener once into a local and does nothing when none is set.
     */
    protected void notifyProgress(float progress) {
        SeekCallbacks listener = this.seekBarChangeListener;
        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }
    }

    protected void notifyDragState(boolean scrubbing) {
        SeekCallbacks listener = this.seekBarChangeListener;
        if (listener != null) {
            listener.onDragStateChanged(this, scrubbing);
        }
    }

    protected void notifySeek(float progress, int state) {
        SeekCallbacks listener = this.seekBarChangeListener;
        if (listener != null) {
            listener.onSeek(this, progress, state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Falls back to the measured width when no layout pass has set contentWidth yet.
        if (contentWidth <= 0) {
            contentWidth = getMeasuredWidth();
        }
        canvas.save();
        Rect bgClip = getBackgroundClipRect();
        canvas.clipRect(bgClip);
        // Shifts only while part of the start padding is still in view; once scrollOffset reaches
        // startOffset the content is drawn unshifted.
        if (startOffset - scrollOffset > 0) {
            canvas.translate(startOffset - scrollOffset, 0);
        }
        drawContent(canvas);
        canvas.restore();
        canvas.save();
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Null and multi-touch events are skipped but still return true, so the view keeps the
        // gesture.
        if (event != null && event.getPointerCount() < 2) {
            // Same window math as autoScrollStep: startPoint and endPoint are the content-space
            // bounds for scrollRatio and maxRatio.
            int contentWidth = this.contentWidth;
            float drawableLength = (contentWidth - startOffset * 2);
            float startPoint = (int) (scrollRatio * drawableLength) + startOffset;
            float endPoint = (int) (drawableLength * maxRatio) + startOffset;
            // Kept in view coordinates so autoScrollStep can rebuild the content position after
            // the offset changes.
            lastTouchX = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return onDragStart(event.getX() + scrollOffset, drawableLength, startPoint, endPoint);
                case MotionEvent.ACTION_MOVE:
                    // Move handling runs in this order: the settle debounce, then the edge-scroll
                    // check, which may change scrollOffset, then the drag at the updated offset.
                    updateTouchX(event.getX());
                    checkEdgeScroll(event.getX());
                    return onDragMove(event.getX() + scrollOffset, drawableLength, startPoint, endPoint);
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Zoom and scroll are reset before the final seek is sent.
                    resetScroll();
                    return onDragEnd();
            }
        }
        return true;
    }

    public void setOnSeekBarChangeListener(SeekCallbacks listener) {
        seekBarChangeListener = listener;
    }

    /**
     * Takes effect at the next updateLayout; nothing is redrawn here.
     */
    public void setZoomInScale(float scale) {
        zoomInScale = scale;
    }

    /**
     * From this class, onProgressChanged fires for every applied position, onDragStateChanged
     * fires at touch down with false, and onSeek fires at release or cancel.
     */
    public interface SeekCallbacks {
        void onProgressChanged(InputSurface abstractRangeSeekBar, float progress);

        void onSeek(InputSurface abstractRangeSeekBar, float progress, int state);

        void onDragStateChanged(InputSurface abstractRangeSeekBar, boolean scrubbing);
    }
}

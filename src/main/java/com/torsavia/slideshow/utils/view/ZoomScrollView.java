/*
 * Draws a horizontally zoomable track through the drawContent hook, clipped and shifted by
 * scrollOffset, and turns single-finger touches into a seek ratio reported through
 * OnScrollListener. Each touch x plus scrollOffset is clamped between startOffset and the range
 * end, limited by scrollProgress and maxRatio, then divided into a ratio. While a finger holds an
 * edge zone and currentIndex differs from targetIndex, a 16 ms Handler loop moves scrollOffset by
 * scrollDirection per elapsed frame and re-seeks. A separate 500 ms task rescales contentWidth by
 * zoomScale. Lifting the finger collapses the content to the view width and reports the release.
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

import app.util3.AppUtils;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class ZoomScrollView extends View {
    private static final String LABEL = StringDecoder.decode("", "");
    protected Runnable scrollRunnable;
    protected Runnable contentSizeRunnable;
    public int gapSize;
    protected OnScrollListener seekListener;
    /**
     * Zoomed content width in pixels; onDraw resets it to the view width while it is zero or
     * negative.
     */
    protected int contentWidth;
    /**
     * Inset at both ends of the seek range, so the range is contentWidth minus twice this.
     */
    protected int startOffset;
    protected float zoomScale;
    protected int verticalInset;
    protected int scrollOffset;
    protected int thumbWidth;
    /**
     * scrollProgress and maxRatio are fractions of the range that bound the lowest and highest
     * seek positions.
     */
    protected float scrollProgress = 0.0F;
    protected float seekRatio = 0.0F;
    protected float maxRatio = 1.0F;
    protected boolean isTracking = false;
    protected boolean isAutoScrolling = false;
    protected float lastTouchX = 0.0F;
    protected int currentIndex;
    protected int targetIndex;
    protected int scrollStep = 0;
    protected int scrollDirection = 0;
    protected int primaryColor = -14816842;
    protected int secondaryColor = Integer.MIN_VALUE;
    protected float touchOffset = 0.0F;
    protected Paint paint;
    private int unitSize;
    private int doubleUnit;
    private int quadUnit;
    /**
     * Time the current edge hold started, or zero when no hold is active; applyEdgeScroll advances
     * it frame by frame.
     */
    private long holdStartTime;

    public ZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holdStartTime = 0L;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.readAttributes(attrs, 0);
        this.initDefaults(context);
    }

    public ZoomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        holdStartTime = 0L;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.readAttributes(attrs, defStyle);
        this.initDefaults(context);
    }

    /**
     * Clamps a proposed scroll offset in the current scrollDirection. While tracking, the bounds
     * are 0 and the maxRatio limit minus the view width; otherwise they are the scrollProgress
     * position and contentWidth minus the view width. Example: contentWidth 2000, startOffset 0,
     * width 1000, maxRatio 1 and tracking forward caps 1500 at 1000.
     */
    private int clampScroll(int scrollOffset) {
        int _contentWidth = this.contentWidth;
        int _startOffset = this.startOffset;
        int _rangeWidth = _contentWidth - _startOffset * 2;
        int _thumbPos = (int) (this.scrollProgress * (float) _rangeWidth) + _startOffset;
        int _limitPos = (int) ((float) _rangeWidth * this.maxRatio) + _startOffset;
        return this.isTracking ? (scrollOffset = this.scrollDirection < 0 ? Math.max(0, scrollOffset) : Math.min(_limitPos - this.getMeasuredWidth(), scrollOffset)) : (scrollOffset = this.scrollDirection < 0 ? Math.max(_thumbPos, scrollOffset) : Math.min(_contentWidth - this.getMeasuredWidth(), scrollOffset));
    }

    private void recordTouchX(float x) {
        // Only acts while the content fits inside the view, and ignores jitter of 2 dp or less.
        if (this.contentWidth <= this.getMeasuredWidth()) {
            if (Math.abs(this.lastTouchX - x) <= AppUtils.dpToPx(this.getContext(), 2.0F)) {
                return;
            }

            this.lastTouchX = x;
            if (this.isTracking || this.isAutoScrolling) {
                this.scheduleLayout();
            }
        }
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.ZoomScrollView, defStyle, 0);
        if (a.hasValue(1)) {
            this.primaryColor = a.getColor(1, this.primaryColor);
        }

        if (a.hasValue(0)) {
            this.secondaryColor = a.getColor(0, this.primaryColor);
        }

        a.recycle();
    }

    /**
     * Runs from contentSizeRunnable. Example: width 1000 and zoomScale 2 give contentWidth 2000,
     * and with maxRatio 0.5 the offset becomes (2000 - 1000) * 0.5 = 500.
     */
    private void updateContentSize() {
        this.contentWidth = (int) ((float) this.getMeasuredWidth() * this.zoomScale);
        ViewCompat.postInvalidateOnAnimation(this);
        float _offsetRatio;
        if (this.isTracking) {
            _offsetRatio = (float) (this.contentWidth - this.getMeasuredWidth());

            _offsetRatio *= this.scrollProgress;
        } else {

            _offsetRatio = (float) (this.contentWidth - this.getMeasuredWidth());

            _offsetRatio *= this.maxRatio;
        }

        this.scrollOffset = (int) _offsetRatio;
    }

    /**
     * Body of the 16 ms loop; it reposts itself only while a tracking flag stays set, so clearing
     * both flags ends the loop.
     */
    private void stepScroll() {
        if (this.currentIndex != this.targetIndex) {
            this.applyEdgeScroll();
            if (this.isTracking || this.isAutoScrolling) {
                this.scheduleStep();
            }
        }
    }

    private boolean dragTo(float x, float rangeWidth, float thumbStart, float maxEnd) {
        this.updateSeekRatio(rangeWidth, thumbStart, maxEnd, x);
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    private boolean endTouch() {
        this.notifyRelease(this.seekRatio, 2);
        return true;
    }

    /**
     * Takes the larger of thumbStart and touchX so the seek never falls below the thumb. Below
     * startOffset it snaps to startOffset; above maxEnd it stays at maxEnd. Example: startOffset
     * 0, range 1000, thumbStart 200, maxEnd 800: touch 500 gives 0.5, touch 100 gives 0.2, touch
     * 900 gives 0.8.
     */
    private void updateSeekRatio(float rangeWidth, float thumbStart, float maxEnd, float touchX) {
        if (Math.max(thumbStart, touchX) < (float) this.startOffset) {
            maxEnd = (float) this.startOffset;
        } else if (!(Math.max(thumbStart, touchX) > maxEnd)) {
            if (Math.max(thumbStart, touchX) > rangeWidth + (float) this.startOffset) {
                maxEnd = rangeWidth + (float) this.startOffset;
            } else {
                maxEnd = Math.max(thumbStart, touchX);
            }
        }

        this.seekRatio = (maxEnd - (float) this.startOffset) / rangeWidth;
        this.notifyPosition(this.seekRatio);
    }

    /**
     * Reports tracking as false before the first position, so the listener sees the state change
     * before any ratio.
     */
    private boolean beginTouch(float x, float rangeWidth, float thumbStart, float maxEnd) {
        this.notifyTracking(false);
        this.updateSeekRatio(rangeWidth, thumbStart, maxEnd, x);
        return true;
    }

    /**
     * Removing before posting keeps only one pending step. Without a Handler, as when the view is
     * detached, nothing is scheduled.
     */
    private void scheduleStep() {
        Handler handler = this.getHandler();
        if (handler != null) {
            handler.removeCallbacks(this.scrollRunnable);
            handler.postDelayed(this.scrollRunnable, 16L);
        }
    }

    /**
     * Each call restarts the 500 ms delay, so contentWidth is recomputed only after the finger
     * rests that long.
     */
    private void scheduleLayout() {
        Handler handler = this.getHandler();
        if (handler != null) {
            handler.removeCallbacks(this.contentSizeRunnable);
            handler.postDelayed(this.contentSizeRunnable, 500L);
        }
    }

    /**
     * Edge zones are the startOffset-wide strips at each side of the view; the hold timer starts
     * only on first entry, so staying in a zone keeps accumulating frames.
     */
    private void checkEdgeScroll(float touchX) {
        if (touchX < (float) this.startOffset && this.currentIndex != this.targetIndex) {
            if (this.holdStartTime == 0L) {
                this.holdStartTime = System.currentTimeMillis();
            }

            this.scrollDirection = -this.scrollStep;
            this.applyEdgeScroll();
            this.scheduleStep();
        } else if (touchX > (float) (this.getMeasuredWidth() - this.startOffset) && this.currentIndex != this.targetIndex) {
            if (this.holdStartTime == 0L) {
                this.holdStartTime = System.currentTimeMillis();
            }

            this.scrollDirection = this.scrollStep;
            this.scheduleStep();
            this.applyEdgeScroll();
        } else {
            Handler handler = this.getHandler();
            if (handler != null) {
                handler.removeCallbacks(this.scrollRunnable);
            }

            this.holdStartTime = 0L;
        }
    }

    /**
     * Moves by scrollDirection once per whole 16 ms frame since holdStartTime. Example: direction
     * 9 px and 40 ms elapsed give 2 frames, or 18 px. holdStartTime then advances 32 ms, keeping
     * the 8 ms remainder for the next step.
     */
    private void applyEdgeScroll() {
        if (this.isTracking || this.isAutoScrolling) {
            long now = System.currentTimeMillis();
            long pressDuration = now - this.holdStartTime;
            if (pressDuration >= 16L) {
                int _contentWidth = this.contentWidth;
                int _startOffset = this.startOffset;
                float _rangeWidth = (float) (_contentWidth - _startOffset * 2);
                float _thumbStart = (float) ((int) (this.scrollProgress * _rangeWidth) + _startOffset);
                float _maxEnd = (float) ((int) (this.maxRatio * _rangeWidth) + _startOffset);
                long _dragDistance = (long) this.scrollDirection * (pressDuration / 16L);
                if (this.isTracking || this.isAutoScrolling) {
                    this.scrollOffset = this.clampScroll(this.scrollOffset + (int) _dragDistance);
                    // touchOffset is the raw finger x, so adding the new offset re-seeks to the
                    // content point now under the finger.
                    this.dragTo(this.touchOffset + (float) this.scrollOffset, _rangeWidth, _thumbStart, _maxEnd);
                }

                // Advance by the whole 16 ms frames consumed
                this.holdStartTime += pressDuration / 16L * 16L;
            }
        }

    }

    /**
     * Drops any pending rescale so a late contentSizeRunnable can't re-zoom after the finger
     * lifts.
     */
    private void resetTouch() {
        Handler handler = this.getHandler();
        if (handler != null) {
            handler.removeCallbacks(this.contentSizeRunnable);
        }

        this.contentWidth = this.getMeasuredWidth();
        this.scrollOffset = 0;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Both runnables are created here, so any scheduling before construction finishes would post
     * null. doubleUnit and quadUnit are 2 and 4 times unitSize via shifts.
     */
    protected void initDefaults(Context context) {
        this.unitSize = AppUtils.dpToPx(context, 2.0F);
        this.doubleUnit = this.unitSize << 1;
        this.quadUnit = this.doubleUnit << 1;
        this.verticalInset = AppUtils.dpToPx(context, 2.0F);
        this.gapSize = AppUtils.dpToPx(context, 4.0F);
        this.thumbWidth = AppUtils.dpToPx(context, 10.0F);
        this.startOffset = 0;
        this.zoomScale = 1.0F;
        this.scrollOffset = 0;
        this.scrollStep = AppUtils.dpToPx(context, 3.0F);
        this.contentSizeRunnable = () -> ZoomScrollView.this.updateContentSize();
        this.scrollRunnable = () -> ZoomScrollView.this.stepScroll();
    }

    /**
     * Visible band of content in view coordinates. Example: contentWidth 2000, startOffset 50,
     * scrollOffset 500, width 1000 give left 0 and right min(1450, 1000) = 1000.
     */
    protected Rect getBackgroundClipRect() {
        Rect _clipRect = new Rect();
        _clipRect.left = Math.max(this.startOffset - this.scrollOffset, 0);
        _clipRect.right = Math.min(this.contentWidth - this.scrollOffset - this.startOffset, this.getMeasuredWidth());
        _clipRect.top = this.verticalInset;
        _clipRect.bottom = this.getMeasuredHeight() - this.verticalInset;
        return _clipRect;
    }

    protected void drawContent(Canvas canvas) {
    }

    protected void notifyPosition(float ratio) {
        if (this.seekListener != null) {
            this.seekListener.onPositionChanged(this, ratio);
        }

    }

    protected void notifyTracking(boolean dragging) {
        if (this.seekListener != null) {
            this.seekListener.onTrackingChanged(this, dragging);
        }

    }

    protected void notifyRelease(float ratio, int mode) {
        if (this.seekListener != null) {
            this.seekListener.onScrollReleased(this, ratio, mode);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.contentWidth <= 0) {
            this.contentWidth = this.getMeasuredWidth();
        }

        canvas.save();
        canvas.clipRect(this.getBackgroundClipRect());
        // Translation happens only while the start inset is still on screen, so scrolled content
        // draws from the view's left edge.
        if (this.startOffset - this.scrollOffset > 0) {
            canvas.translate((float) (this.startOffset - this.scrollOffset), 0.0F);
        }

        this.drawContent(canvas);
        canvas.restore();
        canvas.save();
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch and null events are consumed but ignored.
        if (event != null && event.getPointerCount() < 2) {
            int _contentWidth = this.contentWidth;
            int _startOffset = this.startOffset;
            float _rangeWidth = (float) (_contentWidth - _startOffset * 2);
            // Geometry is computed from the state before this event, so a move uses the bounds
            // that held when it arrived.
            float _thumbStart = (float) ((int) (this.scrollProgress * _rangeWidth) + _startOffset);
            float _maxEnd = (float) ((int) (this.maxRatio * _rangeWidth) + _startOffset);
            this.touchOffset = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return this.beginTouch(event.getX() + (float) this.scrollOffset, _rangeWidth, _thumbStart, _maxEnd);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Collapses the zoom before reporting, so the listener receives the final
                    // seekRatio with mode 2.
                    this.resetTouch();
                    return this.endTouch();
                case MotionEvent.ACTION_MOVE:
                    this.recordTouchX(event.getX());
                    this.checkEdgeScroll(event.getX());
                    return this.dragTo(event.getX() + (float) this.scrollOffset, _rangeWidth, _thumbStart, _maxEnd);
                default:
                    return true;
            }
        } else {
            return true;
        }
    }

    public void setOnSeekBarChangeListener(OnScrollListener listener) {
        this.seekListener = listener;
    }

    /**
     * Takes effect at the next updateContentSize, which the 500 ms task runs.
     */
    public void setZoomInScale(float scale) {
        this.zoomScale = scale;
    }

    /**
     * Callbacks pass this view plus either a tracking flag or a ratio in the seek range; releases
     * also carry a mode.
     */
    public interface OnScrollListener {
        void onTrackingChanged(ZoomScrollView scrollView, boolean dragging);

        void onScrollReleased(ZoomScrollView scrollView, float ratio, int mode);

        void onPositionChanged(ZoomScrollView scrollView, float ratio);
    }
}

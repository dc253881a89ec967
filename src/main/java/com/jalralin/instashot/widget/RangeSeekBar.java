/*
 * Draws a horizontal range selector with two draggable thumbs and a cursor, and reports changes to
 * one OnSeekBarChangeListener. Each position is stored as a fraction of the width between the
 * padded edges. Touches flow from onTouchEvent through handleDown, handleMove and handleUp, which
 * pick the thumb or cursor, clamp the new position and notify the listener. Pressing a thumb
 * schedules a delayed zoom that widens controlWidth by zoomInScale and scrolls toward that thumb;
 * dragging near an edge then runs a 16 ms frame loop that shifts scrollX and replays the last
 * move. onDraw turns fractions into logical pixels, subtracts scrollX to get screen pixels, and
 * records the thumb screen positions that the scroll loop checks; releasing resets zoom and
 * scroll.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import app.util2.AppUtils;


public class RangeSeekBar extends View {
    /**
     * Screen x of the left thumb as last drawn (logical x minus scrollX), written by onDraw; while
     * it equals rightThumbPx, edge scrolling and animation frames are skipped.
     */
    protected int leftThumbPx;
    protected int rightThumbPx;
    /**
     * Runs onAnimationFrame; postAnimation keeps at most one copy of it pending.
     */
    protected Runnable animationRunnable;
    /**
     * Upper limit for the jutting edge of the overlay paths, set in init to 2.5 times the screen
     * width.
     */
    private float maxDrawWidth;
    private Bitmap arrowBitmap;
    private int arrowBitmapHeight;
    private Matrix arrowMatrix;

    private void postAnimation() {
        Handler handler = getHandler();
        // With no handler attached, no frame is scheduled.
        if (handler == null) return;
        // Removing before posting keeps a single pending frame, so repeated MOVE events do not
        // stack callbacks.
        handler.removeCallbacks(animationRunnable);
        handler.postDelayed(animationRunnable, 16); // 60fps
    }

    /** Delayed zoom-in after a thumb is pressed. */
    private void postZoomRunnable() {
        Handler h = getHandler();
        if (h == null) return;
        // Each call restarts the 500 ms wait, so the zoom fires only 500 ms after the last move
        // larger than the 2 dp threshold, or after the press itself.
        h.removeCallbacks(zoomRunnable);
        h.postDelayed(zoomRunnable, 500); // screen zoom delay
    }

    /** Start/stop edge-scroll when a thumb is dragged near the edges. */
    private void autoScrollAt(float x) {
        // The edge zones are thumbPadding wide; no scrolling starts while both thumbs sit at the
        // same screen x.
        if (x < thumbPadding && leftThumbPx != rightThumbPx) {
            // scrollStartTime is set only on entering a zone, so advanceScroll counts whole frames
            // from that moment and carries any remainder between calls.
            if (scrollStartTime == 0) {
                scrollStartTime = System.currentTimeMillis();
            }
            // A negative step moves scrollX toward 0, bringing content on the left into view.
            scrollSpeed = -scrollStepPx;
            advanceScroll(); // immediate first jump
            postAnimation();
        } else if (x > getMeasuredWidth() - thumbPadding && leftThumbPx != rightThumbPx) {
            if (scrollStartTime == 0) {
                scrollStartTime = System.currentTimeMillis();
            }
            scrollSpeed = scrollStepPx;
            postAnimation();
            advanceScroll();
        } else {
            // Leaving both edge zones stops the frame loop and clears the timer, so the next entry
            // starts fresh.
            Handler h = getHandler();
            if (h != null) h.removeCallbacks(animationRunnable);
            scrollStartTime = 0;
        }
    }

    /** Rebuild left overlay path (covers from timeline start up to the left thumb, plus a small jut). */
    private void buildLeftPath(int start, int end, int juyt) {
        // Logical pixels become screen pixels by subtracting scrollX, clamped to the view; for
        // example start 18 with scrollX 100 gives left 0.
        int left = Math.max(start - scrollX, 0);
        int right = Math.min(end - scrollX, getMeasuredWidth());
        // The current path bounds are compared below with the expected width, so the path is
        // rebuilt only when the geometry changed by at least half a pixel.
        leftPath.computeBounds(pathBounds, true);
        // The top edge reaches juyt pixels past the thumb, capped at maxDrawWidth, which gives the
        // shape a slanted right side.
        float e = right + juyt;
        if (e > maxDrawWidth) {
            e = maxDrawWidth;
        }
        if (Math.abs(pathBounds.width() - (right + juyt - left)) >= 0.5f) {
            leftPath.reset();
            // Traces bottom-left, top-left, the jutted top point, then the thumb at the bottom,
            // inset top and bottom by verticalInset.
            leftPath.moveTo(left, getMeasuredHeight() - verticalInset);
            leftPath.lineTo(left, verticalInset);
            leftPath.lineTo(e, verticalInset);
            leftPath.lineTo(right, getMeasuredHeight() - verticalInset);
            leftPath.close();
        }
    }

    /** Rebuild right overlay path (covers from right thumb to timeline end, plus a small jut). */
    private void buildRightPath(int start, int end, int juyt) {
        int left = Math.max(start - scrollX, 0);
        int right = Math.min(end - scrollX, getMeasuredWidth());
        rightPath.computeBounds(pathBounds, true);
        // The top-left corner starts juyt pixels before the thumb, unless measured width minus
        // left plus juyt exceeds maxDrawWidth; then it is fixed at measured width minus
        // maxDrawWidth.
        float start2 = getMeasuredWidth() - left + juyt;
        if (start2 > maxDrawWidth) {
            start2 = getMeasuredWidth() - maxDrawWidth;
        } else {
            start2 = left - juyt;
        }
        if (Math.abs(pathBounds.width() - (right + juyt - left)) >= 0.5f) {
            rightPath.reset();
            // Runs along the top from the jutted x to the end, down the right side, and back along
            // the bottom to the thumb, which gives a slanted left side.
            rightPath.moveTo(start2, verticalInset);
            rightPath.lineTo(right, verticalInset);
            rightPath.lineTo(right, getMeasuredHeight() - verticalInset);
            rightPath.lineTo(left, getMeasuredHeight() - verticalInset);
            rightPath.close();
        }
    }

    private void advanceScroll() {
        // Scrolling moves only while a thumb is held.
        if (!leftPressed && !rightPressed) return;

        long now = System.currentTimeMillis();
        long elapsed = now - scrollStartTime;
        if (elapsed < 16) return; // wait until at least one frame has elapsed

        // Thumb positions are recomputed from the current fractions in the zoomed logical width,
        // using the same formula as onDraw.
        int totalWidth = controlWidth;
        int effWidth = totalWidth - thumbPadding * 2;
        int leftX = thumbPadding + (int) (effWidth * leftProgress);
        int rightX = thumbPadding + (int) (effWidth * rightProgress);

        // num = total whole frames elapsed (may be > 1 if we were late)
        long num = elapsed / 16L;
        // Example: 40 ms elapsed gives num 2, and a scrollSpeed of -9 shifts the offset by -18;
        // scrollStartTime then advances 32 ms, so the leftover 8 ms counts toward the next frame.
        long share = scrollSpeed * num;

        int delta = (int) share;

        if (leftPressed || rightPressed) {
            // The scroll is clamped for the held thumb and direction, then the last touch x is
            // replayed at the new offset so the held thumb follows the scrolled content.
            scrollX = clampScroll(scrollX + delta);
            handleMove(lastEventX + scrollX, effWidth, leftX, rightX);
        }

        // Advancing by whole frames rather than jumping to now keeps partial frames from being
        // lost.
        scrollStartTime += num * 16L;
    }

    /** Reset zoom state, stop the zoom runnable and redraw. */
    private void onRelease() {
        // Cancels a pending zoom and drops back to the unzoomed width with no scroll.
        Handler h = getHandler();
        if (h != null) h.removeCallbacks(zoomRunnable);
        scrollStartTime = 0;
        controlWidth = getMeasuredWidth();
        scrollX = 0;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Thumb and cursor positions, each a fraction of the effective width (controlWidth minus twice
     * thumbPadding); 0 is the left padded edge and 1 is the right one.
     */
    protected float leftProgress = 0f;
    protected float cursorProgress = 0f;
    protected float rightProgress = 1f;
    /**
     * Fractions of the effective width that set how far the left and right overlay shapes jut past
     * their thumbs.
     */
    protected float overlayStart = 0f;
    protected float overlayEnd = 0f;


    // flags
    protected boolean leftPressed = false;
    protected boolean rightPressed = false;
    protected float touchX = 0f;

    // scrolling/zoom state
    protected Runnable zoomRunnable;
    protected int scrollStepPx = 0;          // edge scroll step (pixels per frame)
    protected int scrollSpeed = 0;           // signed: - = left, + = right
    /**
     * Factor applied to the measured width when the zoom fires; the value 1.0 from init gives no
     * zoom until setZoomInScale is called.
     */
    protected float zoomInScale;
    protected int scrollX;                          // current horizontal scroll offset

    // layout/metrics
    protected int defaultColor = 0xFF1DE9B6;
    protected int overlayColor = 0x80000000;

    /**
     * A 2 dp length used as the handle's inner extent and as the corner radius of the handle
     * rectangle.
     */
    private int cornerRadius;
    private int twiceCornerRadius;
    private int fourTimesCornerRadius;

    protected int thumbPadding;             // inset from view edges
    protected int verticalInset;            // top/bottom inset for rect
    protected int touchTolerance;           // px ±for thumb hit area
    protected int controlWidth;             // logical full width (zoomed if needed)

    /**
     * Raw screen x of the latest touch event; advanceScroll reuses it while the finger rests near
     * an edge.
     */
    protected float lastEventX = 0f;

    // drawing helpers
    protected Rect clipRect = new Rect();
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Single listener; every notify method does nothing while it is null.
     */
    protected OnSeekBarChangeListener listener;

    // animation timing
    private long scrollStartTime = 0;

    /**
     * Cached overlay shapes, reused across frames and reset only when their width changes.
     */
    private Path leftPath = new Path();
    private Path rightPath = new Path();
    /**
     * Scratch bounds reused on every draw to avoid allocation.
     */
    private final RectF pathBounds = new RectF();

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init, so the colors are set before the first draw.
        readAttributes(attrs, 0);
        init(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
        init(context);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a =
                getContext().obtainStyledAttributes(attrs, slideshow.videomaker.music.photoslideshow.R.styleable.RangeSeekBar, defStyle, 0);
        // Styleable index 1 holds the thumb color and index 0 the overlay color; each field keeps
        // its default when its attribute is absent.
        if (a.hasValue(1)) {
            defaultColor = a.getColor(1, defaultColor);
        }
        if (a.hasValue(0)) {
            overlayColor = a.getColor(0, defaultColor);
        }
        a.recycle();
    }

    protected void init(Context ctx) {
        // The arrow is decoded once, and its height is cached for vertical centering in drawArrow.
        arrowBitmap = BitmapFactory.decodeResource(ctx.getResources(),
                slideshow.videomaker.music.photoslideshow.R.drawable.icon_music_arrow);
        arrowMatrix = new Matrix();

        cornerRadius = AppUtils.dpToPx(ctx, 2f);
        twiceCornerRadius = cornerRadius * 2;
        fourTimesCornerRadius = twiceCornerRadius * 2;

        arrowBitmapHeight = arrowBitmap.getHeight();
        verticalInset = AppUtils.dpToPx(ctx, 2f);
        touchTolerance = AppUtils.dpToPx(ctx, 10f);
        thumbPadding = AppUtils.dpToPx(ctx, 18f);
        zoomInScale = 1.0f;

        scrollX = 0;
        scrollStepPx = AppUtils.dpToPx(ctx, 3f);
        // The overlay jut cap comes from the screen width, not from the view width.
        maxDrawWidth = app.util3.AppUtils.getScreenWidth(ctx) * 2.5f;

        // runnables
        zoomRunnable = () -> applyZoom(); // zoom in

        animationRunnable = this::onAnimationFrame;
    }

    /**
     * Sets the logical width without redrawing; applyZoom and onRelease overwrite it, and onDraw
     * replaces a value of zero or less with the measured width.
     */
    public void setControlWidth(int i) {
        controlWidth = i;
    }

    /** Apply the zoom scale to controlWidth and scroll to the pressed thumb. */
    private void applyZoom() {
        // Example: a measured width of 400 with zoomInScale 3 gives controlWidth 1200; with the
        // left thumb held at 0.5, scrollX becomes (1200 - 400) * 0.5 = 400.
        controlWidth = (int) (getMeasuredWidth() * zoomInScale);
        ViewCompat.postInvalidateOnAnimation(this);
        // When the left thumb is not pressed, the right thumb's fraction positions the scroll.
        scrollX = (int) (leftPressed
                ? (controlWidth - getMeasuredWidth()) * leftProgress
                : (controlWidth - getMeasuredWidth()) * rightProgress);
    }

    private void onAnimationFrame() {
        // Frames stop once the thumbs overlap on screen or no thumb is held; autoScrollAt starts
        // them again.
        if (leftThumbPx != rightThumbPx) {
            advanceScroll();
            if (leftPressed || rightPressed) {
                postAnimation(); // keep ticking while active
            }
        }
    }

    private int clampScroll(int proposed) {
        // Example with controlWidth 1200 and a view of 400: dragging the right thumb rightward
        // caps scrollX at 800, and dragging the left thumb rightward caps it where the right thumb
        // reaches the view's right edge.
        int usableWidth = controlWidth - thumbPadding * 2;

        int leftX = (int) (usableWidth * this.leftProgress) + thumbPadding;
        int rightX = (int) (usableWidth * this.rightProgress) + thumbPadding;

        if (leftPressed) {
            // left thumb drag
            if (scrollSpeed < 0) {
                // scroll left, max 0
                return Math.max(0, proposed);
            } else {
                // scroll right, stop before right thumb
                return Math.min(rightX - getMeasuredWidth(), proposed);
            }
        } else {
            // right thumb drag
            if (scrollSpeed < 0) {
                // scroll left, stop after left thumb
                return Math.max(leftX, proposed);
            } else {
                // scroll right, max controlWidth
                return Math.min(controlWidth - getMeasuredWidth(), proposed);
            }
        }
    }

    protected void updateClipRect() {
        // Clips to the padded content area of the logical width, converted to screen pixels and
        // limited to the view.
        clipRect.left = Math.max(this.thumbPadding - this.scrollX, 0);
        clipRect.right = Math.min(controlWidth - this.scrollX - this.thumbPadding, getMeasuredWidth());
        clipRect.top = this.verticalInset;
        clipRect.bottom = getMeasuredHeight() - this.verticalInset;
    }

    private void checkMoveThreshold(float thumbX) {
        // Once zoomed, the logical width exceeds the view, so the zoom timer is no longer
        // restarted.
        if (controlWidth > getMeasuredWidth()) {
            return;
        }
        // only respond if thumb moved more than 2 dp
        if (Math.abs(this.touchX - thumbX) > AppUtils.dpToPx(this.getContext(), 2)) {
            // touchX becomes the new reference, so the next threshold test is measured from this
            // position.
            touchX = thumbX;
            if (leftPressed || rightPressed) {
                postZoomRunnable();
            }
        }
    }

    // ── DRAWING ──────────────────────────────────────────────────────────────────

    /**
     * Subclasses implement content drawing *inside* the padded/clipped area.
     */
    protected void drawContent(Canvas canvas) {

    }

    private void drawSelectedBackground(Canvas canvas, int leftX, int rightX) {
        // Selection between the thumbs in screen pixels; when it lies wholly off screen the width
        // is zero or negative and nothing is drawn.
        int clampedLeft = Math.max(leftX - scrollX, 0);
        int clampedRight = Math.min(rightX - scrollX, getMeasuredWidth());
        final int topDiff = this.verticalInset;

        int w = clampedRight - clampedLeft;
        if (w <= 0) return;

        // top strip
        paint.setColor(0xFFC1F005);
        // The top and bottom strips fill the verticalInset bands that the overlay paths leave
        // open, marking the selected range.
        canvas.drawRect(clampedLeft, 0, clampedRight, topDiff, paint);

        // bottom strip
        canvas.drawRect(clampedLeft, getMeasuredHeight() - topDiff, clampedRight, getMeasuredHeight(), paint);
    }

    private void drawOverlayPath(Canvas canvas, Path path) {
        paint.setColor(this.overlayColor);
        canvas.drawPath(path, paint);
    }

    private void drawArrow(Canvas canvas, int x, boolean left) {
        int clampedX = x - this.scrollX;
        // Thumbs lying more than touchTolerance beyond either view edge are not drawn.
        if (clampedX + this.touchTolerance < 0 || clampedX - this.touchTolerance > this.getMeasuredWidth()) {
            return;
        }
        paint.setColor(0xFFC1F005);
        // The handle extends 5 * verticalInset outward from the thumb (to the left for the left
        // thumb, to the right for the right one) and cornerRadius inward.
        float rectLeft = clampedX - (left ? 5 * verticalInset : cornerRadius);
        float rectRight = clampedX + (left ? cornerRadius : 5 * verticalInset);
        canvas.drawRoundRect(rectLeft, 0, rectRight, getMeasuredHeight(), cornerRadius, cornerRadius, paint);
        if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
            if (left) {
                // The left arrow is drawn unrotated at the handle's outer edge, centered
                // vertically.
                canvas.drawBitmap(arrowBitmap, clampedX - 5 * verticalInset - cornerRadius,
                        getHeight() / 2f - arrowBitmapHeight / 2f, null);
            } else {
                final int cx = arrowBitmap.getWidth() >> 1;
                final int cy = arrowBitmap.getHeight() >> 1;
                arrowMatrix.reset();
                // The right arrow is the same bitmap turned 180 degrees about its own center, then
                // moved onto the handle.
                arrowMatrix.postRotate(180, cx, cy);
                arrowMatrix.postTranslate(clampedX - this.verticalInset - cornerRadius,
                        getHeight() / 2f - arrowBitmapHeight / 2f);
                canvas.drawBitmap(arrowBitmap, arrowMatrix, null);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Until a width is set or a zoom fires, the logical width is the view's measured width.
        if (controlWidth <= 0) {
            controlWidth = getMeasuredWidth();
        }
        // Example: controlWidth 1000 with thumbPadding 18 gives effectiveWidth 964, and
        // leftProgress 0.25 puts leftX at 18 + 241 = 259 logical pixels.
        int effectiveWidth = controlWidth - 2 * this.thumbPadding;
        int leftX = this.thumbPadding + (int) (effectiveWidth * this.leftProgress);
        int rightX = this.thumbPadding + (int) (effectiveWidth * this.rightProgress);

        // Jut widths leave out the padding offset, so they are lengths rather than positions.
        int overlayLeftX = (int) (effectiveWidth * this.overlayStart);
        int overlayRightX = (int) (effectiveWidth * this.overlayEnd);

        // Content is clipped and translated in its own save/restore, so the overlays and thumbs
        // below draw in plain view coordinates.
        canvas.save();
        updateClipRect();
        canvas.clipRect(this.clipRect);

        // Translate for content
        if (thumbPadding - scrollX > 0) {
            canvas.translate(thumbPadding - scrollX, 0);
        }
        drawContent(canvas);
        canvas.restore();

        canvas.save();
        // The overlays cover from the left padded edge to the left thumb and from the right thumb
        // to the right padded edge.
        buildLeftPath(thumbPadding, leftX, overlayLeftX);
        drawOverlayPath(canvas, leftPath);

        buildRightPath(rightX, controlWidth - thumbPadding, overlayRightX);
        drawOverlayPath(canvas, rightPath);

        // Draw left arrow
        drawArrow(canvas, leftX, true);
        // These screen positions feed autoScrollAt, onAnimationFrame and getPressedPx, so they
        // reflect the last drawn frame.
        leftThumbPx = leftX - scrollX;

        // Draw right arrow
        drawArrow(canvas, rightX, false);
        rightThumbPx = rightX - scrollX;

        // Drawn last, so the strips sit above the overlays.
        drawSelectedBackground(canvas, leftX, rightX);

        canvas.restore();
    }

    // ── TOUCH ────────────────────────────────────────────────────────────────────

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Null and multi-touch events are consumed with no effect; a disabled view returns false
        // so the event is not consumed.
        if (event == null) return true;
        if (event.getPointerCount() >= 2) return true;
        if (!this.isEnabled()) return false;

        // Thumb positions are in zoomed logical pixels; adding scrollX below moves the touch x
        // into the same space.
        int effectiveWidth = controlWidth - 2 * this.thumbPadding;
        float leftX = this.thumbPadding + (int) (effectiveWidth * this.leftProgress);
        float rightX = this.thumbPadding + (int) (effectiveWidth * this.rightProgress);
        // Stored so that advanceScroll can replay the move while the finger stays still.
        lastEventX = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return handleDown(event.getX() + scrollX, effectiveWidth, leftX, rightX);
            case MotionEvent.ACTION_MOVE:
                // The zoom timer and edge scroll are updated before the move is applied.
                checkMoveThreshold(event.getX());
                autoScrollAt(event.getX());
                return handleMove(event.getX() + scrollX, effectiveWidth, leftX, rightX);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zoom and scroll are reset before handleUp clears the pressed flag and reports
                // the final value.
                onRelease();
                return handleUp();
        }

        return true;
    }

    /** Decide which thumb (if any) to drag based on proximity + state. */
    private boolean handleDown(float thumbX, float effectiveWidth, float leftX, float rightX) {
        // Hit testing uses the measured width rather than controlWidth, matching the unzoomed
        // layout that onRelease restores after each press.
        touchX = thumbX;
        int leftPx = thumbPadding + (int) ((getMeasuredWidth() - 2 * thumbPadding) * leftProgress);
        int rightPx = thumbPadding + (int) ((getMeasuredWidth() - 2 * thumbPadding) * rightProgress);

        // outside touch region
        if (touchX < leftPx - touchTolerance
                || touchX > rightPx + touchTolerance) {
            return true;
        }

        // inside a thumb, begin zoom + choose the nearer thumb
        if (thumbX >= leftPx - touchTolerance && thumbX <= leftPx + touchTolerance
                || thumbX >= rightPx - touchTolerance && thumbX <= rightPx + touchTolerance) {
            postZoomRunnable();
            return chooseThumbToDrag(thumbX, effectiveWidth, leftX, rightX);
        } else {
            return startCenterDrag(thumbX, effectiveWidth, leftX, rightX);
        }
    }

    /** While moving, clamp to bounds and update whatever is pressed. */
    private boolean handleMove(float thumbX, float effectiveWidth, float leftX, float rightX) {
        // Only the thumb chosen at press time moves; when none was chosen, the move drives the
        // cursor.
        if (leftPressed) {
            moveLeftThumb(effectiveWidth, rightX, thumbX);
        } else if (rightPressed) {
            moveRightThumb(effectiveWidth, leftX, thumbX);
        } else {
            moveCursor(effectiveWidth, leftX, rightX, thumbX);
        }
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    /** End any drag/press and notify listeners. */
    private boolean handleUp() {
        // At most one pressed flag is set at a time, so exactly one stop notification is sent.
        if (leftPressed) {
            leftPressed = false;
            notifyTouchStopped(leftProgress, 0);
        } else if (rightPressed) {
            rightPressed = false;
            notifyTouchStopped(rightProgress, 1);
        } else {
            notifyTouchStopped(cursorProgress, 2);
        }
        return true;
    }

    /**
     * Compares proximity of touch X to each thumb and starts dragging the closer one.
     */
    private boolean chooseThumbToDrag(float x,
                                      float effectiveWidth,
                                      float leftX, float rightX) {
        // Ties matter when the thumbs coincide: at fraction 1 the left thumb is taken so it can be
        // pulled back, at 0 the right thumb so it can be pushed forward, and otherwise the side of
        // the touch decides.
        float distLeft = Math.abs(x - leftX);
        float distRight = Math.abs(x - rightX);

        if (distLeft < distRight) {
            leftPressed = true;
            notifyPressedChanged(true);
            moveLeftThumb(effectiveWidth, rightX, x);
        } else if (leftProgress >= 1.0f && rightProgress >= 1.0f) {
            leftPressed = true;
            notifyPressedChanged(true);
            moveLeftThumb(effectiveWidth, rightX, x);
        } else if (distLeft > distRight) {
            rightPressed = true;
            notifyPressedChanged(true);
            moveRightThumb(effectiveWidth, leftX, x);
        } else if (leftProgress <= 0.0f && rightProgress <= 0.0f) {
            rightPressed = true;
            notifyPressedChanged(true);
            moveRightThumb(effectiveWidth, leftX, x);
        } else if (distLeft == distRight) {
            if (x < leftX) {
                leftPressed = true;
                notifyPressedChanged(true);
                moveLeftThumb(effectiveWidth, rightX, x);
            } else if (x >= leftX) {
                rightPressed = true;
                notifyPressedChanged(true);
                moveRightThumb(effectiveWidth, leftX, x);
            } else {
                return true;
            }
        } else {
            return true;
        }
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    /** Start a center cursor drag (no specific thumb). */
    private boolean startCenterDrag(float x,
                                    float effectiveWidth,
                                    float leftX, float rightX) {
        // false tells the listener that a cursor drag, not a thumb press, began.
        notifyPressedChanged(false);
        moveCursor(effectiveWidth, leftX, rightX, x);
        return true;
    }

    // ── MOVE HELPERS ─────────────────────────────────────────────────────────────

    /**
     * Moves the left thumb, clamped between the start and the right thumb; updates leftProgress.
     */
    private void moveLeftThumb(float effectiveWidth,
                               float rightX, float x) {
        // Clamped between the left padded edge and the right thumb; the maxX test applies only
        // when the right thumb lies beyond the end.
        int minX = thumbPadding;
        int maxX = thumbPadding + (int) effectiveWidth;
        float clamped = (x < minX) ? minX
                : (x > rightX) ? rightX
                : (x > maxX) ? maxX
                : x;
        // Example: effectiveWidth 964, padding 18 and x 500 give (500 - 18) / 964 = 0.5.
        this.leftProgress = (clamped - this.thumbPadding) / effectiveWidth;
        notifyLeftProgress(this.leftProgress);
    }

    /**
     * Moves the right thumb, clamped between the left thumb and the end; updates rightProgress.
     */
    private void moveRightThumb(float effectiveWidth,
                                float leftX, float x) {
        // The right thumb cannot pass the left thumb or the right padded edge.
        float minX = leftX;
        int maxX = thumbPadding + (int) effectiveWidth;
        float clamped = (x < minX) ? minX
                : (x > maxX) ? maxX
                : x;
        this.rightProgress = (clamped - this.thumbPadding) / effectiveWidth;
        notifyRightProgress(this.rightProgress);
    }

    /**
     * Moves the center cursor; clamps it inside [leftX .. rightX] and [padding .. controlWidth-padding].
     */
    private void moveCursor(float effectiveWidth,
                            float leftX, float rightX, float x) {
        float maxX = thumbPadding + effectiveWidth;
        // Taking the max first keeps the cursor at or to the right of the left thumb; the position
        // is then clamped to the right thumb.
        float candidate = Math.max(leftX, x);
        float cursorX = (candidate < thumbPadding) ? thumbPadding
                : (candidate > rightX) ? rightX
                : (candidate > maxX) ? maxX
                : candidate;
        this.cursorProgress = (cursorX - this.thumbPadding) / effectiveWidth;
        notifyCursorChanged(this.cursorProgress);
    }

// ── LISTENER NOTIFICATIONS ───────────────────────────────────────────────────

    protected void notifyLeftProgress(float progress) {
        if (listener != null) {
            listener.onLeftProgressChanged(this, progress);
        }
    }

    protected void notifyRightProgress(float progress) {
        if (listener != null) {
            listener.onRightProgressChanged(this, progress);
        }
    }

    protected void notifyCursorChanged(float progress) {
        if (listener != null) {
            listener.onCursorProgressChanged(this, progress);
        }
    }

    protected void notifyPressedChanged(boolean isThumb) {
        if (listener != null) {
            listener.onPressedChanged(this, isThumb);
        }
    }

    /**
     * which is 0 for the left thumb, 1 for the right thumb and 2 for the cursor.
     */
    protected void notifyTouchStopped(float progress, int which) {
        if (listener != null) {
            listener.onTouchStopped(this, progress, which);
        }
    }

    // ── PUBLIC API ───────────────────────────────────────────────────────────────

    public float getLeftProgress() {
        return leftProgress;
    }

    /**
     * The overlay fractions are stored as given and the view is redrawn; 0 means no jut.
     */
    public void setOverLayerProgressEnd(float p) {
        overlayEnd = p;
        invalidate();
    }

    public void setOverLayerProgressStart(float p) {
        overlayStart = p;
        invalidate();
    }

    public float getRightProgress() {
        return rightProgress;
    }

    /** screen px of the currently pressed thumb (0 if none) */
    public int getPressedPx() {
        return leftPressed ? leftThumbPx : rightPressed ? rightThumbPx : 0;
    }

    /**
     * Stored without clamping and not reported to the listener; onDraw and the move helpers treat
     * it as a fraction of the effective width.
     */
    public void setLeftProgress(float progress) {
        leftProgress = progress;
        invalidate();
    }

    public void setRightProgress(float progress) {
        rightProgress = progress;
        invalidate();
    }

    /**
     * Takes effect at the next zoom; controlWidth is not changed here.
     */
    public void setZoomInScale(float scale) {
        zoomInScale = scale;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
    }

    // ── CALLBACK INTERFACE ──────────────────────────────────────────────────────

    public interface OnSeekBarChangeListener {
        void onLeftProgressChanged(RangeSeekBar rangeSeekBar, float value);

        void onRightProgressChanged(RangeSeekBar rangeSeekBar, float value);

        void onCursorProgressChanged(RangeSeekBar rangeSeekBar, float value);

        /**
         * isThumb is true when a thumb press starts and false when a cursor drag starts.
         */
        void onPressedChanged(RangeSeekBar rangeSeekBar, boolean isThumb);

        void onTouchStopped(RangeSeekBar rangeSeekBar, float value, int which);
    }
}

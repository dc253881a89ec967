/*
 * Keeps five ratios between 0 and 1: the two handles, the play position and two overlay lengths.
 * It maps them to pixels across the width less one handle width on each side and draws them in
 * layers. A touch-down picks what to drag by its distance from each handle; each move then updates
 * that value and notifies the listener, and release reports the final value. Setters clamp and
 * redraw but never notify.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal range bar: a left and a right handle cut a range out of the whole (both as ratios
 * from 0 to 1), a line marks the play position, and an overlay range (the fades) is tinted.
 * Dragging a handle moves it; dragging elsewhere seeks.
 */
public class OverlaySeekBar extends View {
    /** What a drag moved, as handed to {@link OnChangeListener#onSeekProgress}. */
    public static final int DRAG_LEFT = 0;
    public static final int DRAG_RIGHT = 1;
    public static final int DRAG_SEEK = 2;

    /**
     * Called only from touches: the three Changed methods on down and each move for the dragged
     * value, onDragStateChanged with true on down and false on release, and onSeekProgress once on
     * release.
     */
    public interface OnChangeListener {
        void onLeftProgressChanged(OverlaySeekBar seekBar, float ratio);

        void onRightProgressChanged(OverlaySeekBar seekBar, float ratio);

        void onSeekProgressChanged(OverlaySeekBar seekBar, float ratio);

        void onDragStateChanged(OverlaySeekBar seekBar, boolean isDraggingProgress);

        void onSeekProgress(OverlaySeekBar seekBar, float ratio, int dragType);
    }

    protected final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel width of each handle, 12 dp; the bar is inset by this much on both sides so the
     * handles fit outside the range they bound.
     */
    private final float handleWidth;
    private float leftProgress;
    private float rightProgress = 1f;
    private float progress;
    /**
     * overlayStart and overlayEnd are shares of the selected range, not of the whole: 0.2 tints
     * the first fifth of the span between the handles.
     */
    private float overlayStart;
    private float overlayEnd;
    /**
     * What the current touch drags, one of the DRAG_ constants, or -1 while no touch is active.
     */
    private int dragType = -1;
    private OnChangeListener listener;

    public OverlaySeekBar(Context context) {
        this(context, null);
    }

    public OverlaySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlaySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handleWidth = 12 * getResources().getDisplayMetrics().density;
        barPaint.setColor(0xFF424242);
        rangePaint.setColor(0xFF3D5AFE);
        overlayPaint.setColor(0x66FFFFFF);
        handlePaint.setColor(Color.WHITE);
        progressPaint.setColor(0xFFFFC107);
        progressPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnSeekBarChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        rangePaint.setColor(color);
        invalidate();
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(float ratio) {
        leftProgress = clamp(ratio);
        invalidate();
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public void setRightProgress(float ratio) {
        rightProgress = clamp(ratio);
        invalidate();
    }

    /** The play position, as a ratio of the whole. */
    public void setProgress(float ratio) {
        progress = clamp(ratio);
        invalidate();
    }

    public void setOverLayerProgressStart(float ratio) {
        overlayStart = clamp(ratio);
        invalidate();
    }

    public void setOverLayerProgressEnd(float ratio) {
        overlayEnd = clamp(ratio);
        invalidate();
    }

    private static float clamp(float ratio) {
        return Math.max(0f, Math.min(1f, ratio));
    }

    private float barWidth() {
        // Kept at least 1 so the ratio conversions never divide by zero on a view narrower than
        // two handles.
        return Math.max(1f, getWidth() - 2 * handleWidth);
    }

    private float toX(float ratio) {
        // Example: with 12-pixel handles on a 224-pixel view the bar spans 200 pixels, so ratio
        // 0.5 maps to x = 12 + 100 = 112.
        return handleWidth + ratio * barWidth();
    }

    private float toRatio(float x) {
        return clamp((x - handleWidth) / barWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float left = toX(leftProgress);
        float right = toX(rightProgress);
        canvas.drawRect(handleWidth, top, getWidth() - handleWidth, bottom, barPaint);
        canvas.drawRect(left, top, right, bottom, rangePaint);
        float range = right - left;
        if (overlayStart > 0) {
            // Fades are measured inward from each handle; with a 100-pixel range and overlayStart
            // 0.3, the first 30 pixels are tinted.
            canvas.drawRect(left, top, left + range * overlayStart, bottom, overlayPaint);
        }
        if (overlayEnd > 0) {
            canvas.drawRect(right - range * overlayEnd, top, right, bottom, overlayPaint);
        }
        canvas.drawRect(left - handleWidth, top, left, bottom, handlePaint);
        canvas.drawRect(right, top, right + handleWidth, bottom, handlePaint);
        float x = toX(progress);
        canvas.drawLine(x, top, x, bottom, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float ratio = toRatio(x);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each hit zone is centred on its handle's middle and reaches one handle width
                // either way. The left handle is tested first, so it wins where the zones overlap
                // on a narrow range.
                if (Math.abs(x - (toX(leftProgress) - handleWidth / 2)) <= handleWidth) {
                    dragType = DRAG_LEFT;
                } else if (Math.abs(x - (toX(rightProgress) + handleWidth / 2)) <= handleWidth) {
                    dragType = DRAG_RIGHT;
                } else {
                    dragType = DRAG_SEEK;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onDragStateChanged(this, true);
                }
                // The down point already applies, so a tap away from the handles seeks straight
                // there.
                moveTo(ratio);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(ratio);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragType != -1 && listener != null) {
                    // Reports the value the drag last set, as limited by moveTo, not the raw
                    // release position.
                    float result = dragType == DRAG_LEFT ? leftProgress : dragType == DRAG_RIGHT ? rightProgress : progress;
                    listener.onDragStateChanged(this, false);
                    listener.onSeekProgress(this, result, dragType);
                }
                dragType = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float ratio) {
        if (dragType == DRAG_LEFT) {
            // Each handle stops at the other and a seek is held inside the range, so a drag never
            // crosses the handles and a seek never leaves the selection.
            leftProgress = Math.min(ratio, rightProgress);
            if (listener != null) {
                listener.onLeftProgressChanged(this, leftProgress);
            }
        } else if (dragType == DRAG_RIGHT) {
            rightProgress = Math.max(ratio, leftProgress);
            if (listener != null) {
                listener.onRightProgressChanged(this, rightProgress);
            }
        } else if (dragType == DRAG_SEEK) {
            progress = Math.max(leftProgress, Math.min(ratio, rightProgress));
            if (listener != null) {
                listener.onSeekProgressChanged(this, progress);
            }
        }
        invalidate();
    }
}

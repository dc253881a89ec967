/*
 * Base for strategies that place a slider's icon, text and start/end handles inside a rectangle.
 * Subclasses compute the rect, the icon matrix and the text origin; this class supplies the text
 * clip rect and the handle drawing. The matrix and clip rect are reused fields, so each returned
 * object is overwritten by the next call on the same strategy.
 */
package app.timeline;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import slider.SliderState;

public abstract class BaseAlignStrategy {

    final Matrix matrix = new Matrix();

    private final Rect clipRect = new Rect();

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    BaseAlignStrategy() {
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public abstract float[] computePoints(RectF rectF, SliderState sliderState, Paint paint);

    public Rect computeClipRect(RectF rectF, SliderState sliderState) {
        // The top edge is pushed down by textPadding[1], and the int casts truncate each float
        // edge toward zero.
        clipRect.set((int) rectF.left, (int) (rectF.top + sliderState.textPadding[1]), (int) rectF.right, (int) rectF.bottom);
        return clipRect;
    }

    public abstract Matrix computeMatrix(RectF rectF, SliderState sliderState);

    public abstract RectF computeRect(float width, float height, SliderState sliderState);

    /**
     * A selected handle is drawn with the shared selectedHandle drawable, which first gets the
     * normal handle's bounds so it appears in the same spot; when both are selected, that one
     * drawable is given new bounds before the second draw.
     */
    public void drawHandles(Canvas canvas, SliderState sliderState, boolean firstSelected, boolean secondSelected) {
        Drawable firstHandle = sliderState.startHandle;
        if (firstSelected) {
            firstHandle = sliderState.selectedHandle;
            firstHandle.setBounds(sliderState.startHandle.getBounds());
        }
        firstHandle.draw(canvas);
        Drawable secondHandle = sliderState.endHandle;
        if (secondSelected) {
            secondHandle = sliderState.selectedHandle;
            secondHandle.setBounds(sliderState.endHandle.getBounds());
        }
        secondHandle.draw(canvas);
    }
}

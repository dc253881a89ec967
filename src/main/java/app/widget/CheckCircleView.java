/*
 * Draws a round colour swatch: a filled circle in the current colour, a red diagonal slash when
 * that colour is white, or otherwise a white ring when selected. Drawing goes into an offscreen
 * bitmap with its own Canvas, which is cleared on every onDraw and then copied onto the view's
 * canvas. The three Paint objects are static and shared by all instances, created by the first
 * constructor, so fillPaint's colour is set again on each draw.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import app.util2.ViewUtils;

public class CheckCircleView extends View {

    private static Paint fillPaint;
    private static Paint ringPaint;
    private static Paint slashPaint;

    /**
     * The value is in pixels, and onDraw uses size / 2 as the circle's radius.
     */
    private int size = ViewUtils.dpToPx(getContext(), 24);
    private int color = Color.GRAY;

    private boolean selected;
    private boolean attached;

    private Canvas canvas;
    private Bitmap bitmap;

    public CheckCircleView(Context context) {
        super(context);

        if (fillPaint == null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setStrokeWidth(ViewUtils.dpToPx(getContext(), 2));
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setColor(Color.WHITE);

            slashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            slashPaint.setColor(Color.RED);
            slashPaint.setStrokeWidth(ViewUtils.dpToPx(getContext(), 2));
            slashPaint.setStyle(Paint.Style.STROKE);
        }

        try {
            bitmap = Bitmap.createBitmap(ViewUtils.dpToPx(getContext(), size), ViewUtils.dpToPx(getContext(), size), Bitmap.Config.ARGB_4444);
            canvas = new Canvas(bitmap);
        } catch (Throwable e) {
            // bitmap is created again in onDraw
        }
    }

    public void updateSelected(boolean value, boolean animated) {
        // The flag that onDraw reads changes here and a redraw is requested, so the ring shows or
        // goes away on the next draw.
        if (selected == value) {
            return;
        }
        selected = value;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is recreated at the measured size when it is missing or its width differs,
        // and the old one is recycled first. For example, a view measured at 72 px replaces any
        // other-width bitmap with a 72x72 ARGB_8888 one.
        if (bitmap == null || bitmap.getWidth() != getMeasuredWidth()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            try {
                bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                this.canvas = new Canvas(bitmap);
            } catch (Throwable e) {
                // nothing is drawn without a bitmap
            }
        }

        fillPaint.setColor(color);

        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
            // The circle is centred in the view, but its radius comes from size and not from the
            // measured dimensions.
            this.canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, size / 2, fillPaint);

            if (color == Color.WHITE) {
                // white swatch is marked with a diagonal slash
                float cX = getMeasuredWidth() / 2;
                float cY = getMeasuredHeight() / 2;
                float length = (float) ((size / 2 - 5)  * Math.sin(Math.toRadians(45)));
                this.canvas.drawLine(cX - length, cY - length, cX + length, cY + length, slashPaint);
            } else if (selected) {
                ringPaint.setColor(Color.WHITE);
                this.canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                        (size - ringPaint.getStrokeWidth()) / 2.0f, ringPaint);
            }
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    public void setColor(int color)
    {
        this.color = color;
        invalidate();
    }

    public void setSize(int size)
    {
        // A repeated size returns early. A new size takes effect on the next draw because nothing
        // is invalidated here.
        if (this.size == size) {
            return;
        }
        this.size = size;
    }
}

/*
 * Draws a highlighted section on top of a RecyclerView's content, with a seek indicator inside it.
 * All geometry and drawables come from the shared SectionStyle, read fresh on every draw, so
 * changing its fields shows on the next redraw. Callers drive it through setRatio and setHidden.
 * Since hidden starts true, nothing is drawn until setHidden(false) is called.
 */
package com.jalralin.track.sectionseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.LayerDrawable;

import androidx.recyclerview.widget.RecyclerView;

class SectionSeekBarDecoration extends RecyclerView.ItemDecoration {

    private final Context context;
    /**
     * Reused across draws, and recoloured from style.color at the start of each pass.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final SectionStyle style;
    private final RectF contentRect = new RectF();
    private final RectF sectionRect = new RectF();
    /**
     * Filled only from a LayerDrawable edge. For any other edge drawable it keeps whatever it last
     * held, which is zero at first.
     */
    private final Rect padding = new Rect();
    /**
     * Fraction of the section width where the indicator centre sits. It is used as given, not
     * clamped.
     */
    private float ratio;
    private boolean hidden = true;

    SectionSeekBarDecoration(Context context, SectionStyle style) {
        this.context = context;
        this.style = style;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (hidden) {
            return;
        }

        final int width = c.getWidth();
        final int height = c.getHeight();

        paint.setColor(style.color);

        // Shade the areas left and right of the section
        c.drawRect(0, 0, style.leftInset, height, paint);
        c.drawRect(width - style.rightInset, 0, width, height, paint);

        // The section spans the canvas width minus both insets. Example: width 300, leftInset 20,
        // rightInset 30 gives 20..270.
        sectionRect.set(style.leftInset, 0, width - style.rightInset, height);


        if (style.edgeDrawable != null) {
            if (style.edgeDrawable instanceof LayerDrawable) {
                style.edgeDrawable.getPadding(padding);
            }
            contentRect.set(sectionRect);
            // Widens the frame outward by the drawable's padding plus handleMargin on each side,
            // so the edge art surrounds the section instead of covering it.
            contentRect.left -= padding.left + style.handleMargin;
            contentRect.right += padding.right + style.handleMargin;

            style.edgeDrawable.setBounds(
                (int) contentRect.left,
                (int) contentRect.top,
                (int) contentRect.right,
                (int) contentRect.bottom
            );
            style.edgeDrawable.draw(c);
        }

        if (style.indicatorDrawable != null) {
            float x = sectionRect.left + sectionRect.width() * ratio;
            // Centres the indicator on x. Example: section 20..270 with ratio 0.4 gives x = 20 +
            // 250 * 0.4 = 120, and indicatorWidth 6 gives bounds 117..123.
            float left = x - style.indicatorWidth / 2.0f;
            style.indicatorDrawable.setBounds(
                (int) left,
                0,
                (int) (left + style.indicatorWidth),
                height
            );
            style.indicatorDrawable.draw(c);
        }
    }

}

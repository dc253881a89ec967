/*
 * Paints an overlay above a RecyclerView's items: the strips left of startX and within endInset of
 * the right edge are filled with fillColor, a frame drawable is stretched around the section
 * between them, and an indicator drawable is centered at the progress fraction of that section.
 * Nothing is drawn until setHidden(false), and the progress and style fields are read on each
 * pass, so changes show at the next redraw.
 */
package com.jalralin.track.sectionseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.LayerDrawable;

import androidx.recyclerview.widget.RecyclerView;

class OverlayDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Context context;
    private final OverlayStyle style;
    private final RectF overlayRect = new RectF();
    private final RectF sectionRect = new RectF();
    private final Rect paddingRect = new Rect();
    private boolean hidden = true;
    /**
     * Fraction of the section width; 0 puts the indicator's center on the section's left edge and
     * 1 on its right edge.
     */
    private float progress;

    OverlayDecoration(Context context, OverlayStyle style) {
        this.context = context;
        this.style = style;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (hidden) {
            return;
        }
        int canvasWidth = c.getWidth();
        int canvasHeight = c.getHeight();
        paint.setColor(style.fillColor);
        c.drawRect(0, 0, style.startX, canvasHeight, paint);
        c.drawRect(canvasWidth - style.endInset, 0, canvasWidth, canvasHeight, paint);
        sectionRect.set(style.startX, 0, canvasWidth - style.endInset, canvasHeight);
        if (style.frameDrawable != null) {
            if (style.frameDrawable instanceof LayerDrawable) {
                // Other drawables leave paddingRect unchanged, and it stays all zeros until a
                // LayerDrawable has written into it.
                style.frameDrawable.getPadding(paddingRect);
            }
            //框的位置
            overlayRect.set(sectionRect);
            // Both sides grow by the drawable's padding plus startInset. For example, a section of
            // 40..940 with padding 8 on each side and startInset 4 gives frame bounds of 28..952.
            overlayRect.left = overlayRect.left - (paddingRect.left + style.startInset);
            overlayRect.right = overlayRect.right + (paddingRect.right + style.startInset);
            style.frameDrawable.setBounds((int) overlayRect.left, (int) overlayRect.top, (int) overlayRect.right, (int) overlayRect.bottom);
            style.frameDrawable.draw(c);
        }
        if (style.indicatorDrawable != null) {
            //当前进度框
            float indicatorLeft = sectionRect.left + sectionRect.width() * progress;
            float indicatorStart = indicatorLeft - style.indicatorWidth / 2;
            style.indicatorDrawable.setBounds((int) indicatorStart,
                    0,
                    (int) (indicatorStart + style.indicatorWidth),
                    canvasHeight);
            style.indicatorDrawable.draw(c);
        }
    }

}

/*
 * Lays out a slider row with the icon scaled to fit at the left and the text starting just after
 * it, both centered vertically in the rect. The rect itself is built from the layout padding and
 * the top and bottom heights.
 */
package app.timeline;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import slider.SliderState;

public class CenterAlignStrategy extends BaseAlignStrategy {

    private final String tag = "CenterAlign";

    public CenterAlignStrategy() {
    }

    @Override
    public Matrix computeMatrix(RectF rectF, SliderState sliderState) {
        // The matrix is shared, so the previous call's transform must be cleared before new steps
        // are added.
        matrix.reset();
        Rect src = sliderState.icon.getBounds();
        int drawableWidth = src.width();
        // Usable width excludes left and right icon padding and is floored at 1, so the scale can
        // never become zero or negative.
        float minPxSize = Math.max(1F, rectF.width() - sliderState.iconPadding[0] - sliderState.iconPadding[2]);
        // The smaller ratio keeps the icon inside both dimensions; e.g. a 100x50 icon in 80 px of
        // width and 30 px of height gives min(0.8, 0.6) = 0.6.
        float scale = Math.min(minPxSize / drawableWidth, rectF.height() / src.height());
        float leftPos = rectF.left + sliderState.iconPadding[0];
        // Rect center minus half the scaled icon height centers it vertically, then the top icon
        // padding shifts it down.
        float topPos = rectF.bottom - rectF.height() / 2F - src.height() * scale / 2F + sliderState.iconPadding[1];

        matrix.postScale(scale, scale);
        matrix.postTranslate(leftPos, topPos);
        return matrix;
    }

    @Override
    public float[] computePoints(RectF rectF, SliderState sliderState, Paint paint) {
        int drawableWidth = 0;
        Drawable drawable = sliderState.icon;
        // Without an icon the text starts at the left text padding alone; with one, the icon's
        // unscaled bounds width is added.
        if (drawable != null) {
            Rect src = drawable.getBounds();
            drawableWidth = src.width();
            src.height();
        }
        // Half of descent plus ascent is the distance from the baseline to the text's middle, so
        // subtracting it from the rect center centers the glyphs vertically.
        return new float[]{
                rectF.left + sliderState.textPadding[0] + drawableWidth,
                rectF.bottom - rectF.height() / 2F - (paint.descent() + paint.ascent()) / 2F + sliderState.textPadding[1]
        };
    }

    @Override
    public RectF computeRect(float width, float height, SliderState sliderState) {
        LayoutPadding layoutPadding = sliderState.layoutPadding;
        RectF rectF = new RectF();
        // Padding index 2 is the left edge, 0 the top and 3 the right; the height is the top
        // height plus the bottom height.
        rectF.set(
                layoutPadding.paddings[2],
                layoutPadding.paddings[0],
                width - layoutPadding.paddings[3],
                layoutPadding.paddings[0] + layoutPadding.topHeight + layoutPadding.bottomHeight
        );
        return rectF;
    }

}

/*
 * Places an item's icon and text label inside its rectangle using the margins held in a
 * SliderState, and provides no anchor rectangle.
 */
package app.track.view;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import slider.SliderState;

public class ItemLayoutStrategy extends TrackItemRenderer {
    @Override
    public Matrix computeMatrix(RectF rect, SliderState state) {
        // The matrix is shared with the superclass and reset on each call so translations do not
        // pile up; callers get that same instance back.
        super.matrix.reset();
        float left = rect.left + state.iconMargins[0];
        float top = rect.top + state.iconMargins[1];
        super.matrix.postTranslate(left, top);
        return super.matrix;
    }

    @Override
    public float[] computeLinePoints(RectF rect, SliderState state, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float iconWidth = 0.0F;
        float iconMargin = 0.0F;
        if (state.icon != null) {
            Rect bounds = state.icon.getBounds();
            iconWidth = (float) bounds.width();
            bounds.height();
            iconMargin = state.iconMargins[0];
        }

        // The text x sits after the icon, e.g. left 100 + text margin 4 + icon margin 4 + icon
        // width 12 = 120. The baseline y is top + margin − leading − ascent, e.g. 10 + 4 − 0 −
        // (−20) = 34.
        return new float[]{rect.left + state.textMargins[0] + iconMargin + iconWidth, rect.top + state.textMargins[1] - fontMetrics.leading - fontMetrics.ascent};
    }

    @Override
    public RectF computeAnchorRect(float x, float y, SliderState state) {
        return null;
    }
}

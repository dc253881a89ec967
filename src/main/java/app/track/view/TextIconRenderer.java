/*
 * Renders a text track item with an icon: computeMatrix scales the icon to fit the padded
 * rectangle at its left edge, vertically centered; computeLinePoints gives the point where text
 * starts after the icon, on a centering baseline; computeAnchorRect builds a rectangle from the
 * state's padding info.
 */
package app.track.view;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import slider.SliderState;
import strings.StringDecoder;

public class TextIconRenderer extends TrackItemRenderer {
	private final String label = StringDecoder.decode("", "");

	@Override
	public Matrix computeMatrix(RectF rectF, SliderState sliderState) {
		matrix.reset();
		Rect bounds = sliderState.textIcon.getBounds();
		// Width left after padding[0] and padding[2], floored at 1 so the scale stays positive
		// when paddings exceed the rectangle.
		float max = Math.max(1.0f, rectF.width() - sliderState.padding[0] - sliderState.padding[2]);
		// Uniform scale fitting both dimensions. Example: available width 100, rect height 40,
		// icon 50x20 gives min(2, 2) = 2; a 50x40 icon gives min(2, 1) = 1.
		float min = Math.min(max / ((float) bounds.width()), rectF.height() / ((float) bounds.height()));
		float width = sliderState.padding[0] + rectF.left;
		float height = ((rectF.bottom - (rectF.height() / 2.0f)) - ((((float) bounds.height()) * min) / 2.0f)) + sliderState.padding[1];
		matrix.postScale(min, min);
		matrix.postTranslate(width, height);
		return matrix;
	}

	@Override
	public float[] computeLinePoints(RectF rectF, SliderState sliderState, Paint paint) {
		Drawable drawable = sliderState.textIcon;
		float iconWidth = 0.0f;
		if (drawable != null) {
			Rect bounds = drawable.getBounds();
			iconWidth = (float) bounds.width();
			bounds.height();
		}

		return new float[]{
				(rectF.left + sliderState.offsets[0]) + iconWidth,
				(rectF.bottom - (rectF.height() / 2.0f)) - ((paint.descent() + paint.ascent()) / 2.0f) + sliderState.offsets[1]
		};
	}

	@Override
	public RectF computeAnchorRect(float width, float height, SliderState sliderState) {
		PaddingInfo paddingInfo = sliderState.paddingInfo;
		float[] values = paddingInfo.values;
		// The rectangle's height is values[0] offset plus paddingTop plus paddingBottom, measured
		// from top edge values[0].
		return new RectF(values[2], values[0], width - values[3], (values[0] + paddingInfo.paddingTop) + paddingInfo.paddingBottom);
	}
}

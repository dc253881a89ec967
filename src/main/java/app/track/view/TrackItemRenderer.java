/*
 * Base for slider item renderers: subclasses supply the icon matrix, the text anchor point and the
 * anchor rectangle, while this class provides clip bounds and start/end icon drawing. The matrix
 * and Rect fields are reused across calls, so each result must be used before the next call.
 */
package app.track.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import slider.SliderState;

public abstract class TrackItemRenderer {
	final Matrix matrix = new Matrix();
	private final Rect bounds = new Rect();
	private final Paint paint = new Paint(3);

	TrackItemRenderer() {
		paint.setColor(-65536);
		paint.setStyle(Paint.Style.STROKE);
	}

	public abstract Matrix computeMatrix(RectF rectF, SliderState sliderState);

	public abstract float[] computeLinePoints(RectF rectF, SliderState sliderState, Paint paint);

	public abstract RectF computeAnchorRect(float width, float height, SliderState sliderState);

	/**
	 * Truncates to ints and lowers the top edge by offsets[1]; returns the shared bounds Rect.
	 */
	public Rect getClipBounds(RectF rectF, SliderState sliderState) {
		bounds.set(
				(int) rectF.left,
				(int) (rectF.top + sliderState.offsets[1]),
				(int) rectF.right,
				(int) rectF.bottom);
		return bounds;
	}

	/**
	 * A selected end draws selectedIcon in that end's place after copying its icon's bounds; the
	 * copy comes right before each draw because both ends share selectedIcon. startIcon and
	 * endIcon must be non-null, and selectedIcon too when a flag is set.
	 */
	public void drawIcons(Canvas canvas, SliderState sliderState, boolean startSelected, boolean endSelected) {
		Drawable drawable = sliderState.startIcon;
		if (startSelected) {
			sliderState.selectedIcon.setBounds(sliderState.startIcon.getBounds());
			drawable = sliderState.selectedIcon;
		}

		drawable.draw(canvas);
		drawable = sliderState.endIcon;
		if (endSelected) {
			sliderState.selectedIcon.setBounds(sliderState.endIcon.getBounds());
			drawable = sliderState.selectedIcon;
		}
		drawable.draw(canvas);
	}
}

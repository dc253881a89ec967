/*
 * Per-item state holder; containsPoint tests against hitArea, not bounds, and returns false when
 * hitArea is null.
 */
package app.track.view;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class TrackItemState {
	public RectF bounds;
	public boolean selected;
	public float[] values;
	public RectF hitArea;
	public Drawable icon;
	public int type;

	public boolean containsPoint(float x, float y) {
		RectF rectF = hitArea;
		return rectF != null && rectF.contains(x, y);
	}
}

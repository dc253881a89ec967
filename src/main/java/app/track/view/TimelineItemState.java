package app.track.view;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** The marker that TrackMarkerLayer draws for one clip: its icon, where the icon sits, and the line to it. */
public class TimelineItemState {
    public int index;
    public float[] linePoints;
    public RectF iconRect;
    public RectF outerRect;
    public Drawable icon;
    public boolean enabled;

    public boolean containsPoint(float x, float y) {
        return outerRect != null && outerRect.contains(x, y);
    }
}

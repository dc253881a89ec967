/*
 * Plain holder for one touchable item's drawing data; hitTest looks only at touchArea and returns
 * false when it is null, so the touch area can differ from the drawn bounds.
 */
package app.timeline;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ItemTouchTarget {

    public RectF bounds;
    public RectF touchArea;
    public Drawable icon;
    public boolean selected;
    public float[] points;
    public int index;

    public boolean hitTest(float touchX, float touchY) {
        boolean contains = false;
        if (touchArea != null) {
            contains = touchArea.contains(touchX, touchY);
        }
        return contains;
    }
}

/*
 * Keeps one system-gesture exclusion rectangle on a view and re-sends it only when its size
 * changes.
 */
package app.util3;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.Collections;

public class GestureExclusionHelper {

    private Rect bounds;

    public void updateGestureExclusion(View view, int left, int top, int right, int bottom) {
        // Matching width and height skip the update even if left or top differ. The first call
        // always sets the rectangle, and the one-element list replaces any earlier rects on the
        // view.
        if (bounds != null && bounds.width() == (right - left) && bounds.height() == (bottom - top)) {
            return;
        }
        bounds = new Rect(left, top, right, bottom);
        ViewCompat.setSystemGestureExclusionRects(view, Collections.singletonList(bounds));
    }

}

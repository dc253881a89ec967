/*
 * Keeps one system gesture exclusion rectangle on a view and re-sends it only when the given edges
 * describe a new width or height.
 */
package app.util2;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.Collections;

public class BoundsUpdater {

    private Rect bounds;

    public void setExclusionBounds(View view, int left, int top, int right, int bottom) {
        // Only update the exclusion rects when the size has changed
        if (bounds != null && bounds.width() == (right - left) && bounds.height() == (bottom - top)) {
            return;
        }
        // The first call always gets here, because bounds starts out null.
        bounds = new Rect(left, top, right, bottom);
        ViewCompat.setSystemGestureExclusionRects(view, Collections.singletonList(bounds));
    }
}

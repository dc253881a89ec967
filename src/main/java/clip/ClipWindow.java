package clip;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The crop window of the photo editor.
 */
public class ClipWindow {

    /** Draws the crop window over the image; frame is the window's bounds in view coordinates. */
    public interface ClipRenderer {
        void onDraw(Canvas canvas, RectF frame);
    }
}

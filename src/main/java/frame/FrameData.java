package frame;

import app.effects.state.KeyframeLayout;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;

/**
 * Keeps an item's keyframe data (stored matrices, display rects, layout sizes) in step with the
 * item after its canvas or its content changes size.
 */
public class FrameData {

    /**
     * The item already holds the new layout size; each keyframe carries the layout size it was
     * recorded for, so the keyframes are refitted from there to the new canvas.
     */
    public static void adjustAfterCanvasResize(GraphicItem item, int oldWidth, int oldHeight) {
        KeyframeLayout.fitItemToLayout(item, item.getLayoutWidth(), item.getLayoutHeight());
    }

    /**
     * The canvas is unchanged, so the stored matrices stay; the display rects are derived again
     * from the item's new original points.
     */
    public static void adjustAfterContentResize(GraphicItem item) {
        KeyframeLayout.fitItemToLayout(item, item.getLayoutWidth(), item.getLayoutHeight());
    }
}

/*
 * Concrete KeyframeHandler for GraphicItem2 items, using the base capture and apply behaviour
 * unchanged.
 */
package keyframe;

import com.jalralin.graphicproc.graphicsitems.GraphicItem2;

public class ItemKeyframeHandler extends KeyframeHandler<GraphicItem2> {
    public ItemKeyframeHandler(GraphicItem2 item) {
        super(item);
    }

}

/*
 * Binds a plain GraphicItem to the base keyframe track and adds no behaviour of its own.
 */
package app.effects.state;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;

public class BasicKeyframeTrack extends KeyframeTrack<GraphicItem> {

    public BasicKeyframeTrack(GraphicItem item) {
        super(item);
    }
}

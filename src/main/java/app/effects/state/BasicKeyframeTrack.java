package app.effects.state;

import com.jalralin.graphicproc.graphicsitems.GalreRa;

/**
 * Uses the base capture and apply as they are, with no extra properties.
 */
public class BasicKeyframeTrack extends KeyframeTrack<GalreRa> {

    public BasicKeyframeTrack(GalreRa item) {
        super(item);
    }
}

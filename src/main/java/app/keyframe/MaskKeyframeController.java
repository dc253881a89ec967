package app.keyframe;

import app.effects.state.KeyframeTrack;

import com.jalralin.graphicproc.graphicsitems.ImageMaskItem;

/**
 * Keyframe track of a mask item; it keeps the base transform keys, as BasicKeyframeTrack does.
 */
public class MaskKeyframeController extends KeyframeTrack<ImageMaskItem> {

    public MaskKeyframeController(ImageMaskItem item) {
        super(item);
    }
}

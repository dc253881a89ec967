package keyframe;

import com.jalralin.graphicproc.graphicsitems.GalreRa2;

public class ItemKeyframeHandler extends KeyframeHandler<GalreRa2> {
    public ItemKeyframeHandler(GalreRa2 item) {
        super(item);
    }

}

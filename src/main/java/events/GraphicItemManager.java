package events;

import com.jalralin.instashot.common.CopiedClip;

/**
 * Event: the clip at an index was replaced, e.g. by the left part of a split.
 */
public class GraphicItemManager {
    public final int clipIndex;
    public final CopiedClip clip;
    public final boolean replace;

    public GraphicItemManager(int clipIndex, CopiedClip clip, boolean replace) {
        this.clipIndex = clipIndex;
        this.clip = clip;
        this.replace = replace;
    }
}

package render;

import app.geometry.Size2;

/**
 * Sizes the editor renders at outside the player, e.g. the thumbnails preloaded for the clips.
 */
public final class RenderConfig {
    /** The size the clip thumbnails are decoded at before they are cached. */
    public static final Size2 THUMBNAIL_SIZE = new Size2(128, 128);

    private RenderConfig() {
    }
}

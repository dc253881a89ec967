package textures;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * The mask images that TextureAnimator slides across an item for the wipe animations.
 */
public final class TextureIds {
    public static final int wipeRight = R.drawable.wipe_right;
    public static final int wipeLeft = R.drawable.wipe_left;
    public static final int wipeDown = R.drawable.wipe_down;
    public static final int wipeUp = R.drawable.wipe_up;

    private TextureIds() {
    }
}

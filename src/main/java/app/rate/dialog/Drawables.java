package app.rate.dialog;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * The rate dialog's images: the face for each star count, the dialog background and the star
 * bitmaps.
 */
public class Drawables {
    public static final int iconDefault = R.drawable.rate_icon_default;
    public static final int iconStar1 = R.drawable.rate_icon_star1;
    public static final int iconStar2 = R.drawable.rate_icon_star2;
    public static final int iconStar3 = R.drawable.rate_icon_star3;
    public static final int iconStar4 = R.drawable.rate_icon_star4;
    public static final int iconStar5 = R.drawable.rate_icon_star5;
    public static final int dialogBackground = R.drawable.rate_dialog_background;
    public static final int STAR_UNCHECKED = R.drawable.rate_star_unchecked;
    public static final int STAR_CHECKED = R.drawable.rate_star_checked;
    public static final int STAR_SHINE = R.drawable.rate_star_shine;
}

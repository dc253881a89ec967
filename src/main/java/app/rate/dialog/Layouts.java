package app.rate.dialog;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * The rate dialog's layouts: the normal one and the mirrored one with the stars in reverse order.
 */
public class Layouts {
    public static final int rateLayout = R.layout.rate_dialog;
    public static final int rateLayoutRtl = R.layout.rate_dialog_rtl;
}

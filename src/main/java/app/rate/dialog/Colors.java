package app.rate.dialog;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * The rate dialog's text colour on its own background.
 */
public class Colors {
    public static final int textColor = R.color.rate_text_color;
}

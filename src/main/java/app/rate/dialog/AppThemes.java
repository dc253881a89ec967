package app.rate.dialog;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * The theme of the rate dialogs.
 */
public class AppThemes {
    public static final int dialogTheme = R.style.rate_dialog_theme;
}

/*
 * Holds the string resource ids of the rate dialog's title, subtitles, hints and buttons;
 * RateConfig takes its default submit and final button texts from submitButtonText and
 * finalButtonText.
 */
package app.rate.dialog;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * The rate dialog's texts.
 */
public class Strings {
    public static final int dialogTitle = R.string.rate_dialog_title;
    public static final int defaultSubtitle = R.string.rate_default_subtitle;
    public static final int defaultHint = R.string.rate_default_hint;
    public static final int defaultButtonText = R.string.rate_default_button;
    public static final int starTitle = R.string.rate_star_title;
    public static final int starHint = R.string.rate_star_hint;
    public static final int submitButtonText = R.string.rate_submit_button;
    public static final int finalButtonText = R.string.rate_final_button;
}

/*
 * Holds the resource ids of the rate dialog's views as constants: a scroll view, icon images,
 * title, subtitle and hint texts, five stars, and a footer with the submit button.
 */
package app.rate.dialog;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * The views of the rate dialog's layouts.
 */
public class ViewIds {
    public static final int scrollView = R.id.rate_scroll_view;
    public static final int iconImage = R.id.rate_icon_image;
    public static final int mirrorIcon = R.id.rate_mirror_icon;
    public static final int mirrorExtra = R.id.rate_mirror_extra;
    public static final int titleText = R.id.rate_title_text;
    public static final int subtitleText = R.id.rate_subtitle_text;
    public static final int hintText = R.id.rate_hint_text;
    /**
     * Each star has its own id, from star1 to star5, so each can be found and updated separately.
     */
    public static final int star1 = R.id.rate_star1;
    public static final int star2 = R.id.rate_star2;
    public static final int star3 = R.id.rate_star3;
    public static final int star4 = R.id.rate_star4;
    public static final int star5 = R.id.rate_star5;
    public static final int footerLayout = R.id.rate_footer_layout;
    public static final int submitButton = R.id.rate_submit_button;
}

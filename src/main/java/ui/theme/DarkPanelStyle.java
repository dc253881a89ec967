/*
 * Provides the DialogThemes colors, dim amount and drawable resources for panels. Colors are hex
 * strings parsed by Color.parseColor on each call. LightPanelStyle extends it and replaces part of
 * the set, so any method not overridden there is shared by both styles.
 */
package ui.theme;

import android.graphics.Color;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Colors needed for the panel. Darker colors for lighter backgrounds.
 */
public class DarkPanelStyle implements DialogThemes {

    @Override
    public int getTitleTextColor() {
        return Color.parseColor("#DE000000");
    }

    @Override
    public int getHintTextColor() {
        return Color.parseColor("#DE000000");
    }

    @Override
    public int getEditBackground() {
        return R.drawable.bg_panel_white_edit_text;
    }

    @Override
    public int getDividerColor() {
        return Color.parseColor("#66000000");
    }

    /**
     * Dim amount as a fraction from 0 to 1; LightPanelStyle raises it to 0.7.
     */
    @Override
    public float getDimAlpha() {
        return 0.4f;
    }

    @Override
    public int getTextColor() {
        return Color.parseColor("#DE000000");
    }

    /**
     * Not overridden by LightPanelStyle, so both styles share this accent color.
     */
    @Override
    public int getAccentColor() {
        return Color.parseColor("#f4655a");
    }

    @Override
    public int getSubtextColor() {
        return Color.parseColor("#B1000000");
    }

    @Override
    public int getNoCornersBackground() {
        return R.drawable.bg_common_white_no_corners;
    }

    @Override
    public int getDialogBackground() {
        return R.drawable.bg_main_dialog_drawable;
    }

    @Override
    public int getButtonBackgroundRes() {
        return R.drawable.bg_dialog_button;
    }

    @Override
    public int getIconColor() {
        return Color.parseColor("#DE000000");
    }
}

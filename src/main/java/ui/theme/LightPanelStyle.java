/*
 * Package-private variant of DarkPanelStyle that changes the divider and subtext colors and the
 * dim amount. It also swaps in different edit, no-corner and dialog backgrounds. The title, accent
 * and icon colors and the button background are inherited unchanged.
 */
package ui.theme;

import android.graphics.Color;

import slideshow.videomaker.music.photoslideshow.R;

class LightPanelStyle extends DarkPanelStyle {

    /**
     * Returns the same value as the parent's method, as getTextColor below does too.
     */
    @Override
    public int getHintTextColor() {
        return Color.parseColor("#DE000000");
    }

    @Override
    public int getEditBackground() {
        return R.drawable.bg_panel_edit_text;
    }

    @Override
    public int getDividerColor() {
        return Color.parseColor("#76FFFFFF");
    }

    /**
     * Dims behind the panel more strongly than the parent's 0.4.
     */
    @Override
    public float getDimAlpha() {
        return 0.7f;
    }

    @Override
    public int getTextColor() {
        return Color.parseColor("#DE000000");
    }

    @Override
    public int getSubtextColor() {
        return Color.parseColor("#B1FFFFFF");
    }

    @Override
    public int getNoCornersBackground() {
        return R.drawable.bg_common_rectangle_no_corners;
    }

    @Override
    public int getDialogBackground() {
        return R.drawable.bg_edit_dialog_drawable;
    }
}

/*
 * Styles the smooth button and its label from the saved smooth-video preference and an enabled
 * flag. createStyle maps the selected state to a background and text color, and the enabled flag
 * to alpha values. applyStyle loads the drawables, applies the alphas and pushes everything
 * through the XBaseViewHolder in one chain, hiding both views on small screens.
 */
package com.jalralin.instashot.fragment.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.DeviceUtils;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;

import app.settings.AppPreferences;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * A utils to change smooth button style
 */
class SmoothButtonStyler {
    /**
     * Read once at construction; when true, applyStyle hides both the button and the label.
     */
    boolean smallScreen;
    XBaseViewHolder holder;

    SmoothButtonStyler(Fragment fragment) {
        // requireView throws IllegalStateException if the fragment has no view yet, so this
        // constructor must be called after the view is created.
        this(fragment.requireView());
    }

    SmoothButtonStyler(View contentView) {
        holder = new XBaseViewHolder(contentView);
        smallScreen = DeviceUtils.isSmallScreen(contentView.getContext());
    }
    private ButtonStyle createStyle(boolean selected, boolean enabled) {
        ButtonStyle style = new ButtonStyle();
        style.backgroundRes = selected ? R.drawable.bg_f29043_10_corners : R.drawable.bg_4c4c4c_10_corners;
        style.textColor = Color.parseColor(selected ? "#FFFFFF" : "#494949");
        // When disabled, the text is 70% opaque and the icon only 16%.
        style.textAlpha = enabled ? 1F : 0.7F;
        style.iconAlpha = enabled ? 1F : 0.16F;
        return style;
    }

    public void applyStyle(Context context, boolean enabled) {
        boolean selected = AppPreferences.isSelectedSmoothVideo(holder.itemView.getContext());
        ButtonStyle buttonStyle = createStyle(selected, enabled);

        Drawable buttonBackground = ContextCompat.getDrawable(holder.itemView.getContext(), buttonStyle.backgroundRes);
        Drawable drawable = ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.icon_smooth);

        if (buttonBackground != null) {
            // The background alpha follows textAlpha: 255 * 0.7 truncates to 178 when disabled,
            // and stays 255 when enabled.
            buttonBackground.setAlpha((int) (255 * buttonStyle.textAlpha));
        }
        if (drawable != null) {
            // 255 * 0.16 truncates to 40 for a disabled icon.
            drawable.setAlpha((int) (255 * buttonStyle.iconAlpha));
        }
        // The enabled flag is also stored as a tag on the button, keyed by the button's own id.
        holder.setBackground2(R.id.btn_smooth, buttonBackground)
                .setImageDrawable(R.id.btn_smooth, drawable)
                .setTextColor(R.id.text_smooth, buttonStyle.textColor)
                .setAlpha(R.id.text_smooth, buttonStyle.textAlpha)
                .setTag(R.id.btn_smooth, R.id.btn_smooth, enabled)
                .setGone(R.id.btn_smooth, smallScreen)
                .setGone(R.id.text_smooth, smallScreen);

    }

    /**
     * Result holder for createStyle: a drawable resource id, an ARGB text color and two alpha
     * values between 0 and 1.
     */
    private static class ButtonStyle {
        int backgroundRes;      // background drawable
        int textColor;          // text color
        float textAlpha;        // text opacity
        float iconAlpha;        // icon opacity
    }
}

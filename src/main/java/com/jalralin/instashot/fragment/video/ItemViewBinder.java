/*
 * Styles one list item, made of an image view (R.id.ho) and a text label (R.id.adp), from two
 * flags. The tutorial-shown preference picks the drawable and the text colour, and the enabled
 * flag picks the alpha values. The constructor wraps the item view in an XBaseViewHolder and
 * records whether DeviceCapabilities reports GLES3 support; that flag is passed to setGone for
 * both views on every applyState.
 */
package com.jalralin.instashot.fragment.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;

import app.export.AppPrefs;

import app.util.DeviceCapabilities;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

class ItemViewBinder {
    XBaseViewHolder holder;
    boolean useCompactLayout;

    ItemViewBinder(Fragment fragment) {
        // Binds to the view returned by the fragment's X9().
        this(fragment.X9());
    }

    ItemViewBinder(View itemView) {
        this.holder = new XBaseViewHolder(itemView);
        this.useCompactLayout = DeviceCapabilities.supportsGles3(itemView.getContext());
    }

    private static class ItemStyle {
        int iconRes;
        int textColor;
        float contentAlpha;
        float iconAlpha;
    }

    /**
     * The first argument chooses drawable e0 or cf and one of two decoded colour strings. The
     * second sets content alpha to 1.0 or 0.7 and icon alpha to 1.0 or 0.16.
     */
    private ItemStyle createStyle(boolean lastEnableState, boolean firstEnableState) {
        ItemStyle style = new ItemStyle();
        style.iconRes = lastEnableState ? R.drawable.e0 : R.drawable.cf;
        style.textColor = Color.parseColor(lastEnableState
                ? StringDecoder.decode("", "")
                : StringDecoder.decode("", ""));

        style.contentAlpha = firstEnableState ? 1.0f : 0.7f;
        style.iconAlpha = firstEnableState ? 1.0f : 0.16f;
        return style;
    }

    /**
     * Reads the tutorial preference on every call, so the style follows the current preference
     * value. When enabled is false, the style drawable gets alpha (int)(0.7*255) = 178 and
     * drawable a11 gets (int)(0.16*255) = 40.
     */
    public void applyState(Context context, boolean enabled) {
        ItemStyle style = createStyle(AppPrefs.isTutorialShown(holder.itemView.getContext()), enabled);

        Drawable iconDrawable = ContextCompat.getDrawable(holder.itemView.getContext(), style.iconRes);
        Drawable backgroundDrawable = ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.a11);

        // getDrawable can return null, so alpha is set only on drawables that resolved.
        if (iconDrawable != null) {
            iconDrawable.setAlpha((int) (style.contentAlpha * 255));
        }
        if (backgroundDrawable != null) {
            backgroundDrawable.setAlpha((int) (style.iconAlpha * 255));
        }

        // The style drawable becomes the background of ho and a11 becomes its image. The label
        // gets the colour and content alpha, and the enabled flag is stored as a tag on ho.
        holder.setBackground2(R.id.ho, iconDrawable)
                .setImageDrawable(R.id.ho, backgroundDrawable)

                .setTextColor(R.id.adp, style.textColor)
                .setAlpha(R.id.adp, style.contentAlpha)

                .setTag(R.id.ho, R.id.ho, enabled)
                .setGone(R.id.ho, useCompactLayout)
                .setGone(R.id.adp, useCompactLayout);
    }
}

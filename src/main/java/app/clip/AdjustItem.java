/*
 * Builds ordered lists of adjustment tool entries, each pairing a string resource, a drawable
 * resource and a checked flag that always starts false. Both factories add the same thirteen
 * entries in the same order. The grain entry is appended only when AppConfig.isGrainDisabled
 * returns false, and the full list then always ends with a film grain entry. Each call returns a
 * new ArrayList, so toggling checked on one list leaves lists from other calls untouched.
 */
package app.clip;

import android.content.Context;

import com.jalralin.instashot.AppConfig;

import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Entries are plain mutable holders: callers flip checked directly and read the resource ids to
 * render each tool.
 */
public class AdjustItem {

    public int titleRes;
    public int iconRes;
    /**
     * Selection state for the entry; every factory-built entry starts false.
     */
    public boolean checked;

    public AdjustItem(int titleRes, int iconRes, boolean checked) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.checked = checked;
    }

    /**
     * Returns 13 entries when grain is disabled and 14 otherwise, so positions past sharpen depend
     * on the config and should not be hard-coded.
     */
    public static List<AdjustItem> createBasicFilters(Context context) {
        List<AdjustItem> items = new ArrayList<>();

        items.add(new AdjustItem(R.string.lightness, R.drawable.icon_lightness, false));
        items.add(new AdjustItem(R.string.contrast, R.drawable.icon_contrast, false));
        items.add(new AdjustItem(R.string.warmth, R.drawable.icon_warmth, false));
        items.add(new AdjustItem(R.string.tint, R.drawable.icon_color, false));
        items.add(new AdjustItem(R.string.saturation, R.drawable.icon_saturation, false));
        items.add(new AdjustItem(R.string.hsl, R.drawable.icon_filter_hsl, false));
        items.add(new AdjustItem(R.string.fade, R.drawable.icon_fade, false));

        items.add(new AdjustItem(R.string.highlight, R.drawable.icon_highlight, false));

        items.add(new AdjustItem(R.string.shadow, R.drawable.icon_shadows, false));
        items.add(new AdjustItem(R.string.color, R.drawable.icon_tint, false));

        items.add(new AdjustItem(R.string.hue, R.drawable.icon_hue, false));
        items.add(new AdjustItem(R.string.vignette, R.drawable.icon_vignette, false));
        items.add(new AdjustItem(R.string.sharpen, R.drawable.icon_sharpen, false));

        // Grain is the only conditional entry, and because it comes last, indexes 0 to 12 stay
        // fixed whatever the config returns.
        if (!AppConfig.isGrainDisabled(context)) items.add(new AdjustItem(R.string.grain, R.drawable.icon_grain, false));

        return items;
    }

    /**
     * Same thirteen base entries and grain rule as createBasicFilters, plus film grain, giving 14
     * entries when grain is disabled and 15 otherwise.
     */
    public static List<AdjustItem> createFullFilters(Context context) {
        List<AdjustItem> items = new ArrayList<>();

        items.add(new AdjustItem(R.string.lightness, R.drawable.icon_lightness, false));
        items.add(new AdjustItem(R.string.contrast, R.drawable.icon_contrast, false));
        items.add(new AdjustItem(R.string.warmth, R.drawable.icon_warmth, false));
        items.add(new AdjustItem(R.string.tint, R.drawable.icon_color, false));
        items.add(new AdjustItem(R.string.saturation, R.drawable.icon_saturation, false));
        items.add(new AdjustItem(R.string.hsl, R.drawable.icon_filter_hsl, false));
        items.add(new AdjustItem(R.string.fade, R.drawable.icon_fade, false));

        items.add(new AdjustItem(R.string.highlight, R.drawable.icon_highlight, false));

        items.add(new AdjustItem(R.string.shadow, R.drawable.icon_shadows, false));
        items.add(new AdjustItem(R.string.color, R.drawable.icon_tint, false));

        items.add(new AdjustItem(R.string.hue, R.drawable.icon_hue, false));
        items.add(new AdjustItem(R.string.vignette, R.drawable.icon_vignette, false));
        items.add(new AdjustItem(R.string.sharpen, R.drawable.icon_sharpen, false));

        if (!AppConfig.isGrainDisabled(context)) items.add(new AdjustItem(R.string.grain, R.drawable.icon_grain, false));

        // Appended unconditionally after the grain check, so film grain sits at index 13 when
        // grain is disabled and at index 14 otherwise.
        items.add(new AdjustItem(R.string.film_grain, R.drawable.ico_filmgrain, false));

        return items;
    }

}

/*
 * Holds one editing tool entry as a title resource, an icon resource and a selection flag, and
 * builds the default tool lists. Both factories add the same thirteen tools in the same order.
 * Each adds one more tool only when FeatureToggle.isEnabled returns false. The second factory then
 * appends a final tool, so the lists hold 13 or 14 entries and 14 or 15 entries.
 */
package app.ratio;

import android.content.Context;

import com.jalralin.instashot.FeatureToggle;

import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

public class ToolItem {
    public int iconRes;

    /**
     * Public and mutable so the holder of a list can change it in place; every item the factories
     * build starts false.
     */
    public boolean selected;

    public int titleRes;

    public ToolItem(int titleRes, int iconRes, boolean selected) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.selected = selected;
    }

    /**
     * Each call returns a new list, so changing selected in one list leaves another list
     * unchanged; the toggle affects only the entry at index 13.
     */
    public static List<ToolItem> createToolItems(Context context) {
        List<ToolItem> items = new ArrayList<>();
        items.add(new ToolItem(R.string.jz, R.drawable.za, false));
        items.add(new ToolItem(R.string.d6, R.drawable.ws, false));
        items.add(new ToolItem(R.string.w1, R.drawable.a1y, false));
        items.add(new ToolItem(R.string.ue, R.drawable.wn, false));
        items.add(new ToolItem(R.string.rm, R.drawable.a0o, false));
        items.add(new ToolItem(R.string.is, R.drawable.y2, false));
        items.add(new ToolItem(R.string.gw, R.drawable.xp, false));
        items.add(new ToolItem(R.string.ij, R.drawable.yw, false));
        items.add(new ToolItem(R.string.so, R.drawable.a0v, false));
        items.add(new ToolItem(R.string.cj, R.drawable.a1i, false));
        items.add(new ToolItem(R.string.it, R.drawable.yz, false));
        items.add(new ToolItem(R.string.vx, R.drawable.a1t, false));
        items.add(new ToolItem(R.string.sv, R.drawable.a0y, false));
        if (!FeatureToggle.isEnabled(context)) {
            items.add(new ToolItem(R.string.i9, R.drawable.yu, false));
        }

        return items;
    }

    /**
     * Repeats createToolItems and then appends one tool, which therefore always sits last, at
     * index 13 or 14 depending on the toggle.
     */
    public static List<ToolItem> createToolItemsWithExtra(Context context) {
        List<ToolItem> items = new ArrayList<>();
        items.add(new ToolItem(R.string.jz, R.drawable.za, false));
        items.add(new ToolItem(R.string.d6, R.drawable.ws, false));
        items.add(new ToolItem(R.string.w1, R.drawable.a1y, false));
        items.add(new ToolItem(R.string.ue, R.drawable.wn, false));
        items.add(new ToolItem(R.string.rm, R.drawable.a0o, false));
        items.add(new ToolItem(R.string.is, R.drawable.y2, false));
        items.add(new ToolItem(R.string.gw, R.drawable.xp, false));
        items.add(new ToolItem(R.string.ij, R.drawable.yw, false));
        items.add(new ToolItem(R.string.so, R.drawable.a0v, false));
        items.add(new ToolItem(R.string.cj, R.drawable.a1i, false));
        items.add(new ToolItem(R.string.it, R.drawable.yz, false));
        items.add(new ToolItem(R.string.vx, R.drawable.a1t, false));
        items.add(new ToolItem(R.string.sv, R.drawable.a0y, false));
        if (!FeatureToggle.isEnabled(context)) {
            items.add(new ToolItem(R.string.i9, R.drawable.yu, false));
        }

        items.add(new ToolItem(R.string.hd, R.drawable.r8, false));
        return items;
    }
}

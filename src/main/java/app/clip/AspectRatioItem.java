/*
 * Describes aspect-ratio options as MultiItemEntity rows for a multi-type list adapter.
 * createRatioItems builds six options by chaining setters that each return this. A ratio of -1
 * marks the fit option and is not a real width/height quotient. getRatioLabel maps a float ratio
 * back to a text label by tolerance comparison and returns an empty string when nothing matches,
 * including -1.
 */
package app.clip;

import android.content.Context;

import app.util.DimensionUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

public class AspectRatioItem implements MultiItemEntity {

    /**
     * Width divided by height, so values below 1 are portrait; -1 is used for the fit option.
     */
    private float ratio;
    private String label;
    /**
     * Preview size in pixels, already converted from dp when the item is built.
     */
    private int thumbWidth;
    private int thumbHeight;
    private int iconRes;
    /**
     * Returned by getItemType to choose the row layout; every item built here uses 3.
     */
    private int itemType;

    /**
     * Thumbnail dp sizes follow each ratio, e.g. 4:5 uses 49x61 dp (about 0.80) and 9:16 uses
     * 36x64 dp (0.5625), so the previews show each shape.
     */
    public static List<AspectRatioItem> createRatioItems(Context context) {
        List<AspectRatioItem> items = new ArrayList<>();
        items.add(new AspectRatioItem().setItemType(3).setRatio(-1).setIcon(R.drawable.icon_ratiooriginal).setLabel(context.getResources().getString(R.string.fit_fit)).setThumbWidth(DimensionUtils.dp2px(context, 56)).setThumbHeight(DimensionUtils.dp2px(context, 56)));
        items.add(new AspectRatioItem().setItemType(3).setRatio(1.f).setIcon(R.drawable.icon_ratio_instagram).setLabel(context.getResources().getString(R.string.crop_1_1)).setThumbWidth(DimensionUtils.dp2px(context, 56)).setThumbHeight(DimensionUtils.dp2px(context, 56)));
        items.add(new AspectRatioItem().setItemType(3).setRatio(0.8f).setIcon(R.drawable.icon_ratio_instagram).setLabel(context.getResources().getString(R.string.crop_4_5)).setThumbWidth(DimensionUtils.dp2px(context, 49)).setThumbHeight(DimensionUtils.dp2px(context, 61)));
        items.add(new AspectRatioItem().setItemType(3).setRatio(9.f / 16.f).setIcon(R.drawable.icon_ratio_musiclly).setLabel(context.getResources().getString(R.string.crop_9_16)).setThumbWidth(DimensionUtils.dp2px(context, 36)).setThumbHeight(DimensionUtils.dp2px(context, 64)));
        items.add(new AspectRatioItem().setItemType(3).setRatio(16.f / 9.f).setIcon(R.drawable.icon_ratio_youtube).setLabel(context.getResources().getString(R.string.crop_16_9)).setThumbWidth(DimensionUtils.dp2px(context, 64)).setThumbHeight(DimensionUtils.dp2px(context, 39)));
        items.add(new AspectRatioItem().setItemType(3).setRatio(5.f / 4.f).setIcon(R.drawable.icon_ratio_54).setLabel(context.getResources().getString(R.string.crop_5_4)).setThumbWidth(DimensionUtils.dp2px(context, 61)).setThumbHeight(DimensionUtils.dp2px(context, 49)));
        return items;
    }

    /**
     * Table entries are at least 0.045 apart (16:11 about 1.4545 against 3:2 at 1.5), far above
     * the 0.001 tolerance, so at most one branch can match and the order of the checks does not
     * change the result.
     */
    public static String getRatioLabel(float ratio) {
        // Compares within 0.001 instead of using ==, because float quotients like 16f/9f (about
        // 1.7778) rarely match exactly when they are recomputed elsewhere.
        if (Math.abs(ratio - 1.f) < 0.001f) return "1:1";
        else if (Math.abs(ratio - 0.8f) < 0.001f) return "4:5";
        else if (Math.abs(ratio - 16.f / 9.f) < 0.001f) return "16:9";
        else if (Math.abs(ratio - 9.f / 16.f) < 0.001f) return "9:16";
        else if (Math.abs(ratio - (3.f / 4.f)) < 0.001f) return "3:4";
        else if (Math.abs(ratio - (4.f / 3.f)) < 0.001f) return "4:3";
        else if (Math.abs(ratio - (2.f / 3.f)) < 0.001f) return "2:3";
        else if (Math.abs(ratio - (3.f / 2.f)) < 0.001f) return "3:2";
        else if (Math.abs(ratio - 2.f) < 0.001f) return "2:1";
        else if (Math.abs(ratio - 0.5f) < 0.001f) return "1:2";
        else if (Math.abs(ratio - 2.7f) < 0.001f) return "820:312";
        else if (Math.abs(ratio - 16.f/ 11.f) < 0.001f) return "16:11";
        else if (Math.abs(ratio - 2.35f) < 0.001f) return "2.35:1";
        else return "";

    }

    public int getIcon() {
        return iconRes;
    }

    /**
     * Setters return this so one expression can build a full item, as createRatioItems does.
     */
    public AspectRatioItem setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public AspectRatioItem setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
        return this;
    }

    /**
     * Required by MultiItemEntity so the adapter can select the view type for each row.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public AspectRatioItem setItemType(int itemType) {
        this.itemType = itemType;
        return this;
    }

    public float getRatio() {
        return ratio;
    }

    public AspectRatioItem setRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public AspectRatioItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public AspectRatioItem setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
        return this;
    }

}

/*
 * Describes crop-ratio options as MultiItemEntity rows, shaped like AspectRatioItem but also
 * carrying a category code and an integer width:height pair. createCropItems builds twelve options
 * by chaining setters. Type 3 options get an icon. Type 1 options set no icon, so their iconRes
 * stays 0. indexOfRatio finds an option's position by comparing ratios within 0.001.
 */
package app.clip;

import android.content.Context;

import app.util.DimensionUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

public class CropRatioItem implements MultiItemEntity {

    /**
     * Width divided by height; the original option stores -1 here and size 0x0.
     */
    private float ratio;
    private String label;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Left at 0 for type-1 items, which never call setIcon.
     */
    private int iconRes;
    private int itemType;
    /**
     * Integer ratio pair set by setSize, e.g. 235 by 100 for the 2.35 option; 0 until set.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Each built option gets a distinct code, but list order does not follow it: the codes run 1,
     * 2, 3, 10, 11, 6, 7, 4, 5, 13, 9, 8.
     */
    private int category = 0;

    /**
     * The list is rebuilt on every call and its order fixes the indexes that indexOfRatio returns,
     * e.g. original is 0 and 9:16 is 4.
     */
    public static List<CropRatioItem> createCropItems(Context context) {
        List<CropRatioItem> items = new ArrayList<>();
        // The ratio -1 sentinel lets indexOfRatio(items, -1) find this entry at index 0.
        items.add(new CropRatioItem().setItemType(3).setRatio(-1).setCategory(1).setSize(0, 0).setIcon(R.drawable.icon_ratiooriginal).setLabel(context.getResources().getString(R.string.fit_original)).setThumbWidth(DimensionUtils.dp2px(context, 60)).setThumbHeight(DimensionUtils.dp2px(context, 60)));
        items.add(new CropRatioItem().setItemType(3).setRatio(1.f).setCategory(2).setSize(1, 1).setIcon(R.drawable.icon_ratio_instagram).setLabel(context.getResources().getString(R.string.crop_1_1)).setThumbWidth(DimensionUtils.dp2px(context, 60)).setThumbHeight(DimensionUtils.dp2px(context, 60)));
        items.add(new CropRatioItem().setItemType(3).setRatio(0.8f).setCategory(3).setSize(4, 5).setIcon(R.drawable.icon_ratio_instagram).setLabel(context.getResources().getString(R.string.crop_4_5)).setThumbWidth(DimensionUtils.dp2px(context, 51)).setThumbHeight(DimensionUtils.dp2px(context, 64)));
        items.add(new CropRatioItem().setItemType(3).setRatio(16.f / 9.f).setCategory(10).setSize(16, 9).setIcon(R.drawable.icon_ratio_youtube).setLabel(context.getResources().getString(R.string.crop_16_9)).setThumbWidth(DimensionUtils.dp2px(context, 70)).setThumbHeight(DimensionUtils.dp2px(context, 40)));
        items.add(new CropRatioItem().setItemType(3).setRatio(9.f / 16.f).setCategory(11).setSize(9, 16).setIcon(R.drawable.icon_ratio_musiclly).setLabel(context.getResources().getString(R.string.crop_9_16)).setThumbWidth(DimensionUtils.dp2px(context, 43)).setThumbHeight(DimensionUtils.dp2px(context, 75)));
        // Type 1 marks the options drawn without an icon.
        items.add(new CropRatioItem().setItemType(1).setRatio(3.f / 4.f).setCategory(6).setSize(3, 4).setLabel(context.getResources().getString(R.string.crop_3_4)).setThumbWidth(DimensionUtils.dp2px(context, 45)).setThumbHeight(DimensionUtils.dp2px(context, 57)));
        items.add(new CropRatioItem().setItemType(1).setRatio(4.f / 3.f).setCategory(7).setSize(4, 3).setLabel(context.getResources().getString(R.string.crop_4_3)).setThumbWidth(DimensionUtils.dp2px(context, 57)).setThumbHeight(DimensionUtils.dp2px(context, 45)));
        items.add(new CropRatioItem().setItemType(1).setRatio(2.f / 3.f).setCategory(4).setSize(2, 3).setLabel(context.getResources().getString(R.string.crop_2_3)).setThumbWidth(DimensionUtils.dp2px(context, 40)).setThumbHeight(DimensionUtils.dp2px(context, 60)));
        items.add(new CropRatioItem().setItemType(1).setRatio(3.f / 2.f).setCategory(5).setSize(3, 2).setLabel(context.getResources().getString(R.string.crop_3_2)).setThumbWidth(DimensionUtils.dp2px(context, 60)).setThumbHeight(DimensionUtils.dp2px(context, 40)));
        // Ratio given as the literal 2.35 and the size as 235 by 100, since this option is not a
        // ratio of small integers.
        items.add(new CropRatioItem().setItemType(3).setRatio(2.35f).setCategory(13).setSize(235, 100).setIcon(R.drawable.icon_ratio_film).setLabel(context.getResources().getString(R.string.crop_235_100)).setThumbWidth(DimensionUtils.dp2px(context, 85)).setThumbHeight(DimensionUtils.dp2px(context, 40)));
        items.add(new CropRatioItem().setItemType(1).setRatio(2.f / 1.f).setCategory(9).setSize(2, 1).setLabel(context.getResources().getString(R.string.crop_2_1)).setThumbWidth(DimensionUtils.dp2px(context, 72)).setThumbHeight(DimensionUtils.dp2px(context, 36)));
        items.add(new CropRatioItem().setItemType(1).setRatio(1.f / 2.f).setCategory(8).setSize(1, 2).setLabel(context.getResources().getString(R.string.crop_1_2)).setThumbWidth(DimensionUtils.dp2px(context, 36)).setThumbHeight(DimensionUtils.dp2px(context, 72)));
        return items;
    }

    // -1 for a null or empty list, 0 when no item matches the ratio
    public static int indexOfRatio(List<CropRatioItem> items, float ratio) {
        // On a miss the loop ends and the method falls back to 0, which in the createCropItems
        // list is the original entry.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Returns the first match within 0.001; e.g. 9f/16f (0.5625) in the
                // createCropItems list hits index 4.
                if (Math.abs(items.get(i).getRatio() - ratio) < 0.001f) return i;
            }
        } else return -1;
        return 0;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Setters return this so one chained expression can configure each option.
     */
    public CropRatioItem setCategory(int category) {
        this.category = category;
        return this;
    }

    public int getIcon() {
        return iconRes;
    }

    public CropRatioItem setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public CropRatioItem setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
        return this;
    }

    /**
     * Required by MultiItemEntity so the adapter can choose the row layout, 1 or 3 here.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public CropRatioItem setItemType(int itemType) {
        this.itemType = itemType;
        return this;
    }

    public float getRatio() {
        return ratio;
    }

    public CropRatioItem setRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public CropRatioItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public CropRatioItem setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
        return this;
    }

    /**
     * Sets both parts of the pair in one call and, like the other setters, returns this for
     * chaining.
     */
    public CropRatioItem setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

}

/*
 * Describes one entry in a list of aspect-ratio choices and builds the default list of twelve such
 * entries. createRatios fills each item through chained setters that return this, and
 * findIndexByRatio maps a float ratio back to a position in such a list. The numeric ratio is set
 * apart from the width and height pair, so a caller must keep the two in step. getItemType lets a
 * multi-type list adapter pick a layout; here type 3 items carry an icon, while type 1 items leave
 * iconRes at 0.
 */
package app.ratio;

import android.content.Context;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import app.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * 裁剪比例图标列表
 * Cropped scale icon list
 */
public class AspectRatioItem implements MultiItemEntity {

    //图标分组ID
    //Icon grouping ID
    private int groupId;
    //比例宽度
    //Proportional width
    private int ratioWidth;
    //比例高度
    //Proportional height
    private int ratioHeight;
    //resource id of Image image
    private int iconRes;
    //比例标题
    //Proportional title
    private String title;
    //Item control width
    private int widthDp;
    //Item control height
    private int heightDp;
    //Set rendering according to type
    private int itemType;
    /**
     * Width divided by height, as read by findIndexByRatio; createRatios passes the quotient as a
     * literal, e.g. 1.7777778F for 16 by 9, and -1.0F for the first item, which has a 0 by 0 size.
     */
    private float ratio;

    /**
     * Returns the first index whose ratio lies within 0.001 of targetRatio, 0 when a non-empty
     * list has no match, and -1 for a null or empty list. On the createRatios list, 0.8F gives 2,
     * 1.25F gives 0 as the fallback, and -1.0F also gives 0, through a real match.
     */
    public static int findIndexByRatio(List<AspectRatioItem> ratios, float targetRatio) {
        if (ratios != null && ratios.size() > 0) {
            for (int index = 0; index < ratios.size(); index++) {
                // A tolerance is used instead of == so that a ratio computed by division still
                // matches a literal that was rounded to float.
                if (Math.abs(ratios.get(index).getRatio() - targetRatio) < 0.001F) {
                    return index;
                }
            }
            return 0;
        }
        return -1;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getHeightDp() {
        return heightDp;
    }

    public float getRatio() {
        return this.ratio;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Returns the value stored by setWidthDp, which createRatios fills with what
     * DimensionUtils.dpToPx returns for a dp size, e.g. for 60.0F on the square items.
     */
    public int getWidthDp() {
        return widthDp;
    }

    public AspectRatioItem setGroupId(int groupId) {
        this.groupId = groupId;
        return this;
    }

    public AspectRatioItem setIconRes(int resId) {
        this.iconRes = resId;
        return this;
    }

    public AspectRatioItem setHeightDp(int heightDp) {
        this.heightDp = heightDp;
        return this;
    }

    public AspectRatioItem setItemType(int itemType) {
        this.itemType = itemType;
        return this;
    }

    /**
     * Writes only ratio, and setRatioSize does not touch it, so both calls are needed for an item
     * whose ratio and size must agree.
     */
    public AspectRatioItem setRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    /**
     * Stores the width and height pair without deriving ratio; for example, createRatios passes
     * 235 by 100 alongside setRatio(2.35F).
     */
    public AspectRatioItem setRatioSize(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        return this;
    }

    public AspectRatioItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public AspectRatioItem setWidthDp(int widthDp) {
        this.widthDp = widthDp;
        return this;
    }

    /**
     * 创建裁剪比例列表
     * Create a list of cropping proportions
     */
    public static List<AspectRatioItem> createRatios(Context context) {
        // Builds a new list on each call. Order matters, because findIndexByRatio returns
        // positions in this list and falls back to position 0. Group ids do not follow position:
        // for example, 16 by 9 sits at index 3 with group 10.
        List<AspectRatioItem> aspectRatioItemList = new ArrayList<>();
        aspectRatioItemList.add(new AspectRatioItem().setItemType(3).setRatio(-1.0F).setGroupId(1).setRatioSize(0, 0).setIconRes(R.drawable.a0e).setTitle(context.getResources().getString(R.string.hh)).setWidthDp(DimensionUtils.dpToPx(context, 60.0F)).setHeightDp(DimensionUtils.dpToPx(context, 60.0F)));
        aspectRatioItemList.add(new AspectRatioItem().setItemType(3).setRatio(1.0F).setGroupId(2).setRatioSize(1, 1).setIconRes(R.drawable.a0a).setTitle(context.getResources().getString(R.string.de)).setWidthDp(DimensionUtils.dpToPx(context, 60.0F)).setHeightDp(DimensionUtils.dpToPx(context, 60.0F)));
        aspectRatioItemList.add(new AspectRatioItem().setItemType(3).setRatio(0.8F).setGroupId(3).setRatioSize(4, 5).setIconRes(R.drawable.a0a).setTitle(context.getResources().getString(R.string.dm)).setWidthDp(DimensionUtils.dpToPx(context, 51.0F)).setHeightDp(DimensionUtils.dpToPx(context, 64.0F)));
        aspectRatioItemList.add(new AspectRatioItem().setItemType(3).setRatio(1.7777778F).setGroupId(10).setRatioSize(16, 9).setIconRes(R.drawable.a0d).setTitle(context.getResources().getString(R.string.dd)).setWidthDp(DimensionUtils.dpToPx(context, 70.0F)).setHeightDp(DimensionUtils.dpToPx(context, 40.0F)));
        aspectRatioItemList.add(new AspectRatioItem().setItemType(3).setRatio(0.5625F).setGroupId(11).setRatioSize(9, 16).setIconRes(R.drawable.a0b).setTitle(context.getResources().getString(R.string.ic)).setWidthDp(DimensionUtils.dpToPx(context, 43.0F)).setHeightDp(DimensionUtils.dpToPx(context, 75.0F)));
        // Items of type 1 never call setIconRes, so getIconRes returns 0 for them.
        aspectRatioItemList.add(new AspectRatioItem().setItemType(1).setRatio(0.75F).setGroupId(6).setRatioSize(3, 4).setTitle(context.getResources().getString(R.string.dk)).setWidthDp(DimensionUtils.dpToPx(context, 45.0F)).setHeightDp(DimensionUtils.dpToPx(context, 57.0F)));
        aspectRatioItemList.add(new AspectRatioItem().setItemType(1).setRatio(1.3333334F).setGroupId(7).setRatioSize(4, 3).setTitle(context.getResources().getString(R.string.dl)).setWidthDp(DimensionUtils.dpToPx(context, 57.0F)).setHeightDp(DimensionUtils.dpToPx(context, 45.0F)));
        aspectRatioItemList.add(new AspectRatioItem().setItemType(1).setRatio(0.6666667F).setGroupId(4).setRatioSize(2, 3).setTitle(context.getResources().getString(R.string.di)).setWidthDp(DimensionUtils.dpToPx(context, 40.0F)).setHeightDp(DimensionUtils.dpToPx(context, 60.0F)));
        aspectRatioItemList.add(new AspectRatioItem().setItemType(1).setRatio(1.5F).setGroupId(5).setRatioSize(3, 2).setTitle(context.getResources().getString(R.string.dj)).setWidthDp(DimensionUtils.dpToPx(context, 60.0F)).setHeightDp(DimensionUtils.dpToPx(context, 40.0F)));
        aspectRatioItemList.add(new AspectRatioItem().setItemType(3).setRatio(2.35F).setGroupId(13).setRatioSize(235, 100).setIconRes(R.drawable.a0_).setTitle(context.getResources().getString(R.string.dg)).setWidthDp(DimensionUtils.dpToPx(context, 85.0F)).setHeightDp(DimensionUtils.dpToPx(context, 40.0F)));
        aspectRatioItemList.add(new AspectRatioItem().setItemType(1).setRatio(2.0F).setGroupId(9).setRatioSize(2, 1).setTitle(context.getResources().getString(R.string.dh)).setWidthDp(DimensionUtils.dpToPx(context, 72.0F)).setHeightDp(DimensionUtils.dpToPx(context, 36.0F)));
        aspectRatioItemList.add(new AspectRatioItem().setItemType(1).setRatio(0.5F).setGroupId(8).setRatioSize(1, 2).setTitle(context.getResources().getString(R.string.df)).setWidthDp(DimensionUtils.dpToPx(context, 36.0F)).setHeightDp(DimensionUtils.dpToPx(context, 72.0F)));
        return aspectRatioItemList;
    }
}

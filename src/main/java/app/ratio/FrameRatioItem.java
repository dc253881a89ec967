/*
 * Describes one entry in a list of frame or output aspect-ratio choices, builds two default lists,
 * and maps a ratio to a label. createOutputRatios sets ratio directly and leaves the width and
 * height pair at 0. createFrameRatios goes through setRatioSize, which derives ratio from that
 * pair. Neither factory sets groupId, so every item they build reports 0. resolveRatioLabel is
 * static and needs no instance: it matches a float against fixed ratios and hands the chosen key
 * and salt to StringDecoder.decode.
 */
package app.ratio;

import android.content.Context;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import app.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class FrameRatioItem implements MultiItemEntity {

    private int groupId;
    private int ratioWidth;
    private int ratioHeight;
    private int iconRes;
    private String title;
    /**
     * Holds whatever DimensionUtils.dpToPx returns for the item's dp width; heightDp is filled the
     * same way by both factories.
     */
    private int labelWidthDp;
    private int heightDp;
    private int itemType;
    private float ratio;

    /**
     * Tests ratio against thirteen fixed values in order, each with a tolerance of 0.001, and
     * decodes the key and salt of the first value within range. Any other ratio returns an empty
     * string without calling the decoder. For example, 0.5625F, the 9 by 16 item, takes the fourth
     * branch, while 1.25F and -1.0F from createOutputRatios fall through to the empty result.
     */
    public static String resolveRatioLabel(float ratio) {
        String key;
        String salt;
        if (Math.abs(ratio - 1.0F) < 0.001F) {
            key = "azox";
            salt = "cTS55WTP";
        } else if (Math.abs(ratio - 0.8F) < 0.001F) {
            key = "bjo1";
            salt = "AnnUDSVO";
        } else if (Math.abs(ratio - 1.7777778F) < 0.001F) {
            key = "UzZ+OQ==";
            salt = "qxbDynJz";
        } else if (Math.abs(ratio - 0.5625F) < 0.001F) {
            key = "djpmNg==";
            salt = "MbOWomHZ";
        } else if (Math.abs(ratio - 0.75F) < 0.001F) {
            key = "aTo0";
            salt = "lcRBE7MS";
        } else if (Math.abs(ratio - 1.3333334F) < 0.001F) {
            key = "bjoz";
            salt = "wXl048pt";
        } else if (Math.abs(ratio - 0.6666667F) < 0.001F) {
            key = "AToz";
            salt = "EopnIOtx";
        } else if (Math.abs(ratio - 1.5F) < 0.001F) {
            key = "ADoy";
            salt = "fYWAuyn8";
        } else if (Math.abs(ratio - 2.0F) < 0.001F) {
            key = "QDox";
            salt = "U4r7OoKT";
        } else if (Math.abs(ratio - 0.5F) < 0.001F) {
            key = "azoy";
            salt = "GKta5Nso";
        } else if (Math.abs(ratio - 2.7F) < 0.001F) {
            key = "YjJlOkExMg==";
            salt = "TBuolsab";
        } else if (Math.abs(ratio - 1.4545455F) < 0.001F) {
            key = "azZvMTE=";
            salt = "NhorVran";
        } else if (Math.abs(ratio - 2.35F) < 0.001F) {
            key = "aC5mNUgx";
            salt = "KZa3ygtP";
        } else {
            return "";
        }
        // Reached only after a branch has set both key and salt; the pair is resolved entirely by
        // StringDecoder and nothing here depends on its content.
        return StringDecoder.decode(key, salt);
    }

    /**
     * Builds six output choices with ratios given as literals and no width and height pair set, so
     * getRatioWidth and getRatioHeight return 0 for each item; the first item uses -1.0F.
     */
    public static List<FrameRatioItem> createOutputRatios(Context context) {
        List<FrameRatioItem> ratioList = new ArrayList<>();
        ratioList.add(new FrameRatioItem().setItemType(3).setRatio(-1.0F).setIconRes(R.drawable.a0e).setTitle(context.getResources().getString(R.string.hg)).setLabelWidthDp(DimensionUtils.dpToPx(context, 70.0F)).setHeightDp(DimensionUtils.dpToPx(context, 70.0F)));
        ratioList.add(new FrameRatioItem().setItemType(3).setRatio(1.0F).setIconRes(R.drawable.a0a).setTitle(context.getResources().getString(R.string.de)).setLabelWidthDp(DimensionUtils.dpToPx(context, 70.0F)).setHeightDp(DimensionUtils.dpToPx(context, 70.0F)));
        ratioList.add(new FrameRatioItem().setItemType(3).setRatio(0.8F).setIconRes(R.drawable.a0a).setTitle(context.getResources().getString(R.string.dm)).setLabelWidthDp(DimensionUtils.dpToPx(context, 60.0F)).setHeightDp(DimensionUtils.dpToPx(context, 76.0F)));
        ratioList.add(new FrameRatioItem().setItemType(3).setRatio(0.5625F).setIconRes(R.drawable.a0b).setTitle(context.getResources().getString(R.string.ic)).setLabelWidthDp(DimensionUtils.dpToPx(context, 44.0F)).setHeightDp(DimensionUtils.dpToPx(context, 81.0F)));
        ratioList.add(new FrameRatioItem().setItemType(3).setRatio(1.7777778F).setIconRes(R.drawable.a0d).setTitle(context.getResources().getString(R.string.dd)).setLabelWidthDp(DimensionUtils.dpToPx(context, 81.0F)).setHeightDp(DimensionUtils.dpToPx(context, 44.0F)));
        ratioList.add(new FrameRatioItem().setItemType(3).setRatio(1.25F).setIconRes(R.drawable.a08).setTitle(context.getResources().getString(R.string.dn)).setLabelWidthDp(DimensionUtils.dpToPx(context, 76.0F)).setHeightDp(DimensionUtils.dpToPx(context, 60.0F)));
        return ratioList;
    }

    /**
     * Builds six frame choices from width and height pairs, so each ratio is computed: 0 by 0
     * gives 0 through the zero-height guard, 9 by 16 gives 0.5625, and 5 by 4 gives 1.25. A new
     * list is returned on each call.
     */
    public static List<FrameRatioItem> createFrameRatios(Context context) {
        List<FrameRatioItem> ratioList = new ArrayList<>();
        ratioList.add(new FrameRatioItem().setItemType(3).setRatioSize(0, 0).setIconRes(R.drawable.wv).setTitle(context.getResources().getString(R.string.hw)).setLabelWidthDp(DimensionUtils.dpToPx(context, 56.0F)).setHeightDp(DimensionUtils.dpToPx(context, 56.0F)));
        ratioList.add(new FrameRatioItem().setItemType(3).setRatioSize(1, 1).setIconRes(R.drawable.a0a).setTitle(context.getResources().getString(R.string.de)).setLabelWidthDp(DimensionUtils.dpToPx(context, 56.0F)).setHeightDp(DimensionUtils.dpToPx(context, 56.0F)));
        ratioList.add(new FrameRatioItem().setItemType(3).setRatioSize(4, 5).setIconRes(R.drawable.a0a).setTitle(context.getResources().getString(R.string.dm)).setLabelWidthDp(DimensionUtils.dpToPx(context, 49.0F)).setHeightDp(DimensionUtils.dpToPx(context, 61.0F)));
        ratioList.add(new FrameRatioItem().setItemType(3).setRatioSize(9, 16).setIconRes(R.drawable.a0b).setTitle(context.getResources().getString(R.string.ic)).setLabelWidthDp(DimensionUtils.dpToPx(context, 36.0F)).setHeightDp(DimensionUtils.dpToPx(context, 64.0F)));
        ratioList.add(new FrameRatioItem().setItemType(3).setRatioSize(16, 9).setIconRes(R.drawable.a0d).setTitle(context.getResources().getString(R.string.dd)).setLabelWidthDp(DimensionUtils.dpToPx(context, 64.0F)).setHeightDp(DimensionUtils.dpToPx(context, 39.0F)));
        ratioList.add(new FrameRatioItem().setItemType(3).setRatioSize(5, 4).setIconRes(R.drawable.a08).setTitle(context.getResources().getString(R.string.dn)).setLabelWidthDp(DimensionUtils.dpToPx(context, 61.0F)).setHeightDp(DimensionUtils.dpToPx(context, 49.0F)));
        return ratioList;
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
        return ratio;
    }

    /**
     * Returns the width stored by setRatioSize; an item built only with setRatio keeps the default
     * 0 here and in getRatioHeight.
     */
    public int getRatioWidth() {
        return ratioWidth;
    }

    public int getRatioHeight() {
        return ratioHeight;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public int getLabelWidthDp() {
        return labelWidthDp;
    }

    public FrameRatioItem setGroupId(int groupId) {
        this.groupId = groupId;
        return this;
    }

    public FrameRatioItem setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public FrameRatioItem setHeightDp(int heightDp) {
        this.heightDp = heightDp;
        return this;
    }

    public FrameRatioItem setItemType(int itemType) {
        this.itemType = itemType;
        return this;
    }

    /**
     * Overwrites ratio even when setRatioSize ran earlier and leaves the stored width and height
     * unchanged, so whichever of the two calls runs last decides getRatio.
     */
    public FrameRatioItem setRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    // Stores the size and derives the ratio from it (0 when the height is 0)
    public FrameRatioItem setRatioSize(int width, int height) {
        this.ratioWidth = width;
        this.ratioHeight = height;
        // The float cast makes the division floating point, since int division of 16 by 9 would
        // give 1. With the cast, 16 by 9 gives 1.7777778, which resolveRatioLabel matches within
        // its tolerance.
        this.ratio = height == 0 ? 0.0F : (float) width / height;
        return this;
    }

    public FrameRatioItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public FrameRatioItem setLabelWidthDp(int labelWidthDp) {
        this.labelWidthDp = labelWidthDp;
        return this;
    }
}

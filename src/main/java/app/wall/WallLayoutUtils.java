/*
 * Works out pixel widths for wall and collage grid columns, and for the content area, from the
 * screen width and fixed dp values.
 */
package app.wall;

import android.content.Context;

import app.util.DeviceUtils;
import app.util3.AppUtils;

import slideshow.videomaker.music.photoslideshow.R;

public class WallLayoutUtils {
    // collage 列表的列宽：列数取 collageColumnNumber，列间距 1dp
    public static int getCollageColumnWidth(Context context) {
        int columnCount = context.getResources().getInteger(R.integer.collageColumnNumber);
        return calcColumnWidth(context, columnCount, 1, false);
    }

    // 屏宽减去全部间距后按列数均分；includeEdgeSpacing 为 true 时两侧边缘也计入间距
    private static int calcColumnWidth(Context context, int column, int spacingDp, boolean includeEdgeSpacing) {
        int spacing = AppUtils.dpToPx(context, spacingDp);
        if (includeEdgeSpacing) {
            spacing *= (column + 1);
        } else {
            spacing *= (column - 1);
        }
        int totalWidth = DeviceUtils.getScreenWidth(context);
        // Example: screen 1080, 4 columns and 9px spacing without edges give 9*3 = 27, then (1080
        // - 27) / 4 = 263 after integer division.
        return (totalWidth - spacing) / column;
    }

    // 内容区可用宽：屏宽依次减去 56dp、24dp、44dp
    public static int getContentWidth(Context context) {
        int width = AppUtils.getScreenWidth(context);
        width -= AppUtils.dpToPx(context, 56f);
        width -= AppUtils.dpToPx(context, 24f);
        width -= AppUtils.dpToPx(context, 44f);
        // Example at exactly 3px per dp: the three margins total 372px, so a 1080px screen leaves
        // 708.
        return width;
    }

    // wall 列表的列宽：列数取 wallColumnNumber，列间距 3dp
    public static int getWallColumnWidth(Context context) {
        int columnCount = context.getResources().getInteger(R.integer.wallColumnNumber);
        return calcColumnWidth(context, columnCount, 3, false);
    }
}

/*
 * Computes grid cell widths in pixels from the screen width. A column width is the screen width,
 * minus the total dp spacing converted to px, divided by a column count read from integer
 * resources. getAvailableWidth separately subtracts fixed 56, 24 and 44 dp widths from the screen
 * width. All methods are static and keep no state.
 */
package app.gallery;

import android.content.Context;

import app.util.DeviceUtils;
import app.util2.AppUtils;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * 网格大小相关的工具类
 */
public class GridSizeUtils {
    
    public static int getColumnWidth(Context context) {
        // Uses 1 dp spacing and counts only the gaps between columns, not the outer edges.
        int column = context.getResources().getInteger(R.integer.g);
        return computeColumnWidth(context, column, 1, false);
    }
    
    private static int computeColumnWidth(Context context, int columnNum, int spacing, boolean includeEdges) {
        // With edges there are columnNum + 1 gaps, otherwise columnNum - 1. For example, 4
        // columns, a 3 px gap and a 1080 px screen give total 15 and width (1080 - 15) / 4 = 266
        // with edges, and total 9 and width 267 without; integer division drops the remainder.
        // columnNum must be positive.
        int total = AppUtils.dpToPx(context, spacing) * (includeEdges ? columnNum + 1 : columnNum - 1);
        return (DeviceUtils.getScreenWidth(context) - total) / columnNum;
    }
    
    /**
     * 计算 Item 宽度
     * 
     * @param context 上下文
     * @param spacing 间距（dp）
     * @return Item 宽度（px）
     */
    public static int getItemWidth(Context context, int spacing) {
        int columnNum = context.getResources().getInteger(R.integer.b7);
        return computeColumnWidthWithSpacing(context, columnNum, spacing, true);
    }
    
    /**
     * 计算列宽度（带间距）
     * 
     * @param context 上下文
     * @param columnNum 总列数
     * @param spacing 间距（dp）
     * @param includeEdges 是否包含两侧边缘的间距
     * @return 列宽度（px）
     */
    private static int computeColumnWidthWithSpacing(Context context, int columnNum, int spacing, boolean includeEdges) {
        // Same formula as computeColumnWidth; getItemWidth uses it with edge gaps included.
        int total = AppUtils.dpToPx(context, spacing) * (includeEdges ? columnNum + 1 : columnNum - 1);
        return (DeviceUtils.getScreenWidth(context) - total) / columnNum;
    }
    
    /**
     * 获取减去固定尺寸（56dp、24dp、44dp）后的可用宽度
     * 
     * @param context 上下文
     * @return 可用宽度（px）
     */
    public static int getAvailableWidth(Context context) {
        int screenWidth = app.util3.AppUtils.getScreenWidth(context);
        int backButtonWidth = AppUtils.dpToPx(context, 56.0F);
        int iconWidth = AppUtils.dpToPx(context, 24.0F);
        int cancelWidth = AppUtils.dpToPx(context, 44.0F);
        // At density 3 the three widths are 168 + 72 + 132 = 372 px, so a 1080 px screen leaves
        // 708.
        return screenWidth - backButtonWidth - iconWidth - cancelWidth;
    }
}

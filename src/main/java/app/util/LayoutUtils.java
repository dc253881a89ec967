/*
 * Divides the screen width minus padding by count (the number of whole items that fit, plus 0.5)
 * and returns that width, or itemWidth when count exceeds maxCount.
 */
package app.util;

import android.content.Context;

public class LayoutUtils {
    public LayoutUtils() {
    }

    public static int calcColumnCount(Context context, int itemWidth, int padding, int maxCount) {
        int availableWidth = DeviceUtils.getScreenWidth(context) - padding;
        float count = availableWidth / itemWidth + 0.5F;
        if (maxCount < count) {
            return itemWidth;
        }
        return (int) (availableWidth / count);
    }
}

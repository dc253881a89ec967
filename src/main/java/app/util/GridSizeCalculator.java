/*
 * Derives a grid column count from the screen width minus padding.
 */
package app.util;

import android.content.Context;

public class GridSizeCalculator {

	public static int computeColumnCount(Context context, int fontScale, int padding, int columns) {
		int screenWidth = DeviceUtils.getScreenWidth(context) - padding;
		// Integer division first: width 1000 with fontScale 3 gives 333.5, so columns below that
		// return 3; fontScale 0 throws.
		float minColumnWidth = (screenWidth / fontScale) + 0.5f;
		return columns < minColumnWidth ? fontScale : (int) (screenWidth / minColumnWidth);
	}
}

/*
 * Static helpers for thumbnail fetchers. One works out the square thumbnail edge from screen
 * width, column count and screen density. The others are flush, pause, scroll and destroy hooks
 * that take the fetcher.
 */
package app.wall;

import android.content.Context;

import app.util.DeviceUtils;
import app.util.Logger;

import slideshow.videomaker.music.photoslideshow.R;

public final class ThumbFetcherHelper {
    public static int getThumbnailSize(Context context) {
        int screenWidth = DeviceUtils.getScreenWidth(context);
        int densityDpi = 0;
        int wallColumnNumber = 4;
        // If reading resources throws, densityDpi stays 0, so the density term becomes 0.6 * 280,
        // and four columns are assumed.
        try {
            densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            wallColumnNumber = context.getResources().getInteger(R.integer.wallColumnNumber);
        } catch (Throwable throwable) {
            // pass
        }
        // 缩略图边长取 min(384, 屏宽 / 列数, 0.6 * max(280, densityDpi))
        int midSize = Math.max(280, densityDpi);
        int expectedSize = screenWidth / wallColumnNumber;
        int thumbnailSize = Math.min(384, expectedSize);

        double densityDpiPart = 0.6 * midSize;
        Logger.error("ThumbFetcher", "screenWidth: " + screenWidth + ", densityDpi: " + midSize + ", 0.6 * densityDpi: " + densityDpiPart + ", maxSize: " + expectedSize);
        // Example: width 1080, 4 columns and 420 dpi give min(384, 270) = 270 against 0.6 * 420 =
        // 252, so the result is 252.
        return (int) Math.min(thumbnailSize, densityDpiPart);
    }

    public static void flushFetcher(ThumbFetcher thumbFetcher) {
        // pass
    }

    public static void setFetcherPaused(ThumbFetcher thumbFetcher, boolean isScrolling) {
        // pass
    }

    public static void setFetcherScrolling(ThumbFetcher thumbFetcher, boolean isScrolling) {
        // pass
    }

    public static void destroyFetcher(ThumbFetcher thumbFetcher) {
        // pass
    }
}

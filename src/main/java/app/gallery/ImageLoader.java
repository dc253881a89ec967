/*
 * Contract for loading media thumbnails into ImageViews. Only load is abstract; every other hook
 * defaults to doing nothing. The static computeThumbnailSize picks a single thumbnail edge from
 * screen width, density and column count, and Factory.create returns the Glide-backed
 * ImageLoaderImpl.
 */
package app.gallery;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.util.AppLog;
import app.util.DeviceUtils;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

/**
 * 图片加载器
 */
public interface ImageLoader {

    /**
     * 加载图片
     */
     void load(Object object, ImageView imageView, int width, int height);

    default void loadFile(String path, ImageView imageView, int width, int height) {

    }
    
    default void setSelectionEnabled(boolean enabled) {}
    
    default void clearRequest(View itemView) {}

    default void destroy() {}

    /**
     * 计算缩略图尺寸
     */
    static int computeThumbnailSize(Context context) {
        int width = DeviceUtils.getScreenWidth(context);

        // These defaults survive if reading the resources throws. A density of 0 is then raised to
        // 280 by the max below.
        int density = 0;
        int span = 4;

        try {
            density = context.getResources().getDisplayMetrics().densityDpi;
            span = context.getResources().getInteger(R.integer.b7);
        } catch (Throwable throwable) {
        }

        // 取 0.6 倍屏幕密度（密度至少按 280 计）与单列宽度（至多 384）中的较小值
        int minSpace = Math.max(280, density);
        int space = width / span;
        int foldSpace = Math.min(384, space);
        AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + width + StringDecoder.decode("", "") +
                minSpace + StringDecoder.decode("", "") + minSpace * 0.6 + StringDecoder.decode("", "") + space);
        // For example, width 1080, span 4 and density 440 give space 270, foldSpace 270 and
        // 0.6*440 = 264, so the result is 264.
        return (int) Math.min(foldSpace, minSpace * 0.6);
    }
    
    default void flush() {
    }
    
    default void setPaused(boolean paused) {
    }

    final class Factory {
        public static ImageLoader create(Context context) {
            // Each call builds a new loader, which computes its own thumbnail size from this
            // context.
            return new ImageLoaderImpl(context);
        }
    }
}

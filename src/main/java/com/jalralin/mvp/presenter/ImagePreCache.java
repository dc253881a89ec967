/*
 * Holds one shared image loader, created lazily at screen size, and uses it to load the files of
 * animated clips. precacheImage returns true only when the clip is non-null, animated, its file
 * exists and the loader reports success; every other case returns false, and a non-null clip also
 * logs the failure.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import app.util.FileUtils2;
import app.util.Logger;
import app.util3.AppUtils;

import com.jalralin.instashot.player.DefaultImageLoader;
import com.jalralin.instashot.videoengine.ClipState;

public class ImagePreCache {
    private final String tag = "PreCacheImage";
    public static final ImagePreCache instance = new ImagePreCache();
    private DefaultImageLoader imageLoader;

    private ImagePreCache() {
    }

    public boolean precacheImage(Context context, ClipState info) {
        if (info == null) {
            return false;
        }

        // Built on the first call as a square of the screen width, at least 480 px. Later calls
        // reuse it even if they pass a different context.
        if (imageLoader == null) {
            int len = Math.max(AppUtils.getScreenWidth(context), 480);
            imageLoader = new DefaultImageLoader(context, len, len, AppUtils.getCacheDir(context));
        }

        if (info.isAnimated() && FileUtils2.fileExists(info.getFilePath())
                && imageLoader.loadImage(info.getFilePath())) {
            return true;
        }

        Logger.error(tag, "Missing required nic, cache failed");
        return false;
    }
}

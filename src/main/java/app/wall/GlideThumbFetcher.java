/*
 * Loads media thumbnails into ImageViews through a Glide request manager, at one square size
 * worked out from the screen when the fetcher is built. Loads by file path first become an image
 * or video media item and then take the same route as loadThumbnail. Pause, scroll, flush and
 * destroy calls are handed to ThumbFetcherHelper.
 */
package app.wall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.util.FileExtUtils;

import com.jalralin.instashot.AppRequestManager;
import com.jalralin.instashot.GlideRequestsProvider;

import java.util.Locale;

import model.ImageItem;
import model.MediaItem2;
import model.VideoItem;

class GlideThumbFetcher implements ThumbFetcher {
    private final String TAG = "GlideThumbFetcher";

    /**
     * Edge length in pixels passed to override, taken from ThumbFetcherHelper.getThumbnailSize.
     */
    private final int thumbSize;
    private final Drawable placeholder;
    private AppRequestManager requestManager;

    GlideThumbFetcher(Context context) {
        thumbSize = ThumbFetcherHelper.getThumbnailSize(context);
        placeholder = new ColorDrawable(Color.parseColor("#FFDEDEDE"));
    }

    /**
     * The manager is created from the first view's context and reused for every later view.
     */
    private AppRequestManager requestManagerFor(View view) {
        if (requestManager == null) {
            requestManager = GlideRequestsProvider.getGlideRequests(view.getContext());
        }
        return requestManager;
    }

    @Override
    public void pause(boolean requestLayout) {
        ThumbFetcherHelper.setFetcherScrolling(this, requestLayout);
    }

    @Override
    public void loadThumbnail(Object requester, ImageView view, int w, int h) {
        // 媒体项的标记决定所用的磁盘缓存策略
        boolean usePerSecond = (requester instanceof MediaItem2) && ((MediaItem2) requester).isCacheable();
        // No animation, GIF frames held still, centre crop to a thumbSize square; cacheable items
        // use AUTOMATIC disk caching, and all others store only the transformed RESOURCE.
        requestManagerFor(view).loadObject(requester).dontAnimate().centerCrop()
                .set(GifOptions.DISABLE_ANIMATION, true)
                .placeholder(placeholder).override(thumbSize)
                .diskCacheStrategy(usePerSecond ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.RESOURCE)
                .transition(new DrawableTransitionOptions().crossFade())
                .into(view);
    }

    @Override
    public void cancelLoad(View view) {
        requestManagerFor(view).clear(view);
    }

    @Override
    public void setScrollPaused(boolean isScrolling) {
        ThumbFetcherHelper.setFetcherPaused(this, isScrolling);
    }

    @Override
    public void destroy() {
        ThumbFetcherHelper.destroyFetcher(this);
    }

    @Override
    public void loadPathThumbnail(String filePath, ImageView imageView, int w, int h) {
        String mime = null;
        String ext = FileExtUtils.getExtension(filePath);
        if (ext != null) {
            // The extension is lower-cased with Locale.ROOT so the MIME lookup does not depend on
            // the device locale.
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        }
        if (mime == null) {
            mime = "video/*";
        }

        MediaItem2 mediaItem;
        // Only image/ types become ImageItem; everything else, including the fallback, becomes
        // VideoItem.
        if (mime.startsWith("image/")) {
            mediaItem = new ImageItem();
        } else {
            mediaItem = new VideoItem();
        }
        mediaItem.setPath(filePath);
        mediaItem.setMimeType(mime);
        loadThumbnail(mediaItem, imageView, w, h);
    }

    @Override
    public void flush() {
        ThumbFetcherHelper.flushFetcher(this);
    }
}

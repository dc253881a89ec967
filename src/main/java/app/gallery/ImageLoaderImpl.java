/*
 * Glide-backed ImageLoader. Every request is center-cropped, sized to one square edge computed
 * once at construction and cross-faded in over a placeholder resource. loadFile turns a bare path
 * into an ImageItem or VideoItem by MIME type and then reuses load. The request manager is taken
 * lazily from the first view's context and reused for all later calls, including clearRequest.
 */
package app.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.util.PathUtils;

import com.jalralin.instashot.AppRequestManager;
import com.jalralin.instashot.GlideProvider;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import androidx.core.content.ContextCompat;

import model.ImageItem;
import model.MediaItem2;
import model.VideoItem;

import keys.ExtraKeys;

import strings.StringDecoder;

import java.util.Locale;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * 加载图片
 */
class ImageLoaderImpl implements ImageLoader {

    private final int thumbnailSize;
    private final Drawable placeholder;
    private final String decodedValue = StringDecoder.decode("", "");
    private AppRequestManager requestManager;

    ImageLoaderImpl(Context context) {
        // load sizes requests by this value, not by its width and height parameters.
        this.thumbnailSize = ImageLoader.computeThumbnailSize(context);
        this.placeholder = ContextCompat.getDrawable(context, R.drawable.jr);
    }

    private AppRequestManager getRequestManager(View view) {
        // Only the first call's view context is used; later views share that same request manager.
        if (requestManager == null) {
            requestManager = GlideProvider.getContextRequestManager(view.getContext());
        }
        return requestManager;
    }

    @Override
    public void load(Object object, ImageView imageView, int width, int height) {
        // Full disk caching applies only to a MediaItem2 that reports itself cacheable; any other
        // object, or a non-cacheable item, gets AUTOMATIC.
        boolean cache = object instanceof MediaItem2 && ((MediaItem2) object).isCacheable();
        getRequestManager(imageView).load(object)
                .centerCrop()
                .disallowHardwareConfig()
                .set(ExtraKeys.THUMBNAIL, Boolean.TRUE)
                .placeholder(R.drawable.jr)
                .override(thumbnailSize)
                .diskCacheStrategy(cache ? DiskCacheStrategy.ALL : DiskCacheStrategy.AUTOMATIC)
                .transition(new DrawableTransitionOptions().crossFade())
                .into(imageView);
    }

    @Override
    public void clearRequest(View view) {
        // Cancels any pending load for the view and clears what it shows, so recycled rows do not
        // show stale images.
        getRequestManager(view).clear(view);
    }

    @Override
    public void loadFile(String path, ImageView imageView, int width, int height) {
        // 获取文件扩展名并确定 MIME 类型
        String extension = PathUtils.getExtension(path);
        String mimeType = null;
        if (extension != null) {
            // The extension is lowercased with Locale.ROOT so the lookup does not depend on the
            // device locale.
            mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        }
        // Used when the path has no extension or MimeTypeMap does not recognise it.
        if (mimeType == null) {
            mimeType = StringDecoder.decode("", "");
        }
        
        MediaItem2 item;
        // Any MIME type without this prefix, including the fallback if it lacks it, is built as a
        // VideoItem.
        if (mimeType.startsWith(StringDecoder.decode("", ""))) {
            item = new ImageItem();
        } else {
            item = new VideoItem();
        }
        
        item.setPath(path);
        item.setMimeType(mimeType);
        
        // 使用已有的 load 方法加载
        load(item, imageView, width, height);
    }
}

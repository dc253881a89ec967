/*
 * Glide decoder for VideoItem models: each decode builds a new ThumbnailFetcher over the shared
 * pools and asks it for a thumbnail by the item's path and media-store id, which tries the system
 * thumbnail before an FFmpeg frame.
 */
package thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import model.VideoItem;

public class MediaItemBitmapLoader extends BaseBitmapLoader<VideoItem> {

    public MediaItemBitmapLoader(Context context, BitmapPool bitmapPool, ArrayPool arrayPool) {
        super(context, bitmapPool, arrayPool);
    }

    @Override
    public Resource<Bitmap> decode(@NonNull VideoItem source, int width, int height, @NonNull Options options) {
        ThumbnailFetcher thumbnailFetcher = new ThumbnailFetcher(bitmapPool, arrayPool);
        return thumbnailFetcher.loadThumbnail(context, source.getPath(), width, height, source.getId(), options);
    }

    @Override
    public boolean handles(VideoItem source, Options options) {
        // Claims every VideoItem; no mime-type check is made here, unlike VideoItemBitmapLoader.
        return true;
    }
}

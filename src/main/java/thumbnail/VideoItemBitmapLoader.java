/*
 * Glide decoder for MediaBase entries whose mime type starts with "video/": each decode creates a
 * ThumbnailFetcher and asks, by path and media-store id, for the system thumbnail with an FFmpeg
 * frame as fallback.
 */
package thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import model.MediaBase;

public class VideoItemBitmapLoader extends BaseBitmapLoader<MediaBase> {

    public VideoItemBitmapLoader(Context context, BitmapPool bitmapPool, ArrayPool arrayPool) {
        super(context, bitmapPool, arrayPool);
    }

    @Override
    public Resource<Bitmap> decode(@NonNull MediaBase source, int width, int height, @NonNull Options options) {
        ThumbnailFetcher thumbnailFetcher = new ThumbnailFetcher(bitmapPool, arrayPool);
        return thumbnailFetcher.loadThumbnail(context, source.getPath(), width, height, source.getId(), options);
    }

    @Override
    public boolean handles(MediaBase source, Options options) {
        // "video/mp4" is claimed and "image/jpeg" is not.
        return source.getMimeType().startsWith("video/");
    }

}

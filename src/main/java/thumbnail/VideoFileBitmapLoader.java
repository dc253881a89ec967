/*
 * Glide decoder for video clips that returns one FFmpeg frame at the clip's start time, sized to
 * the request, through ThumbnailFetcher.loadVideoFrame.
 */
package thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.jalralin.instashot.videoengine.VideoClip;

public class VideoFileBitmapLoader extends BaseBitmapLoader<VideoClip> {

    public VideoFileBitmapLoader(Context context, BitmapPool bitmapPool, ArrayPool arrayPool) {
        super(context, bitmapPool, arrayPool);
    }

    @Override
    public Resource<Bitmap> decode(@NonNull VideoClip source, int width, int height, @NonNull Options options) {
        // A clip without media info or a file path yields null, so this decoder produces no
        // resource for it.
        if (source.getMediaInfo() == null || source.getMediaInfo().getFilePath() == null) {
            return null;
        }
        ThumbnailFetcher thumbnailFetcher = new ThumbnailFetcher(bitmapPool, arrayPool);
        return thumbnailFetcher.loadVideoFrame(source.getMediaInfo().getFilePath(), width, height, source.getStartTime());
    }

    @Override
    public boolean handles(VideoClip model, Options options) {
        // Image and flipped clips are left to FileUriStreamLoader, whose handles is the exact
        // opposite of this check.
        return !model.isImage() && !model.isFlipped();
    }

}

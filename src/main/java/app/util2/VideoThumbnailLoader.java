/*
 * Supplies ThumbnailLoader's decoding step for video by calling
 * thumbnail.ThumbnailLoader.extractFrame with the path, 0, the requested width and height, and
 * false.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;

import strings.StringDecoder;

public class VideoThumbnailLoader extends ThumbnailLoader {
    private final String tag = StringDecoder.decode("", "");

    public VideoThumbnailLoader(Context context, String path, int size) {
        super(context, path, size);
    }

    @Override
    Bitmap decodeBitmap(String path, int width, int height) {
        return thumbnail.ThumbnailLoader.extractFrame(path, 0, width, height, false);
    }
}

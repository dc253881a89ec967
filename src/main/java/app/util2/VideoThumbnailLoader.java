package app.util2;

import android.content.Context;
import android.graphics.Bitmap;

import media.ThumbnailDecoder;

import strings.StringDecoder;

public class VideoThumbnailLoader extends ThumbnailLoader {
    private final String tag = StringDecoder.decode("", "");

    public VideoThumbnailLoader(Context context, String path, int size) {
        super(context, path, size);
    }

    @Override
    Bitmap decodeBitmap(String path, int width, int height) {
        return ThumbnailDecoder.decode(context, path, width, height);
    }
}

/*
 * Changes ThumbnailLoader so it decodes one video frame at frameTime instead of the default
 * decode. It adds that time to the key from super.keyOf, so one path read at different times gives
 * distinct keys.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;

import strings.StringDecoder;

public class TimedBitmapLoader extends ThumbnailLoader {

    private long frameTime;
    private final String tag = StringDecoder.decode("", "");

    public TimedBitmapLoader(Context context, String path, int sizeLimit, long frameTime) {
        super(context, path, sizeLimit);
        this.frameTime = frameTime;
    }

    @Override
    Bitmap decodeBitmap(String path, int width, int height) {
        // Passes the requested width and height through, together with the stored frame time.
        return thumbnail.ThumbnailLoader.extractFrame(path, frameTime, width, height, false);
    }

    @Override
    String keyOf(Object input) {
        return super.keyOf(input) + StringDecoder.decode("", "") + frameTime;
    }
}

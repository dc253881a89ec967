/*
 * Specialises the blur applier for video sources. Decoding extracts a frame through
 * ThumbnailLoader.extractFrame, passing the stored long value, and that same value is appended to
 * the base key. A source used with different values therefore gets distinct keys.
 */
package app.util3;

import android.content.Context;
import android.graphics.Bitmap;

import thumbnail.ThumbnailLoader;

public class VideoBlurFilter extends BlurFilterApplier {
    private long blurRadius;

    private final String tag3 = "VideoBlurFilterApplyer";

    public VideoBlurFilter(Context context, String blurKey, int resultSize, long blurRadius) {
        super(context, blurKey, resultSize);
        this.blurRadius = blurRadius;
    }

    @Override
    Bitmap decodeBlur(String key, int width, int height) {
        return ThumbnailLoader.extractFrame(key, this.blurRadius, width, height, false);
    }

    @Override
    String keyOf(Object source) {
        // For example, a base key "k" with a value of 500 becomes "k/500".
        return super.keyOf(source) + "/" + blurRadius;
    }
}

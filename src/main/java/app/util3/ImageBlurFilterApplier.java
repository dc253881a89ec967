/*
 * Provides BlurFilterApplier's decode step by loading the image file at the requested width and
 * height through ImageUtils.decodeScaledFileRotated.
 */
package app.util3;

import android.content.Context;
import android.graphics.Bitmap;

import app.util.ImageUtils;

public class ImageBlurFilterApplier extends BlurFilterApplier {
    private final String tag2 = "ImageBulrFilterApplyer";

    public ImageBlurFilterApplier(Context context, String path, int size) {
        super(context, path, size);
    }

    @Override
    Bitmap decodeBlur(String imagePath, int width, int height) {
        return ImageUtils.decodeScaledFileRotated(context, width, height, imagePath);
    }
}

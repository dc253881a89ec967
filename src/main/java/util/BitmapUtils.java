package util;

import android.content.Context;

import app.geometry.Size2;
import app.util.ImageUtils;

import geometry.IntSize;

public class BitmapUtils {

    /**
     * The size the image shows at once turned by its rotation: a quarter turn swaps width and height.
     */
    public static IntSize getImageSize(Context context, String path, int rotation) {
        Size2 size = ImageUtils.getFileImageSize(context, path);
        if (size == null) {
            return new IntSize(0, 0);
        }
        if (rotation % 180 != 0) {
            return new IntSize(size.getHeight(), size.getWidth());
        }
        return new IntSize(size.getWidth(), size.getHeight());
    }
}

package app.util3;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

import saving.SaveListener;

/**
 * Loads the picture that the photo editor works on, and saves the edited result.
 */
public class ImageUtils {

    private static final int SAVE_QUALITY = 95;

    /** Decodes the image at the uri, scaled down to about the screen's larger side; null when it can't be read. */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int size = Math.max(metrics.widthPixels, metrics.heightPixels);
        return app.util.ImageUtils.decodeScaledUri(context, size, size, uri);
    }

    /** Writes the bitmap as a JPEG into the app's image folder and tells the host how it went. */
    public static <T extends Context & SaveListener> void saveBitmap(Bitmap bitmap, T host) {
        String path = AppUtils.getImageDir(host) + File.separator + System.currentTimeMillis() + ".jpg";
        if (app.util.ImageUtils.saveBitmapWithQuality(bitmap, Bitmap.CompressFormat.JPEG, path, SAVE_QUALITY)) {
            host.onSaveSuccess(path);
        } else {
            host.onSaveFailed(new IOException(path));
        }
    }
}

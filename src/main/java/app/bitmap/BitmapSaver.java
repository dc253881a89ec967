/*
 * Saves bitmaps to numbered files while the static enabled flag is set, then recycles them;
 * setContext must be called first because the saved context is passed to ImageSaver.
 */
package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.torsavia.compressor.ImageSaver;

import java.util.Locale;

import strings.StringDecoder;

public class BitmapSaver {
    private static final String TAG = StringDecoder.decode("", "");
    private static int saveCount = 0;
    private static boolean enabled = false;

    public static void writeBitmap(Bitmap m, String filename) {
    }

    public static void saveBitmap(Bitmap m) {
        if (!isEnabled()) return;

        if (null != m) {
            // The counter is post-incremented, so successive saves use the numbers 0, 1, 2 and so
            // on in the formatted name.
            String filename = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), saveCount++);
            ImageSaver.save(appContext, m, filename, 100, false);

            Log.e(TAG, StringDecoder.decode("", "") + filename);

            // The bitmap is recycled after saving, so callers must not draw or reuse it
            // afterwards.
            m.recycle();
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isAvailable() {
        return true;
    }

    private static Context appContext;
    public static void setContext(Context ctx) {
        appContext = ctx;
    }
}

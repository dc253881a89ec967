package debug;

import android.graphics.Bitmap;
import android.util.Log;

import com.jalralin.instashot.InstashotApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.build.BuildFlags;

/**
 * Switches for checking bitmaps while debugging; tracking and saving only act in debug builds.
 */
public class DebugFlags {

    private static final String TAG = "DebugFlags";
    /** Loaded bitmaps are scaled to the asked size; debugging may turn this off here. */
    private static final boolean resizeEnabled = true;

    public static boolean isEnabled() {
        return BuildFlags.debugEnabled;
    }

    public static boolean isResizeEnabled() {
        return resizeEnabled;
    }

    public static void trackBitmap(Bitmap bitmap, String label) {
        if (isEnabled() && bitmap != null) {
            Log.d(TAG, label + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }

    /**
     * Writes the bitmap as a PNG into the app's cache folder, named by the current time.
     */
    public static void saveBitmap(Bitmap bitmap) {
        if (!isEnabled() || bitmap == null || InstashotApplication.getAppContext() == null) {
            return;
        }
        File file = new File(InstashotApplication.getAppContext().getCacheDir(),
                "debug_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap", e);
        }
    }
}

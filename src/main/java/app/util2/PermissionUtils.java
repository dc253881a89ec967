package app.util2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * Storage permission helpers on top of the general permission checks.
 */
public class PermissionUtils extends permissions.PermissionUtils {

    public static final int REQUEST_STORAGE = 1001;

    private static String[] storagePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermissions(context, storagePermissions());
    }

    public static void requestStoragePermission(Activity activity) {
        requestPermissions(activity, REQUEST_STORAGE, storagePermissions());
    }
}

package cache;

import android.content.Context;

import java.io.File;

public final class CacheDirUtils {

    private CacheDirUtils() {
    }

    /**
     * The named folder under the external cache dir when asked for and mounted, else under the
     * internal cache dir. The folder is made if missing.
     */
    public static File getCacheDir(Context context, String name, boolean preferExternal) {
        File root = preferExternal ? context.getExternalCacheDir() : null;
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}

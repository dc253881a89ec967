package app.adconfig;

import android.content.Context;

import java.io.File;

/**
 * The folder where the ad core keeps its cached files: a named folder inside the app's cache.
 */
public class FileStore {

    private static File directory;

    public static void configure(Context context, String name, String cacheRoot) {
        File dir = new File(cacheRoot, name);
        if (!dir.exists() && !dir.mkdirs()) {
            dir = new File(context.getCacheDir(), name);
            dir.mkdirs();
        }
        directory = dir;
    }
}

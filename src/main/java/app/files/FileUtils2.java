package app.files;

import android.content.Context;

import app.util3.AppUtils;

/**
 * Prepares the app's working folders once at start-up, before any file is written there.
 */
public class FileUtils2 {

    public static final FileUtils2 instance = new FileUtils2();

    private FileUtils2() {
    }

    public void init(Context context) {
        AppUtils.getCacheDir(context);
        AppUtils.getDiskCacheDir(context);
    }
}

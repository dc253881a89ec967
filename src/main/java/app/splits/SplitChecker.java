/*
 * Reads the app's own manifest metadata and reports missing splits when the required-splits flag
 * is true but the installed ApplicationInfo lists no split source directories.
 */
package app.splits;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Tells whether the app was installed without the split APKs that its manifest marks as required.
 */
public class SplitChecker {

    private static final String KEY_SPLITS_REQUIRED = "com.android.vending.splits.required";

    private final Context mContext;

    private SplitChecker(Context context) {
        // Only the application context is kept, so no activity is held.
        mContext = context.getApplicationContext();
    }

    public static SplitChecker getInstance(Context context) {
        return new SplitChecker(context);
    }

    /**
     * NameNotFoundException is thrown only if the package manager cannot find this app's own
     * package.
     */
    public boolean hasMissingSplits() throws PackageManager.NameNotFoundException {
        ApplicationInfo info = mContext.getPackageManager()
                .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData;
        // A missing metadata bundle or key counts as splits not required.
        boolean splitsRequired = metaData != null && metaData.getBoolean(KEY_SPLITS_REQUIRED, false);
        return splitsRequired && (info.splitSourceDirs == null || info.splitSourceDirs.length == 0);
    }
}

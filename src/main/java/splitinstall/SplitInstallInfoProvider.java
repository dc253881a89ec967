/*
 * Keeps a Context and reads its package name once in the constructor, so each instance holds a
 * fixed name for the lifetime of that object.
 */
package splitinstall;

import android.content.Context;

import splitcore.Tag;

public final class SplitInstallInfoProvider {

    private static final Tag TAG = new Tag("SplitInstallInfoProvider");

    private final Context context;
    private final String packageName;

    public SplitInstallInfoProvider(Context context) {
        this.context = context;
        packageName = context.getPackageName();
    }

}

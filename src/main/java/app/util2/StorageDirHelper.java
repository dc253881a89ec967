/*
 * Builds the default output folder by adding a fixed decoded suffix to the preference path,
 * creates the folder if needed and returns the path.
 */
package app.util2;

import android.content.Context;

import app.export.AppPrefs;
import app.util.FileUtils2;
import strings.StringDecoder;

public class StorageDirHelper {
    public static String getDefaultDir(Context context) {
        String DEST_PATH = AppPrefs.getDefaultPath(context) + StringDecoder.decode("", "");
        FileUtils2.ensureDirectory(DEST_PATH);
        return DEST_PATH;
    }
}

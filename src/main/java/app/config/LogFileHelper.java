/*
 * Supplies default paths for RemoteConfig. The log file path is ".log" under the root directory
 * from PathUtils, passed to FileUtils2.ensureFile before it is returned. That same root directory
 * serves as the cache directory.
 */
package app.config;

import android.content.Context;

import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.PathUtils;

class LogFileHelper {
    public static String getLogFilePath(Context context) {
        String path = getCacheDirectory(context) + "/.log";
        FileUtils2.ensureFile(path);
        return path;
    }

    public static String getCacheDirectory(Context context) {
        return PathUtils.getRootDir(context);
    }
}

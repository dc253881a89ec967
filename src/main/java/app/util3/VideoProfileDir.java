/*
 * Builds the ".VideoProfile" folder path under the save path or its default, creates the folder if
 * needed and returns the path.
 */
package app.util3;

import android.content.Context;

import app.settings.AppPreferences;
import app.util.FileUtils2;

public class VideoProfileDir {

    //视频缓存目录
    public static String getVideoProfileDir(Context context) {
        String path = AppPreferences.getSavePathOrDefault(context) + "/" + ".VideoProfile";
        FileUtils2.ensureDirectory(path);
        return path;
    }
}

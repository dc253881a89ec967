/*
 * Resolves "inslide" folders under the public Pictures, Movies and Downloads directories, or uses
 * the user-chosen save folder. Each directory is created before its absolute path is returned.
 * Paths for saved pictures and movies are built from these folders plus an "InSlide_" prefix
 * through AppUtils.buildTimestampName. The pictures folder comes from the public Pictures
 * directory only on scoped storage.
 */
package app.util3;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.util.VersionUtils;

import app.settings.AppPreferences;

import java.io.File;

public class StoragePaths {

    public static String getPicturePath(Context context, String fileName) {
        // When getPicturesDirectory returns "", the prefix passed on becomes File.separator +
        // "InSlide_", a path at the filesystem root; getMoviePath behaves the same way.
        return AppUtils.buildTimestampName(getPicturesDirectory(context) + File.separator + "InSlide_", fileName);
    }

    public static String getMoviePath(Context context, String fileName) {
        return AppUtils.buildTimestampName(getMoviesDirectory(context) + File.separator + "InSlide_", fileName);
    }

    public static String getSaveDirectory(Context context) {
        // An empty or null stored path falls back to AppUtils.getInslideDir; either way the
        // directory is created before returning.
        String path = AppPreferences.getSavePath(context);
        if (TextUtils.isEmpty(path)) {
            path = AppUtils.getInslideDir(context);
        }
        FileUtils.createDirectory(path);
        return path;
    }

    public static String getDownloadDirectory(Context context) {
        File directory;
        // Prefers public Downloads/inslide, created through FileUtils. When that directory is
        // null, it builds Download/inslide under the external storage root and creates it with
        // mkdirs.
        File downloadsDirectory =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (downloadsDirectory != null) {
            directory = new File(downloadsDirectory.getAbsolutePath() + File.separator + "inslide");
            FileUtils.createDirectory(directory.getAbsolutePath());
        } else {
            directory = new File(Environment.getExternalStorageDirectory() +
                    File.separator + "Download" + File.separator + "inslide");
            if (!directory.exists()) {
                directory.mkdirs();
            }
        }
        return directory.getAbsolutePath();
    }


    public static String getMoviesDirWithSlash(Context context) {
        return getMoviesDirectory(context) + File.separator;
    }

    public static String getPicturesDirectory(Context context) {
        // Only on scoped storage is the public Pictures folder used; otherwise pictures go to the
        // same folder that getSaveDirectory returns.
        if(VersionUtils.isScopedStorage()) {
            File picturesDirectory =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (picturesDirectory != null) {
                File directory = new File(picturesDirectory.getAbsolutePath() + File.separator + "inslide");
                FileUtils.createDirectory(directory.getAbsolutePath());
                return directory.getAbsolutePath();
            }
            // Returns "" rather than null when the public Pictures directory is unavailable.
            return "";
        }else{
            return getSaveDirectory(context);
        }
    }

    /**
     * Unlike pictures, movies always use the public Movies folder whatever the storage mode, and
     * "" is returned if that folder is unavailable.
     */
    public static String getMoviesDirectory(Context context) {
        File moviesDirectory =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (moviesDirectory != null) {
            File directory = new File(moviesDirectory.getAbsolutePath() + File.separator + "inslide");
            FileUtils.createDirectory(directory.getAbsolutePath());
            return directory.getAbsolutePath();
        }
        return "";
    }
}

/*
 * Builds output locations under the public Pictures, Movies and Downloads directories, each
 * extended by a subfolder that is created on demand. Picture and movie paths are then handed to
 * AppUtils.buildTimestampName with a file-name prefix and the caller's uri.
 */
package app.util2;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import strings.StringDecoder;

public class StoragePaths {
    public static final String SUBDIR_NAME = StringDecoder.decode("", "");

    public static String resolvePicturePath(Context context, String uri) {
        String picturesDir = getPicturesDir(context);
        // getPicturesDir returns an empty string when the public directory is null, so the prefix
        // then starts with the separator.
        return AppUtils.buildTimestampName(picturesDir + File.separator + StringDecoder.decode("", ""), uri);
    }

    public static String resolveMoviePath(Context context, String uri) {
        return AppUtils.buildTimestampName(getMoviesDir(context) + File.separator + StringDecoder.decode("", ""), uri);
    }

    public static String getDownloadDir(Context context) {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File downloadFolder;

        // When the public Downloads directory is null, the code builds a folder under the external
        // storage root instead.
        if (directory != null) {
            downloadFolder = new File(directory.getAbsolutePath() + File.separator + StringDecoder.decode("", ""));
            // The path is returned whether or not the folder could be created.
            FileUtils.createDirectory(downloadFolder.getAbsolutePath());
        } else {
            String separator = File.separator;
            downloadFolder = new File(Environment.getExternalStorageDirectory() + separator + StringDecoder.decode("", "") + separator + StringDecoder.decode("", ""));
            // mkdirs also creates the intermediate folder when it is missing.
            if (!downloadFolder.exists()) downloadFolder.mkdirs();
        }

        return downloadFolder.getAbsolutePath();
    }

    public static String getMoviesDirPrefix(Context context) {
        // The trailing separator lets callers append a file name directly; an unavailable Movies
        // directory gives just the separator.
        return getMoviesDir(context) + File.separator;
    }

    public static String getPicturesDir(Context context) {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (directory != null) {
            File picDir = new File(directory.getAbsolutePath() + File.separator + StringDecoder.decode("", ""));

            FileUtils.createDirectory(picDir.getAbsolutePath());
            return picDir.getAbsolutePath();
        }

        // An empty string, not null, signals that the public Pictures directory is unavailable.
        return "";
    }

    public static String getMoviesDir(Context context) {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

        if (directory != null) {
            File picDir = new File(directory.getAbsolutePath() + File.separator + StringDecoder.decode("", ""));
            FileUtils.createDirectory(picDir.getAbsolutePath());
            return picDir.getAbsolutePath();
        }

        // Same empty-string result as getPicturesDir when Movies is unavailable.
        return "";
    }
}

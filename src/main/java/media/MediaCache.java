package media;

import android.content.Context;
import android.net.Uri;

import app.util.PathUtils;

import java.io.File;

/**
 * Looks up the local file behind a media source uri.
 */
public class MediaCache {

    /**
     * The path of the file the uri stands for, or null when no such file is on the device.
     */
    public static String findCached(Context context, Uri uri) {
        String path = PathUtils.uriToPath(uri);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return path;
    }
}

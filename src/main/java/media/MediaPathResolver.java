package media;

import android.content.Context;
import android.net.Uri;

import app.export.AppPrefs;
import app.util.PathUtils;
import app.util3.AppUtils;

/**
 * Turns a picked image uri into a readable file path. Files the app recorded before are used
 * where they are; anything else is resolved, or copied when it cannot be read in place.
 */
public class MediaPathResolver {
    private static MediaPathResolver instance;

    private MediaPathResolver() {
    }

    public static synchronized MediaPathResolver getInstance(Context context) {
        if (instance == null) {
            instance = new MediaPathResolver();
        }
        return instance;
    }

    public void recordPath(Context context, String path) {
        AppPrefs.addRecentItem(context, path);
    }

    public String resolvePath(Context context, Uri uri) {
        String path = PathUtils.uriToPath(uri);
        if (path != null && AppPrefs.getRecentList(context).contains(path)) {
            return path;
        }
        return AppUtils.resolveFilePath(context, uri);
    }
}

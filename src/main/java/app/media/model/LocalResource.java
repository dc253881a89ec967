/*
 * Data for a downloadable resource, with helpers that map its remote URL to a file under the app's
 * trash directory and that tell network URLs apart from local paths.
 */
package app.media.model;

import android.content.Context;
import android.webkit.URLUtil;

import app.util.TextUtil;

import java.io.File;

import app.util2.AppUtils;
import app.util2.FileUtils;

public class LocalResource {
    public int id;
    public String name;
    public String md5;
    public int[] startFrames;
    public int[] endFrames;

    public String directory;
    public String remoteUrl;
    public String fileName;

    // For a network URL, returns the downloaded copy if present, else null; any other value is returned as is.
    public String getLocalPath(Context context) {
        String path = buildLocalPath(context);
        if ((remoteUrl != null) && !isLocalPath()) {
            if (FileUtils.fileExists(path)) {
                return path;
            }
            return null;
        }
        return remoteUrl;
    }

    /**
     * The path depends only on the file name that TextUtil takes from remoteUrl, so two URLs with
     * the same name map to the same file.
     */
    public String buildLocalPath(Context context) {
        String name = TextUtil.getUrlFileName(remoteUrl);
        return AppUtils.getTrashDir(context) + File.separator + name;
    }

    /**
     * False for a null remoteUrl; true for any other value that URLUtil does not treat as an http
     * or https URL.
     */
    public boolean isLocalPath() {
        return (remoteUrl != null) && !URLUtil.isNetworkUrl(remoteUrl);
    }
}

/*
 * Describes one downloadable resource and maps its download URL to a file in the app's filter
 * directory. resolveLocalPath picks between that local file and the raw URL, depending on what
 * isRemote says about the URL.
 */
package app.model.resource;

import android.content.Context;
import android.webkit.URLUtil;

import app.util.StringUtils2;
import app.util3.AppUtils;
import app.util3.FileUtils;

import java.io.File;

public class RemoteResource {
    public String title;
    public int id;
    public String fileName;
    public String category;
    public String previewUrl;

    public String downloadUrl;
    public int[] widthsList;
    public int[] offsetsList;

    /**
     * When downloadUrl is an http or https URL, returns the cached file path if that file exists
     * and null otherwise. For a null or non-network downloadUrl, it returns downloadUrl unchanged.
     */
    public String resolveLocalPath(Context context) {
        final String localPath = buildLocalPath(context);
        // If this is a remote resource, which contains remote url
        if (this.downloadUrl != null && !isRemote()) {
            return FileUtils.fileExists(localPath) ? localPath : null;
        }
        return this.downloadUrl;
    }

    /**
     * Only the last path segment of downloadUrl becomes the file name, so two URLs ending in the
     * same segment share one local file.
     */
    public String buildLocalPath(Context context) {
        final String name = StringUtils2.lastPathSegment(downloadUrl);
        return AppUtils.getFilterDir(context) + File.separator + name;
    }

    /**
     * True only for a non-null downloadUrl that URLUtil does not treat as http or https.
     */
    public boolean isRemote() {
        return downloadUrl != null && !URLUtil.isNetworkUrl(downloadUrl);
    }
}

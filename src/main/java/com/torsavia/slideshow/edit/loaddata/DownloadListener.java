/*
 * Callbacks used to report a download's start, its progress, an error code, and on finish the path
 * where the file is stored.
 */
package com.torsavia.slideshow.edit.loaddata;

import com.torsavia.slideshow.edit.loaddata.data.ServerData;

public interface DownloadListener {
    void onDownloadError(final ServerData serverData, final int code);
    void onDownloadStart(final ServerData serverData);
    void onDownloadProgress(final ServerData serverData,final  int progress);
    void onDownloadFinished(final ServerData serverData,final String savePath);
}

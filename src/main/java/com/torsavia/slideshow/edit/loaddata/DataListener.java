/*
 * Callbacks for one item's download lifecycle, delivered on the main looper; completion carries
 * the local file path.
 */
package com.torsavia.slideshow.edit.loaddata;

import jp.co.cyberagent.android.gpuimage.entity.ServerData;

public interface DataListener {
    void onDownloadCancelled(ServerData serverData, int errorType);

    void onDownloadProgress(ServerData serverData, int progress);

    void onDownloadStarted(ServerData serverData);

    void onDownloaded(ServerData serverData, String saveFilePath);
}

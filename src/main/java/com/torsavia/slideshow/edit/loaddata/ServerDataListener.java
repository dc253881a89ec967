/*
 * Callbacks for one server item's download: start, integer progress, error with a code, and finish
 * with a path.
 */
package com.torsavia.slideshow.edit.loaddata;

import com.torsavia.slideshow.edit.loaddata.data.ServerData;

public interface ServerDataListener {
    void onDownloadProgress(ServerData data, int progress);

    void onDownloadStart(ServerData data);

    void onDownloadError(ServerData data, int errorCode);

    void onDownloadFinished(ServerData data, String path);
}

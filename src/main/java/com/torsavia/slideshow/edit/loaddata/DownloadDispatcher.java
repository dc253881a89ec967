/*
 * Fans download and data-load events out to registered listeners. Each download event updates
 * progressMap before notifying: start records 0, progress records the latest value, and failure or
 * finish drops the entry, so the map holds only items in flight. The event methods are
 * synchronized on the dispatcher, so notifications don't interleave. Finish also resolves the
 * stored file's location through ServerPaths and hands it to each listener.
 */
package com.torsavia.slideshow.edit.loaddata;

import com.torsavia.slideshow.edit.loaddata.data.ServerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

class DownloadDispatcher {
    /**
     * Holds the last reported progress per item. It is a HashMap keyed on ServerData, so matching
     * relies on that class's equals and hashCode.
     */
    private Map<ServerData, Integer> progressMap = new HashMap<>();

    private List<DownloadListener> downloadListeners = new ArrayList<>();
    private List<LoadDataListener> dataListeners = new ArrayList<>();

    DownloadDispatcher() {
    }

    void addDownloadListener(DownloadListener listener) {
        downloadListeners.add(listener);
    }

    void addDataListener(LoadDataListener dataListener) {
        dataListeners.add(dataListener);
    }

    synchronized void onDownloadFailed(ServerData serverData, int code) {
        if (downloadListeners == null) return;
        progressMap.remove(serverData);
        // Walking from the last index down means a listener that removes itself inside its
        // callback does not shift the ones still to be called. Every notify method here uses this
        // pattern.
        for (int i = downloadListeners.size() - 1; i >= 0; i--) {
            DownloadListener listener = downloadListeners.get(i);
            if (listener != null) {
                listener.onDownloadError(serverData, code);
            }
        }
    }

    synchronized void onDownloadProgress(ServerData serverData, int progress) {
        if (downloadListeners == null) return;
        progressMap.put(serverData, progress);
        for (int i = downloadListeners.size() - 1; i >= 0; i--) {
            DownloadListener listener = downloadListeners.get(i);
            if (listener != null) {
                listener.onDownloadProgress(serverData, progress);
            }
        }
    }

    synchronized void onDownloadStart(ServerData serverData) {
        if (downloadListeners == null) return;
        progressMap.put(serverData, 0);
        for (int i = downloadListeners.size() - 1; i >= 0; i--) {
            DownloadListener listener = downloadListeners.get(i);
            if (listener != null) {
                listener.onDownloadStart(serverData);
            }
        }
    }

    synchronized void onDownloadFinished(ServerData serverData) {
        // Any exception from the path lookup or a listener is printed and swallowed. It ends the
        // loop, so the remaining listeners are skipped, but it never reaches the caller.
        try {
            if (downloadListeners == null) return;
            progressMap.remove(serverData);
            for (int i = downloadListeners.size() - 1; i >= 0; i--) {
                DownloadListener listener = downloadListeners.get(i);
                if (listener != null) {
                    // The path is null for a type ServerPaths does not map, and empty for a null
                    // serverData.
                    listener.onDownloadFinished(serverData, ServerPaths.getServerPath(serverData));
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    synchronized void onDataLoaded(int category, BaseData data) {
        for (int i = dataListeners.size() - 1; i >= 0; i--) {
            LoadDataListener dataListener = dataListeners.get(i);
            if (dataListener != null) {
                dataListener.onDataLoaded(category, data);
            }
        }
    }

    void removeDownloadListener(DownloadListener listener) {
        downloadListeners.remove(listener);
    }

    void removeDataListener(LoadDataListener dataListener) {
        dataListeners.remove(dataListener);
    }
}

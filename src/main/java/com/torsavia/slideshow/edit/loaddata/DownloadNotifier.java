/*
 * Delivers download lifecycle events for ServerData items to ServerDataListener objects, and
 * loaded-data events to LoadDataListener objects. It also records the latest progress for each
 * item while that item is in flight. An item enters progressMap at 0 when queued, is overwritten
 * on each progress report, and is dropped on failure or finish. Every notify method is
 * synchronized, but adding and removing listeners is not.
 */
package com.torsavia.slideshow.edit.loaddata;

import com.torsavia.slideshow.edit.loaddata.data.ServerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

class DownloadNotifier {
    /**
     * Keyed by ServerData, so that type's equals and hashCode decide whether two reports update
     * the same entry.
     */
    private Map<ServerData, Integer> progressMap = new HashMap<>();
    private List<ServerDataListener> listeners = new ArrayList<>();
    private List<LoadDataListener> dataListeners = new ArrayList<>();

    /**
     * Walks the list from the end so that a listener can remove itself from inside its callback
     * without the others being skipped: after removal at index i, index i-1 is still valid.
     */
    synchronized void notifyDataChanged(int index, BaseData baseData) {
        for (int i = dataListeners.size() - 1; i >= 0; i--) {
            LoadDataListener listener = dataListeners.get(i);
            if (listener != null) {
                listener.onDataLoaded(index, baseData);
            }
        }
    }

    void addListener(ServerDataListener listener) {
        listeners.add(listener);
    }

    void addDataListener(LoadDataListener listener) {
        dataListeners.add(listener);
    }

    synchronized void notifyQueued(ServerData serverData) {
        if (listeners != null) {
            // Resets the item to 0 even if it was already being tracked, so re-queuing restarts
            // its recorded progress.
            progressMap.put(serverData, 0);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ServerDataListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onDownloadStart(serverData);
                }
            }
        }
    }

    synchronized void notifyProgress(ServerData serverData, int progress) {
        if (listeners != null) {
            progressMap.put(serverData, progress);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ServerDataListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onDownloadProgress(serverData, progress);
                }
            }
        }
    }

    synchronized void notifyFailed(ServerData serverData, int errorCode) {
        if (listeners != null) {
            // The entry is removed before listeners run, so listeners that inspect the map see the
            // item as no longer in progress.
            progressMap.remove(serverData);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ServerDataListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onDownloadError(serverData, errorCode);
                }
            }
        }
    }

    synchronized void notifyFinished(ServerData serverData) {
        // Anything thrown by ServerUrls.buildPath or by a listener is caught and printed, not
        // propagated. Listeners later in the loop then get no event, but the map entry is already
        // gone.
        try {
            if (listeners != null) {
                progressMap.remove(serverData);
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    ServerDataListener listener = listeners.get(i);
                    if (listener != null) {
                        // The finished path is rebuilt from serverData for each listener rather
                        // than computed once.
                        listener.onDownloadFinished(serverData, ServerUrls.buildPath(serverData));
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    void removeListener(ServerDataListener listener) {
        listeners.remove(listener);
    }

    void removeDataListener(LoadDataListener listener) {
        dataListeners.remove(listener);
    }
}

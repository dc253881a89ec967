/*
 * Sends download and model-load events to registered listeners and keeps the latest progress of
 * each active download. LoadManager passes add and remove calls through, and its main-looper
 * handler calls the notify methods. Each notify walks its list from the last index to the first
 * and skips null entries.
 */
package com.torsavia.slideshow.edit.loaddata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;
import jp.co.cyberagent.android.gpuimage.entity.ServerData;

class ServerDataDispatcher {
    private List<DataListener> listeners;
    private List<ModelListener> modelListeners;
    /**
     * Last known percent for each ServerData, matched by ServerData's equals and hashCode:
     * notifyStarted sets 0, notifyProgress overwrites it, and notifyFinished or notifyCancelled
     * removes the entry.
     */
    private Map<ServerData, Integer> progressMap = new HashMap<>();

    ServerDataDispatcher() {
        this.listeners = new ArrayList<>();
        this.modelListeners = new ArrayList<>();
    }

    /**
     * Duplicates are kept: a listener added twice is called twice per event, and one
     * removeListener call drops only the first copy.
     */
    void addListener(DataListener listener) {
        this.listeners.add(listener);
    }

    void addModelListener(ModelListener listener) {
        this.modelListeners.add(listener);
    }

    synchronized void notifyCancelled(ServerData data, int errorType) {
        if (this.listeners != null) {
            this.progressMap.remove(data);
            // Walking backwards means a listener that removes itself inside its callback shifts
            // only indices already visited, so the remaining listeners are still called.
            for (int i = this.listeners.size() - 1; i >= 0; i--) {
                DataListener listener = this.listeners.get(i);
                if (listener != null) {
                    listener.onDownloadCancelled(data, errorType);
                }
            }
        }
    }

    synchronized void notifyProgress(ServerData data, int progress) {
        if (this.listeners != null) {
            this.progressMap.put(data, progress);
            for (int i = this.listeners.size() - 1; i >= 0; i--) {
                DataListener listener = this.listeners.get(i);
                if (listener != null) {
                    listener.onDownloadProgress(data, progress);
                }
            }
        }
    }

    synchronized void notifyStarted(ServerData data) {
        if (this.listeners != null) {
            this.progressMap.put(data, 0);
            for (int i = this.listeners.size() - 1; i >= 0; i--) {
                DataListener listener = this.listeners.get(i);
                if (listener != null) {
                    listener.onDownloadStarted(data);
                }
            }
        }
    }

    synchronized void notifyFinished(ServerData data) {
        // The catch wraps the whole loop, so a listener that throws stops delivery to the
        // lower-index listeners, but the error does not reach the handler.
        try {
            if (this.listeners != null) {
                this.progressMap.remove(data);
                for (int i = this.listeners.size() - 1; i >= 0; i--) {
                    DataListener listener = this.listeners.get(i);
                    if (listener != null) {
                        // Each listener gets the path recomputed by ServerPathBuilder, which is
                        // null for an unknown type.
                        listener.onDownloaded(data, ServerPathBuilder.getPathForData(data));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no progress bookkeeping; a type of -1 with a null model means the load produced nothing.
     */
    synchronized void notifyModelLoaded(int type, BaseData model) {
        for (int i = this.modelListeners.size() - 1; i >= 0; i--) {
            ModelListener listener = this.modelListeners.get(i);
            if (listener != null) {
                listener.onModelLoaded(type, model);
            }
        }
    }

    void removeListener(DataListener listener) {
        this.listeners.remove(listener);
    }

    void removeModelListener(ModelListener listener) {
        this.modelListeners.remove(listener);
    }
}

/*
 * Sends download and model-load events out to registered listeners and records the last known
 * progress of each resource. LoadDataManager calls its notify methods only from its main-thread
 * handler: resetState on start, updateState on progress, notifyFinished on success, removeState on
 * failure, and notifyModelLoaded when a client model arrives. Each one walks its list from last to
 * first and skips null entries. Walking backwards lets a listener remove itself during its
 * callback without an index error.
 */
package com.torsavia.slideshow.edit.loaddata;

import com.torsavia.slideshow.edit.loaddata.data.ServerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

class LoadStateDispatcher {
    /**
     * Last progress per resource: 0 at start, then the percentage. The entry is removed on finish
     * or error.
     */
    private Map<ServerData, Integer> states = new HashMap<>();
    private List<DownloadListener> listeners = new ArrayList<>();
    private List<ModelLoadListener> modelListeners = new ArrayList<>();

    void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    void addModelListener(ModelLoadListener listener) {
        modelListeners.add(listener);
    }

    synchronized void removeState(ServerData serverData, int errorCode) {
        if (listeners != null) {
            states.remove(serverData);
            for (int index = listeners.size() - 1; index >= 0; index--) {
                DownloadListener listener = listeners.get(index);
                if (listener != null)
                    listener.onDownloadError(serverData, errorCode);
            }
        }
    }

    synchronized void updateState(ServerData serverData, int progress) {
        if (listeners != null) {
            states.put(serverData, progress);
            for (int index = listeners.size() - 1; index >= 0; index--) {
                DownloadListener listener = listeners.get(index);
                if (listener != null)
                    listener.onDownloadProgress(serverData, progress);
            }
        }
    }

    synchronized void resetState(ServerData serverData) {
        if (listeners != null) {
            states.put(serverData, 0);
            for (int index = listeners.size() - 1; index >= 0; index--) {
                DownloadListener listener = listeners.get(index);
                if (listener != null)
                    listener.onDownloadStart(serverData);
            }
        }
    }

    /**
     * The catch prints any exception from path building or a listener so it does not reach the
     * handler. Listeners after the one that threw are not called.
     */
    synchronized void notifyFinished(ServerData serverData) {
        try {
            if (listeners != null) {
                states.remove(serverData);
                for (int index = listeners.size() - 1; index >= 0; index--) {
                    DownloadListener listener = listeners.get(index);
                    if (listener != null)
                        listener.onDownloadFinished(serverData, ResourcePaths.buildServerPath(serverData));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * loadType -1 with null data means the handler received a model message with no payload.
     */
    synchronized void notifyModelLoaded(int loadType, BaseData data) {
        for (int index = modelListeners.size() - 1; index >= 0; index--) {
            ModelLoadListener listener = modelListeners.get(index);
            if (listener != null)
                listener.onModelLoaded(loadType, data);
        }
    }

    void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    void removeModelListener(ModelLoadListener listener) {
        modelListeners.remove(listener);
    }
}

/*
 * Passes MediaScanner results from the loading thread to the thread that ThreadUtils.post runs on,
 * holding the real callback only weakly so a discarded receiver can be collected. Each load method
 * stores its list and posts this object; run then delivers the primary list if one is waiting,
 * otherwise the secondary one, and clears the field it used.
 */
package com.torsavia.slideshow.pick;

import app.util.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import model.FolderGroup;
import model.MediaItem2;

public class CallbackDispatcher implements MediaScanner.LoadCallback,Runnable{

    /**使用弱引用*/
    private WeakReference<MediaScanner.LoadCallback> callbackRef;

    private List<FolderGroup<MediaItem2>> loadedList;
    private List<FolderGroup<MediaItem2>> pendingList;

    CallbackDispatcher(MediaScanner.LoadCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onMediaLoaded(List<FolderGroup<MediaItem2>> list) {
        // If the receiver has already been collected, the result is dropped and nothing is posted.
        if (callbackRef.get() != null){
            loadedList = list;
            ThreadUtils.post(this);
        }
    }

    @Override
    public void onSecondaryMediaLoaded(List<FolderGroup<MediaItem2>> list) {
        if (callbackRef.get() != null){
            pendingList = list;
            ThreadUtils.post(this);
        }
    }

    @Override
    public void run() {
        MediaScanner.LoadCallback callback = callbackRef.get();
        if (callback != null){
            if (loadedList != null){
                callback.onMediaLoaded(loadedList);
                loadedList = null;
            }else {
                callback.onSecondaryMediaLoaded(pendingList);
                pendingList = null;
            }
        }
    }
}

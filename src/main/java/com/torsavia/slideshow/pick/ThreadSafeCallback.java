/*
 * Hands MediaLoader results to the UI thread through a weakly held callback. Each on…Loaded call
 * stores its list and posts this object, and each run delivers a pending primary result if there
 * is one, otherwise the secondary one. If the callback has been garbage collected, results are
 * dropped.
 */
package com.torsavia.slideshow.pick;

import app.util.ThreadUtils;

import model.FolderGroup;
import model.MediaItem2;

import java.lang.ref.WeakReference;
import java.util.List;

public class ThreadSafeCallback implements MediaLoader.MediaLoadCallback, Runnable {
    private List<FolderGroup<MediaItem2>> primaryResult;
    private List<FolderGroup<MediaItem2>> secondaryResult;
    /**
     * Weak, so a running loader thread does not keep the listener alive.
     */
    private WeakReference<MediaLoader.MediaLoadCallback> listener;

    ThreadSafeCallback(MediaLoader.MediaLoadCallback mediaLoadCallback) {
        this.listener = new WeakReference<>(mediaLoadCallback);
    }

    @Override
    public void onPrimaryLoaded(List<FolderGroup<MediaItem2>> list) {
        // If the listener is gone, the list is not stored and nothing is posted.
        if (((MediaLoader.MediaLoadCallback) this.listener.get()) != null) {
            this.primaryResult = list;
            ThreadUtils.runOnUiThread(this);
        }
    }

    @Override
    public void onSecondaryLoaded(List<FolderGroup<MediaItem2>> list) {
        if (((MediaLoader.MediaLoadCallback) this.listener.get()) != null) {
            this.secondaryResult = list;
            ThreadUtils.runOnUiThread(this);
        }
    }

    @Override
    public void run() {
        MediaLoader.MediaLoadCallback mediaLoadCallback = this.listener.get();
        if (mediaLoadCallback != null) {
            // Primary takes priority and is cleared after delivery, so the second posted run finds
            // it null and delivers the secondary list.
            if (this.primaryResult != null) {
                mediaLoadCallback.onPrimaryLoaded(this.primaryResult);
                this.primaryResult = null;
                return;
            }
            mediaLoadCallback.onSecondaryLoaded(this.secondaryResult);
            this.secondaryResult = null;
        }
    }
}

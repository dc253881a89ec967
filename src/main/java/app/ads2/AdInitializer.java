/*
 * Defers ad work until the Mobile Ads SDK finishes initializing, then runs that work on the main
 * thread. runWhenReady moves calls made on other threads onto the AdConfig handler. When ready it
 * runs a task at once; otherwise it queues the task and starts initialization. The completion
 * callback applies remote muting, then drains the queue on the main thread, setting ready first so
 * later calls run directly.
 */
package app.ads2;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;

import java.util.LinkedList;
import java.util.Queue;

import adsdk.AdConfig;
import com.google.android.gms.ads.initialization.InitializationStatus;
import remoteconfig.RemoteConfig;

public class AdInitializer {
    private boolean initialized;
    private boolean ready;
    private Queue<Runnable> pendingTasks;

    private void ensureInitialized(Context context) {
        if (initialized) return;
        // Set before the SDK call so that several queued requests start initialization only once.
        initialized = true;
        initMobileAds(context);
    }

    private void initMobileAds(Context context) {
        MobileAds.initialize(context, this::onInitComplete);
    }

    private void onInitComplete(@NonNull InitializationStatus status) {
        if (RemoteConfig.get().shouldMuteAds()) {
            MobileAds.setAppMuted(true);
        }

        // Ensure pending tasks are executed on main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AdConfig.getHandler().post(this::runPendingTasks);
        } else {
            runPendingTasks();
        }
    }

    private void dispatchRun(Context context, Runnable runnable) {
        runWhenReady(context, runnable);
    }

    private void runPendingTasks() {
        ready = true;
        if (pendingTasks != null) {
            for (Runnable task : pendingTasks) {
                task.run();
            }
            pendingTasks.clear();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void runWhenReady(Context context, Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposting through dispatchRun re-enters runWhenReady on the main thread, so the
            // queue and the ready flag are only touched there.
            AdConfig.getHandler().post(() -> dispatchRun(context, runnable));
        } else if (ready) {
            runnable.run();
        } else {
            if (pendingTasks == null) pendingTasks = new LinkedList<>();
            pendingTasks.add(runnable);
            ensureInitialized(context);
        }
    }

}

/*
 * Keeps a set of draft folders, lists the draft profile files found in them newest first, and
 * passes draft changes on to registered observers. Subclasses set themselves up through
 * initialize, which the constructor calls before draftDirs is assigned. They can run work on one
 * lazily created background thread through submitTask and hand results to the main thread with
 * postToMain. releaseResources stops that thread and drops all observers, and a later submitTask
 * starts a new thread.
 */
package app.draft;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.profile.ProfileItem;
import app.profile.TemplateConfig;
import app.util.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

abstract class BaseDraftManager<T extends TemplateConfig> {
    private final String tag = "BaseDraftManager";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DraftObserver<T>> listeners = new ArrayList<>();
    /**
     * Sorts by last-modified time, largest first: files stamped 200 and 100 come out as 200, 100.
     * A null entry sorts ahead of any file.
     */
    private final Comparator<File> newestFirst = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            if (lhs == null && rhs == null) return 0;
            if (lhs == null) return -1;
            if (rhs == null) return 1;
            return Long.compare(rhs.lastModified(), lhs.lastModified());
        }
    };
    private List<String> draftDirs;
    private ExecutorService executor;

    /**
     * initialize runs inside this constructor, before subclass field initializers have run and
     * before draftDirs is set, so it must not rely on either.
     */
    BaseDraftManager(Context context, List<String> dirs) {
        initialize(context);
        this.draftDirs = uniquePaths(dirs);
    }

    /**
     * Drops repeated paths but keeps the first occurrence in its place, so a folder listed twice
     * is scanned once: [a, b, a] gives [a, b].
     */
    private List<String> uniquePaths(List<String> paths) {
        List<String> unique = new ArrayList<>();
        for (String path : paths) {
            if (!unique.contains(path)) {
                unique.add(path);
            }
        }
        return unique;
    }

    protected abstract void initialize(Context context);

    public void addListener(DraftObserver<T> observer) {
        if (observer != null) {
            listeners.add(observer);
        }
    }

    public void releaseResources() {
        try {
            if (this.executor != null) {
                this.executor.shutdownNow();
                this.executor = null;
            }
            listeners.clear();
        } catch (Throwable error) {
            error.printStackTrace();
            Logger.error(tag, "There was an exception while ending connection: " + error);
        }
    }

    /**
     * Walks observers from the last added to the first; an observer added twice through
     * addListener is notified once for each entry.
     */
    void notifyUpdated(List<ProfileItem<T>> drafts) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            DraftObserver<T> listener = listeners.get(i);
            if (listener != null) {
                listener.onDraftsUpdated(drafts);
            }
        }
    }

    void notifyRemoved(List<ProfileItem<T>> drafts) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            DraftObserver<T> listener = listeners.get(i);
            if (listener != null) {
                listener.onDraftsRemoved(drafts);
            }
        }
    }

    <T> Future<T> submitTask(Callable<T> callable) {
        // Creates the single-thread executor on first use or after releaseResources, so tasks run
        // one at a time in submission order. Returns null when submit throws, so callers must
        // check the Future.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        try {
            return executor.submit(callable);
        } catch (Throwable error) {
            return null;
        }
    }

    List<File> listProfileFiles(String dirPath) {
        File folder = new File(dirPath);
        // listFiles returns null when the folder is missing or is not a directory; that case
        // yields an empty list.
        File[] matchedFiles = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return (filename.startsWith("Video_") || filename.startsWith("Image_")) && filename.endsWith(".profile");
            }
        });

        return matchedFiles != null ? Arrays.asList(matchedFiles) : new ArrayList<>();
    }

    /**
     * Rescans every folder on each call, so getDraftCount also reads the disk each time.
     */
    public List<File> getDraftFiles() {
        List<File> accumulated = new ArrayList<>();
        for (String path : draftDirs) {
            accumulated.addAll(listProfileFiles(path));
        }
        Collections.sort(accumulated, newestFirst);
        return accumulated;
    }

    void postToMain(Runnable action) {
        // Thread.interrupted also clears the flag. A task interrupted by shutdownNow in
        // releaseResources therefore posts nothing to the main thread.
        if (Thread.interrupted()) {
            return;
        }
        mainHandler.post(action);
    }

    public int getDraftCount() {
        return getDraftFiles().size();
    }
}

/*
 * Finds saved draft files across a list of directories and hands results to registered callbacks.
 * A subclass sets itself up in initialize, which the constructor calls before the directory list
 * is stored. Work goes through submitTask on one lazily created background thread, and postToMain
 * carries results back to the main looper. Listeners are told about changes through notifyLoaded
 * and notifyUpdated. release stops the executor and drops all listeners, and a later submitTask
 * starts a new executor.
 */
package app.draft;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.draft2.DraftEntry;
import app.draft2.ItemConfig;
import app.util.AppLog;

import strings.StringDecoder;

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

/**
 * Shared base for draft loaders that subclasses give a concrete ItemConfig type.
 */
abstract class BaseFileLoader<T extends ItemConfig> {
    private ExecutorService executor;
    private final String logTag;

    private final Handler mainHandler;
    private List<String> directories;

    private final List<ResultCallback<T>> listeners;

    BaseFileLoader(Context appContext, List<String> dirPaths) {
        // The tag is decoded once and reused by every log call in this loader.
        logTag = StringDecoder.decode("", "");
        mainHandler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<>();
        // Runs before directories is assigned, so within initialize the directory list is still
        // null and listAllFiles would fail there.
        initialize(appContext);
        directories = removeDuplicates(dirPaths);
    }

    /**
     * Keeps the first occurrence of each path in its original order, for example ["a", "b", "a"]
     * becomes ["a", "b"], so a directory is never scanned twice. A null list throws.
     */
    private List<String> removeDuplicates(List<String> originalList) {
        List<String> uniqueList = new ArrayList<>();
        for (String item : originalList) {
            if (!uniqueList.contains(item)) {
                uniqueList.add(item);
            }
        }
        return uniqueList;
    }

    protected abstract void initialize(Context context);

    public void addListener(ResultCallback<T> listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * shutdownNow interrupts a running task, and postToMain then skips that task's result. Setting
     * the executor to null lets submitTask build a fresh one afterwards.
     */
    public void release() {
        try {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
            listeners.clear();
        } catch (Throwable error) {
            error.printStackTrace();
            AppLog.error(logTag, StringDecoder.decode("", "") + error);
        }
    }

    /**
     * Walks the list from the last entry to the first, so the most recently added listener hears
     * about the change first.
     */
    void notifyLoaded(List<DraftEntry<T>> projects) {
        for (int index = listeners.size() - 1; index >= 0; index--) {
            ResultCallback<T> listener = listeners.get(index);
            if (listener != null) {
                listener.onItemsChanged(projects);
            }
        }
    }

    /**
     * Same reverse order as notifyLoaded, but each listener is called through onItemsLoaded.
     */
    void notifyUpdated(List<DraftEntry<T>> projects) {
        for (int index = listeners.size() - 1; index >= 0; index--) {
            ResultCallback<T> listener = listeners.get(index);
            if (listener != null) {
                listener.onItemsLoaded(projects);
            }
        }
    }

    <T> Future<T> submitTask(Callable<T> task) {
        // The single-thread executor runs tasks one at a time, in the order they were submitted.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        try {
            return executor.submit(task);
        } catch (Throwable error) {
            // If the executor rejects the task, for example while it shuts down, the caller gets
            // null instead of an exception and must check for it.
            return null;
        }
    }

    List<File> listFilesIn(String directory) {
        File dir = new File(directory);
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // A name is kept when it starts with any of three prefixes and also ends with the
                // required suffix.
                return (name.startsWith(StringDecoder.decode("", "")) ||
                        name.startsWith(StringDecoder.decode("", "")) ||
                        name.startsWith(StringDecoder.decode("", ""))) &&
                        name.endsWith(StringDecoder.decode("", ""));
            }
        });

        // listFiles returns null for a missing directory or an I/O error, and that becomes an
        // empty list.
        return (files != null) ? Arrays.asList(files) : new ArrayList<>();
    }

    public List<File> listAllFiles() {
        List<File> allFiles = new ArrayList<>();
        for (String dirPath : directories) {
            allFiles.addAll(listFilesIn(dirPath));
        }
        // Files from all directories are merged before sorting, so the order is global and not per
        // directory.
        Collections.sort(allFiles, modifiedTimeComparator);
        return allFiles;
    }

    void postToMain(Runnable runnable) {
        // Thread.interrupted also clears the flag. A worker cancelled by release therefore posts
        // nothing to the UI.
        if (Thread.interrupted()) {
            return;
        }
        mainHandler.post(runnable);
    }

    // Null files first, then the most recently modified first
    private final Comparator<File> modifiedTimeComparator = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            if (file1 == null && file2 == null) {
                return 0;
            }
            if (file1 == null) {
                return -1;
            }
            if (file2 == null) {
                return 1;
            }
            // The arguments are swapped so that larger timestamps come first. A file that no
            // longer exists reports 0 and sorts last.
            return Long.compare(file2.lastModified(), file1.lastModified());
        }
    };
}

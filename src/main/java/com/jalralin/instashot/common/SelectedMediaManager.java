/*
 * Tracks which file paths the user has selected and caches two newest-first path lists, through
 * one shared instance. The list is chosen by mediaType: 0 selects the video list and any other
 * value the photo list. loadPaths fills a cache by listing a directory on an IO thread and
 * replacing the list on the main thread. addPath prepends to a cache, and removeMissingAsync drops
 * vanished files from the selection and from one cache. All lists are plain ArrayLists without
 * locking, and every mutation shown runs on the main thread or on the caller's thread.
 */
package com.jalralin.instashot.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import app.util3.AppUtils;
import app.util3.FileUtils;

public class SelectedMediaManager {

    public static final SelectedMediaManager INSTANCE = new SelectedMediaManager();

    private final List<String> selectedPaths = new ArrayList<>();
    private final List<String> videoPaths = new ArrayList<>();
    private final List<String> photoPaths = new ArrayList<>();

    private int pageIndex = -1;

    private SelectedMediaManager() {
    }

    /**
     * Drops every selected path whose file is missing and removes the same path only from the
     * cache for mediaType, leaving the other cache untouched. It always returns true.
     */
    private Boolean removeMissingFiles(int mediaType) {
        Iterator<String> iterator = selectedPaths.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            if (FileUtils.isMissing(path)) {
                iterator.remove();
                if (mediaType == 0) {
                    videoPaths.remove(path);
                } else {
                    photoPaths.remove(path);
                }
            }
        }
        return true;
    }

    private void dispatchPaths(int mediaType, androidx.core.util.Consumer<List<String>> consumer, Boolean result) {
        List<String> paths = mediaType == 0 ? videoPaths : photoPaths;
        consumer.accept(paths);
    }

    private static void logError(Throwable throwable) {
        Log.e("SelectedMediaManager", "removeMissingFiles failed", throwable);
    }

    private List<String> listFilesByDate(String directoryPath) {
        List<String> paths = new ArrayList<>();
        File directory = new File(directoryPath);
        // listFiles returns null when the path is not a readable directory, and this, like an
        // empty directory, yields an empty list.
        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // The arguments are swapped so larger lastModified values sort first, giving
                    // newest-first order. This is the same order addPath keeps by inserting at the
                    // front.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
            for (int i = 0; i < files.length; i++) {
                paths.add(files[i].getAbsolutePath());
            }
        }
        return paths;
    }

    @SuppressLint("CheckResult")
    private void loadPathsAsync(Context context, androidx.core.util.Consumer<Boolean> onFinished, androidx.core.util.Consumer<List<String>> onLoaded, int mediaType) {
        io.reactivex.Observable.fromCallable(new Callable<List<String>>() {
                    @Override
                    public List<String> call() {
                        return listFilesByDate(AppUtils.getAudioExtractDir(context, mediaType));
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<String>>() {
                                           @Override
                                           public void accept(List<String> paths) {
                                               // The cache is cleared and refilled in place rather
                                               // than replaced, so callers holding a reference to
                                               // it see the new contents. onLoaded receives the
                                               // freshly listed list, not the cache.
                                               List<String> list;
                                               if (mediaType == 0) {
                                                   videoPaths.clear();
                                                   list = videoPaths;
                                               } else {
                                                   photoPaths.clear();
                                                   list = photoPaths;
                                               }
                                               list.addAll(paths);
                                               onLoaded.accept(paths);

                                           }
                                       },

                        new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Both the error and completion paths report false, so onFinished
                                // never receives true from this method. On success it runs after
                                // onLoaded.
                                onFinished.accept(false);
                            }
                        },

                        new io.reactivex.functions.Action() {
                            @Override
                            public void run() {
                                onFinished.accept(false);
                            }
                        });
    }

    public void addPath(String path, androidx.core.util.Consumer<List<String>> onUpdated, int mediaType) {
        List<String> paths;
        if (mediaType == 0) {
            // Inserting at index 0 keeps the newest first. Duplicates are not checked, and
            // onUpdated receives the live cache list.
            videoPaths.add(0, path);
            paths = videoPaths;
        } else {
            photoPaths.add(0, path);
            paths = photoPaths;
        }
        onUpdated.accept(paths);
    }

    public void clearSelected() {
        selectedPaths.clear();
    }

    @SuppressLint("CheckResult")
    public void removeMissingAsync(androidx.core.util.Consumer<List<String>> consumer, int mediaType) {
        // With nothing selected, no work is scheduled and the consumer is never called.
        if (selectedPaths.size() > 0) {
            io.reactivex.Observable.fromCallable(() -> removeMissingFiles(mediaType))
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(result -> dispatchPaths(mediaType, consumer, result),
                            throwable -> {
                                logError(throwable);
                                dispatchPaths(mediaType, consumer, false);
                            });
        }
    }

    public void setSelected(boolean selected, String path, androidx.core.util.Consumer<List<String>> consumer) {
        if (selected) {
            // The contains check keeps selectedPaths free of duplicates, and deselecting a path
            // that is not selected changes nothing.
            if (!selectedPaths.contains(path)) {
                selectedPaths.add(path);
            }
        } else {
            selectedPaths.remove(path);
        }
        // The consumer receives the internal list itself, so later selection changes show through
        // any reference it keeps.
        consumer.accept(selectedPaths);
    }

    public boolean hasSelected() {
        return selectedPaths.size() > 0;
    }

    public boolean isSelected(String path) {
        return selectedPaths.contains(path);
    }

    public void loadPaths(Context context, androidx.core.util.Consumer<Boolean> onFinished, androidx.core.util.Consumer<List<String>> onLoaded, int mediaType) {
        loadPathsAsync(context, onFinished, onLoaded, mediaType);
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }
}

/*
 * Keeps one process-wide map from source media paths to their transcoded copies, stored as a JSON
 * list in an index file under the music directory. initialize loads the index on the io scheduler
 * and swaps it into memory on the main thread. recordEntry updates memory at once and writes a
 * snapshot in the background. Lookups translate paths and URIs in both directions, and
 * shouldTranscode with needsResize decides whether a clip still needs a smaller copy. Reads and
 * writes of mEntries and the index file lock on the instance, since loads and saves run on io
 * threads while lookups come from callers.
 */
package com.jalralin.mvp.presenter;

import strings.StringDecoder;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import app.project2.DeviceSizeHelper;
import app.util.AppLog;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util2.AppUtils;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.Gson;
import geometry.IntSize;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaPathCache {
    private final static String TAG = StringDecoder.decode("", "");
    /**
     * Built eagerly from the application context, and the constructor is private, so this is the
     * only instance.
     */
    public static final MediaPathCache INSTANCE = new MediaPathCache(InstashotApplication.getAppContext());
    /**
     * Newest entry first (see addEntry), and guarded by this.
     */
    private final List<PathEntry> mEntries = new ArrayList<>();
    private String mIndexFile;
    private String mBaseDir;
    private String mTempDir;
    private String mCacheDir;

    private MediaPathCache(Context context) {
        mTempDir = createTempDirPath();
        mBaseDir = AppUtils.getExternalRootDir(context);
        mIndexFile = AppUtils.getMusicDir(context) + File.separator + StringDecoder.decode("", "");
        mCacheDir = AppUtils.getDcimPath(context);

        AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + mBaseDir + StringDecoder.decode("", "") + mTempDir + StringDecoder.decode("", "") + mCacheDir);
    }

    public void initialize() {
        // Skips only when entries are already in memory, so with an empty index each call starts
        // another load.
        if (!mEntries.isEmpty()) {
            return;
        }
        Observable.fromCallable(this::loadEntries)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(MediaPathCache::onSubscribeLoad)
                .subscribe(this::onEntriesLoaded, this::onLoadFailed, MediaPathCache::onLoadFinished);
    }

    private List loadEntries() {
        return loadEntriesFromDisk();
    }

    private void replaceEntries(List<PathEntry> entries) {
        if (entries == null) {
            return;
        }
        // Clears and refills under one lock, so lookups never see a half-filled list.
        synchronized (this) {
            mEntries.clear();
            mEntries.addAll(entries);
        }
    }

    private boolean saveEntries(List<PathEntry> entries) {
        synchronized (this) {
            try {
                FileUtils2.writeText(mIndexFile, new Gson().toJson(entries));
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    private List<PathEntry> loadEntriesFromDisk() {
        String json;
        synchronized (this) {
            // Only the file read is locked, and parsing and pruning below work on a local list.
            json = FileUtils2.readFileText(mIndexFile);
        }

        List<PathEntry> entries = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return entries;
        }

        try {
            entries = new Gson().fromJson(json, new com.google.gson.reflect.TypeToken<List<PathEntry>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (entries == null) {
            entries = new ArrayList<>();
        }

        // Drops entries whose original or transcoded file is gone, and rewrites the index only
        // when something was dropped.
        if (removeInvalidEntries(entries)) {
            saveEntries(entries);
        }
        return entries;
    }

    private String createTempDirPath() {
        return StringDecoder.decode("", "") + File.separator + StringDecoder.decode("", "");
    }

    public String getTranscodedPath(String originalPath) {
        // Paths under the external root or temp dir map to themselves. originalPath must be
        // non-null here.
        if (originalPath.startsWith(mBaseDir) || originalPath.startsWith(mTempDir)) {
            return originalPath;
        }
        synchronized (this) {
            // The first available match wins, which is the most recent one because addEntry
            // inserts at index 0.
            for (PathEntry entry : mEntries) {
                if (TextUtils.equals(entry.originalPath, originalPath) && entry.isAvailable()) {
                    return entry.transcodedPath;
                }
            }
        }
        return originalPath;
    }

    public String resolveOriginalPath(String transcodedPath) {
        synchronized (this) {
            // Unlike getTranscodedPath, this reverse lookup does not check that the files still
            // exist.
            for (PathEntry entry : mEntries) {
                if (TextUtils.equals(entry.transcodedPath, transcodedPath)) {
                    return entry.originalPath;
                }
            }
        }
        return transcodedPath;
    }

    private List<PathEntry> addEntry(String originalPath, String transcodedPath) {
        PathEntry entry = new PathEntry();
        entry.originalPath = originalPath;
        entry.transcodedPath = transcodedPath;
        synchronized (this) {
            // PathEntry.equals compares only originalPath, so any older mapping for the same
            // source is dropped before the new one goes to the front.
            mEntries.remove(entry);
            mEntries.add(0, entry);
            // Returns a copy so the background save writes a list that later edits cannot change.
            return new ArrayList<>(mEntries);
        }
    }

    /**
     * Removes unavailable entries from the given list in place and reports whether any were
     * removed.
     */
    private boolean removeInvalidEntries(List<PathEntry> entries) {
        Iterator<PathEntry> iterator = entries.iterator();
        List<PathEntry> deletedEntries = new ArrayList<>();
        while (iterator.hasNext()) {
            PathEntry entry = iterator.next();
            if (!entry.isAvailable()) {
                iterator.remove();
                deletedEntries.add(entry);
                AppLog.error(TAG, StringDecoder.decode("", "") + entry.originalPath);
            }
        }
        return deletedEntries.size() > 0;
    }

    public boolean shouldTranscode(Context context, VideoClip2 clip) {
        if (clip == null || clip.isImageMedia()) {
            return false;
        }

        String mediaPath = clip.getMediaInfo().getPath();
        if (isPathManaged(mediaPath)) {
            return false;
        }

        // DCIM media is left alone unless its shorter side exceeds 4096; for example, 3840x2160
        // has a shorter side of 2160, so this returns false.
        if (mediaPath.startsWith(mCacheDir) && Math.min(clip.getMediaWidth(), clip.getMediaHeight()) <= 4096) {
            return false;
        }

        return needsResize(context, clip.getMediaSource(), clip.getMediaWidth(), clip.getMediaHeight());
    }

    private boolean isPathManaged(String mediaPath) {
        // Here the temp dir may appear anywhere in the path, whereas getTranscodedPath needs it as
        // a prefix.
        if (mediaPath.startsWith(mBaseDir) || mediaPath.contains(mTempDir)) {
            return true;
        }
        synchronized (this) {
            // A match on either the original or the transcoded side counts only while the
            // transcoded file exists.
            for (PathEntry entry : mEntries) {
                if (TextUtils.equals(entry.originalPath, mediaPath)) {
                    if (FileUtils2.fileExists(entry.transcodedPath)) {
                        return true;
                    }
                }
                if (TextUtils.equals(entry.transcodedPath, mediaPath)) {
                    if (FileUtils2.fileExists(entry.transcodedPath)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares shorter side with shorter side and longer with longer, so orientation does not
     * matter. When isFileType is true the limit is the default size and reaching it already
     * triggers a resize; otherwise the limit is the max video size and the media must be strictly
     * larger. Example with a 1080x1920 limit and 1080x1920 media: the first branch gives
     * 1080<=1080, true; the second gives 1080<1080 and 1920<1920, both false.
     */
    public boolean needsResize(Context context, String path, int width, int height) {
        boolean shouldResize;
        boolean isImage = FileUtils2.isFileType(path);
        if (isImage) {
            IntSize size = DeviceSizeHelper.getDefaultSize(context);
            shouldResize = Math.min(size.getWidth(), size.getHeight()) <= Math.min(width, height);
            if (!shouldResize) {
                shouldResize = Math.max(size.getWidth(), size.getHeight()) <= Math.max(width, height);
            }
        } else {
            IntSize size = DeviceSizeHelper.getMaxVideoSize(context);
            shouldResize = Math.min(size.getWidth(), size.getHeight()) < Math.min(width, height);
            if (!shouldResize) {
                shouldResize = Math.max(size.getWidth(), size.getHeight()) < Math.max(width, height);
            }
        }
        return shouldResize;
    }

    public Uri toTranscodedUri(Uri uri) {
        String path = FileUtils.uriToPath(uri);
        // Goes through INSTANCE, which is this same object given the private constructor.
        String entryPath = MediaPathCache.INSTANCE.getTranscodedPath(path);
        return FileUtils.pathToUri(entryPath);
    }

    public Uri toOriginalUri(Uri uri) {
        String path = FileUtils.uriToPath(uri);
        String originalPath = MediaPathCache.INSTANCE.resolveOriginalPath(path);
        return FileUtils.pathToUri(originalPath);
    }

    /**
     * Memory changes before the write starts, so lookups see the new mapping even if saving later
     * fails.
     */
    public void recordEntry(final String originalPath, final String transcodedPath) {
        final List<PathEntry> copyEntries = addEntry(originalPath, transcodedPath);
        Observable.fromCallable(() -> saveEntriesAsync(copyEntries))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(MediaPathCache::onSubscribeSave)
                .subscribe(result -> onEntryPersisted(originalPath, transcodedPath, result), this::onSaveFailed, MediaPathCache::onLoadComplete);
    }

    private Boolean saveEntriesAsync(List<PathEntry> entries) {
        return saveEntries(entries);
    }

    private static void onLoadFinished() {
    }

    private static void onSubscribeLoad(Disposable disposable) {

    }

    private void onEntriesLoaded(List entries) {
        replaceEntries(entries);
    }

    private void onLoadFailed(Throwable throwable) {
        AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), throwable);
    }

    private static void onSubscribeSave(Disposable disposable) {

    }

    /**
     * Logs the pair whether saveEntries returned true or false.
     */
    private void onEntryPersisted(String originalPath, String transcodedPath, Boolean result) {
        AppLog.error(TAG, StringDecoder.decode("", "") + originalPath + StringDecoder.decode("", "") + transcodedPath);
    }

    private void onSaveFailed(Throwable throwable) {
        AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), throwable);
    }

    private static void onLoadComplete() {
    }

    /**
     * One persisted mapping; the JSON keys come from the SerializedName annotations, and equality
     * looks at originalPath alone.
     */
    public static class PathEntry {
        @com.google.gson.annotations.SerializedName("original_path")
        String originalPath;

        @com.google.gson.annotations.SerializedName("transcoding_path")
        String transcodedPath;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PathEntry)) return false;
            PathEntry pathEntry = (PathEntry) o;
            return TextUtils.equals(originalPath, pathEntry.originalPath);
        }

        /**
         * True only while both files exist; used to prune the index and to filter forward lookups.
         */
        public boolean isAvailable() {
            return FileUtils2.fileExists(originalPath) &&
                    FileUtils2.fileExists(transcodedPath);
        }
    }
}

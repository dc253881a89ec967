/*
 * Keeps a persisted list of reversed-video cache entries, each pairing a source file with its
 * reversed copy and a list of references that keeps the entry alive. New entries go to the front
 * of an in-memory list, and the list is written as JSON to one file on an io thread. The list is
 * loaded from that file either lazily, when an operation finds it empty, or through loadAsync, and
 * entries whose files are gone are dropped on load. Lookups match a clip either as the source
 * (same file size and, for range entries, a covered time span) or as the reversed copy itself.
 * Additions, removals, lookups and file writes take the instance lock.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import app.util.AppLog;
import app.util.DeviceCompat;
import app.util.FileUtils2;
import app.util.Range2;
import app.util2.AppUtils;
import app.project2.DeviceSizeHelper;
import app.export.AppPrefs;
import geometry.IntSize;
import io.reactivex.Observable;
import scheduler.MainThreadSchedulers;
import io.reactivex.schedulers.Schedulers;
import strings.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReverseCacheManager {

    /**
     * One persisted cache entry; the SerializedName keys are the JSON field names in the cache
     * file, so renaming a key orphans existing entries.
     */
    public static class CacheItem {
        @SerializedName("original_path")
        String originalPath;
        @SerializedName("original_file_size")
        long originalFileSize;
        @SerializedName("reverse_path")
        String reversePath;
        /**
         * True for entries made by addEntryRange, whose reversed file covers only startTime to
         * endTime of the source rather than the whole file.
         */
        @SerializedName("over_threshold")
        boolean overThreshold;
        @SerializedName("start_time")
        long startTime;
        @SerializedName("end_time")
        long endTime;

        /**
         * References that keep this entry alive; when a removal leaves it empty, the entry is
         * dropped and its reversed file deleted.
         */
        @SerializedName("referDrafts")
        List<String> referDrafts = new ArrayList<>();


        /**
         * An entry counts as complete only when both files exist and a positive source size was
         * recorded; readItems drops entries that fail this.
         */
        public boolean isComplete() {
            return FileUtils2.fileExists(originalPath)
                    && FileUtils2.fileExists(reversePath)
                    && originalFileSize > 0;
        }

        // overThreshold is not part of the comparison
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CacheItem)) {
                return false;
            }

            CacheItem cacheItem = (CacheItem) obj;
            if (TextUtils.equals(originalPath, cacheItem.originalPath)
                    && originalFileSize == cacheItem.originalFileSize
                    && TextUtils.equals(reversePath, cacheItem.reversePath)
                    && startTime == cacheItem.startTime
                    && endTime == cacheItem.endTime
                    && referDrafts.equals(cacheItem.referDrafts)) {
                return true;
            }

            return false;
        }
    }

    /**
     * Built eagerly at class load with the application context.
     */
    public static final ReverseCacheManager INSTANCE = new ReverseCacheManager(InstashotApplication.getAppContext());

    private final String logTag = StringDecoder.decode("", "");
    /**
     * Fixed file name inside the audio cache directory; every save overwrites this one file.
     */
    private final String cacheFilePath;
    private String cacheDir;
    private final List<CacheItem> cacheItems = new ArrayList<>();
    private final Context context;

    // 单例，私有化构造函数
    private ReverseCacheManager(Context appContext) {
        cacheFilePath = AppUtils.getAudioCacheDir(appContext) + File.separator + StringDecoder.decode("", "");
        cacheDir = AppUtils.getDcimPath(appContext);
        context = appContext;
    }

    /**
     * Builds a whole-file entry that is referenced by the current device id. Under the lock, any
     * equal entry is removed so it is not stored twice, and the new one is put at index 0 so
     * front-to-back lookups hit it first. Returns a copy of the list so the background write in
     * saveAsync does not iterate the live list.
     */
    private List<CacheItem> addEntry(String originalPath, String reversePath) {
        CacheItem item = new CacheItem();
        item.originalPath = originalPath;
        item.originalFileSize = FileUtils2.getFileLength(originalPath);
        item.reversePath = reversePath;
        item.overThreshold = false;
        item.referDrafts.add(AppPrefs.getDeviceId(context));
        synchronized (this) {
            cacheItems.remove(item);
            cacheItems.add(0, item);
            return new ArrayList<>(cacheItems);
        }
    }

    /**
     * Same as addEntry but marks the entry as covering only startTime to endTime, so lookups also
     * require the clip's range to fall inside it.
     */
    private List<CacheItem> addEntryRange(String originalPath, String reversePath, long startTime, long endTime) {
        CacheItem item = new CacheItem();
        item.originalPath = originalPath;
        item.originalFileSize = FileUtils2.getFileLength(originalPath);
        item.reversePath = reversePath;
        item.overThreshold = true;
        item.startTime = startTime;
        item.endTime = endTime;
        item.referDrafts.add(AppPrefs.getDeviceId(context));
        synchronized (this) {
            cacheItems.remove(item);
            cacheItems.add(0, item);
            return new ArrayList<>(cacheItems);
        }
    }

    // 清除无效的缓存
    private boolean pruneInvalid(List<CacheItem> items) {
        Iterator<CacheItem> iterator = items.iterator();
        List<CacheItem> inValidItems = new ArrayList<>();
        while (iterator.hasNext()) {
            CacheItem it = iterator.next();
            if (!it.isComplete()) {
                iterator.remove();
                inValidItems.add(it);
                AppLog.info(logTag, StringDecoder.decode("", "") + it.originalPath);
            }
            List<String> newList = new ArrayList<>();
            for (String path : it.referDrafts) {
                if (new File(path).exists()) {
                    newList.add(path);
                }
            }
            it.referDrafts = newList;
        }
        return inValidItems.size() > 0;
    }

    /**
     * Same matching as findItem, but only reports whether a match exists.
     */
    private boolean hasCachedCopy(VideoClip2 clip) {
        synchronized (this) {
            String path = clip.getMediaInfo().getPath();
            long length = FileUtils2.getFileLength(path);
            for (CacheItem item : cacheItems) {
                boolean reverseValid;
                // A clip can be the source file of an entry, or already be the reversed file of
                // one.
                boolean originalValid = TextUtils.equals(item.originalPath, path);
                // A clip that is itself a reversed file counts as cached only while its source
                // still exists.
                reverseValid = TextUtils.equals(item.reversePath, path)
                        && FileUtils2.fileExists(item.originalPath);
                if (reverseValid) {
                    return true;
                } else if (originalValid && FileUtils2.fileExists(item.reversePath) && item.originalFileSize == length) {
                    if (!item.overThreshold) {
                        return true;
                    }
                    Range2<Long> itemTimeRange = newRange(item.startTime, item.endTime);
                    Range2<Long> clipTimeRange = clipRangeOf(clip);
                    // Range entries match only if the stored range contains the clip's start to
                    // end range as Range2.contains judges it; e.g. stored 0..5000000 with clip
                    // 1000000..3000000 matches, while clip 4000000..6000000 does not.
                    if (itemTimeRange.contains(clipTimeRange)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Loads the list first if it is still empty, removes the draft's references through
     * removeFromList, and saves, all on an io thread. On the main thread it logs the new size
     * against the size read before the work was queued.
     */
    public void releaseAsync(String draftPath,
                             boolean onlyRemoveClip,
                             List<VideoClip2> clipList) {


        final int beginSize = cacheItems.size();
        Observable.fromCallable(() -> {
                    if (cacheItems.isEmpty()) {
                        replaceItems(readItems());
                    }

                    removeFromList(draftPath, onlyRemoveClip, clipList);

                    saveToFile(cacheItems);
                    return cacheItems;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribe(
                        cacheItems1 -> {
                            AppLog.info(logTag, StringDecoder.decode("", "")
                                    + cacheItems1.size() + StringDecoder.decode("", "") + beginSize);
                        },
                        throwable -> {
                            AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), throwable);
                        },
                        () -> {

                        });
    }

    /**
     * Synchronous counterpart of releaseAsync that drops draftPath from every entry regardless of
     * clips; it does file I/O on the calling thread.
     */
    public void releasePath(String draftPath) {
        if (cacheItems.isEmpty()) {
            replaceItems(readItems());
        }
        removeByPath(draftPath);
        saveToFile(cacheItems);
    }

    // Drops draftPath from items whose reverse file is not used by any clip in clipList
    private synchronized void removeFromList(String draftPath, boolean onlyRemoveClip, List<VideoClip2> clipList) {
        Iterator<CacheItem> iterator = cacheItems.iterator();
        CacheItem reverse;
        // Does nothing unless draftPath is non-empty and clipList has at least one clip, in either
        // branch.
        if (!TextUtils.isEmpty(draftPath) && !clipList.isEmpty()) {
            if (onlyRemoveClip) {
                while (iterator.hasNext()) {
                    reverse = iterator.next();
                    boolean existReverseInClip = false;
                    for (VideoClip2 clip : clipList) {
                        // Clip paths are compared with reversePath case-insensitively; an entry
                        // whose reversed file is still used by a clip keeps all of its references.
                        if (clip.getMediaInfo().getPath().equalsIgnoreCase(reverse.reversePath)) {
                            existReverseInClip= true;
                            break;
                        }
                    }
                    if (!existReverseInClip) {
                        reverse.referDrafts.remove(draftPath);
                        // For example, referDrafts [A, B] releasing A leaves [B] and the entry
                        // stays; releasing B afterwards empties it, so the entry is removed and
                        // its reversed file deleted.
                        if (reverse.referDrafts.isEmpty()) {
                            iterator.remove();
                            FileUtils2.deleteFilePath(reverse.reversePath);
                        }
                    }
                }
            } else {
                while (iterator.hasNext()) {
                    reverse = iterator.next();
                    reverse.referDrafts.remove(draftPath);
                    if (reverse.referDrafts.isEmpty()) {
                        iterator.remove();
                        FileUtils2.deleteFilePath(reverse.reversePath);
                    }
                }
            }
        }
    }

    /**
     * Drops draftPath from every entry; an entry left with no references is removed and its
     * reversed file deleted. An empty draftPath is ignored.
     */
    private synchronized void removeByPath(String draftPath) {
        if (TextUtils.isEmpty(draftPath)) {
            return;
        }
        Iterator<CacheItem> iterator = cacheItems.iterator();
        CacheItem reverse;
        while (iterator.hasNext()) {
            reverse = iterator.next();
            reverse.referDrafts.remove(draftPath);
            if (reverse.referDrafts.isEmpty()) {
                iterator.remove();
                FileUtils2.deleteFilePath(reverse.reversePath);
            }
        }
    }

    /**
     * Writes items on an io thread; failures are only logged.
     */
    private void saveAsync(List<CacheItem> items) {
        Observable.fromCallable(() -> saveToFile(items))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .doOnSubscribe(disposable -> {

                })
                .subscribe(
                        aBoolean -> {

                        },
                        throwable -> {
                            AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), throwable);
                        },
                        () -> {
                        });
    }


    /***
     * Adds reverseLinkPath to every cache item that already refers to originalPath
     */
    public void addLinkedAsync(String originalPath, String reverseLinkPath) {
        // The size is read before the background work, so the log compares the count after linking
        // with the count at call time.
        final int beginSize = cacheItems.size();
        Observable.<List<CacheItem>>create(
                        emiter -> {
                            // Loads the list from disk first when it is empty, so linking works on
                            // the persisted entries.
                            if (cacheItems.isEmpty()) {
                                replaceItems(readItems());
                            }
                            linkPaths(originalPath, reverseLinkPath);
                            saveToFile(cacheItems);
                            emiter.onNext(cacheItems);
                            emiter.onComplete();
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribe(
                        cacheItems1 -> {
                            AppLog.info(logTag, StringDecoder.decode("", "")
                                    + cacheItems1.size() + StringDecoder.decode("", "") + beginSize);
                        }, throwable -> {
                            AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), throwable);
                        });
    }

    /**
     * Reads and prunes the cache file on an io thread, then replaces the in-memory list on the
     * main thread.
     */
    public void loadAsync() {
        Observable.fromCallable(this::readItems)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .doOnSubscribe(disposable -> {

                })
                .subscribe(
                        this::onItemsLoaded,
                        throwable -> {
                            AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), throwable);
                        },
                        () -> {
                        });

    }

    /**
     * A null list leaves the current entries as they are; otherwise the list is replaced under the
     * lock.
     */
    private void replaceItems(List<CacheItem> newItems) {
        if (newItems == null) {
            return;
        }
        synchronized (this) {
            cacheItems.clear();
            cacheItems.addAll(newItems);
        }
    }

    /**
     * Serializes and writes under the lock so two saves cannot interleave in the file. Any failure
     * is printed and reported as false, not thrown.
     */
    private boolean saveToFile(List<CacheItem> cacheItems) {
        synchronized (this) {
            try {
                String content = new Gson().toJson(cacheItems);
                FileUtils2.writeText(cacheFilePath, content);
                AppLog.info(logTag, StringDecoder.decode("", "") + cacheItems.size());
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Only the file read is under the lock; parsing and pruning run on a local list.
     */
    private List<CacheItem> readItems() {
        String content;
        synchronized (this) {
            content = FileUtils2.readFileText(cacheFilePath);
        }

        List<CacheItem> items = new ArrayList<>();
        // A missing or empty file yields an empty list.
        if (TextUtils.isEmpty(content)) {
            return items;
        }
        try {
            // If parsing throws, items stays the empty list made above; a JSON null result is
            // replaced just below, so the caller always gets a non-null list.
            items = new Gson().fromJson(content, new TypeToken<List<CacheItem>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        // Rewrites the file only when incomplete entries were removed.
        if (pruneInvalid(items)) {
            saveToFile(items);
        }

        return items;
    }

    private void onItemsLoaded(List<CacheItem> cacheItems) {
        replaceItems(cacheItems);
    }

    /**
     * Null clips, images and horizontally flipped clips never need reversing; any other clip needs
     * it unless hasCachedCopy finds a match.
     */
    public boolean isReverseNeeded(Context context, VideoClip2 videoClip) {
        if (videoClip == null || videoClip.isImageMedia() || videoClip.isFlipHorizontal()) {
            return false;
        }
        return !this.hasCachedCopy(videoClip);
    }

    /**
     * Returns true when the content's short side exceeds the short side of
     * DeviceSizeHelper.getMaxVideoSize, or its long side exceeds that size's long side;
     * orientation does not matter because both sizes are sorted into short and long sides.
     */
    public boolean isSmallerThanScreen(Context context, int contentWidth, int contentHeight) {
        IntSize sizeScreen = DeviceSizeHelper.getMaxVideoSize(context);
        return Math.min(sizeScreen.getWidth(), sizeScreen.getHeight()) < Math.min(contentWidth, contentHeight) ||
                Math.max(sizeScreen.getWidth(), sizeScreen.getHeight()) < Math.max(contentWidth, contentHeight);


    }

    // 判断当前视频宽高 比屏幕宽高大
    public boolean isReverseRequired(Context context, VideoClip2 videoClip) {
        // Null clips and images are never reported as requiring it.
        if (videoClip == null || videoClip.isImageMedia()) {
            return false;
        }
        // On devices where DeviceCompat.isCapableDevice is false, a fixed 1920 by 1088 limit
        // replaces the device maximum; e.g. a 2160 by 3840 clip has short side 2160 > 1088, so it
        // returns true.
        if (!DeviceCompat.isCapableDevice()) {
            IntSize sizeScreen = new IntSize(1920, 1088);
            return Math.min(sizeScreen.getWidth(), sizeScreen.getHeight()) <
                    Math.min(videoClip.getMediaWidth(), videoClip.getMediaHeight()) ||
                    Math.max(sizeScreen.getWidth(), sizeScreen.getHeight()) <
                            Math.max(videoClip.getMediaWidth(), videoClip.getMediaHeight());
        }

        return  isSmallerThanScreen(context, videoClip.getMediaWidth(), videoClip.getMediaHeight());
    }

    private Range2<Long> clipRangeOf(VideoClip2 videoClip) {
        return new Range2<>(videoClip.getStartTime(), videoClip.getEndTime());
    }

    public void addAsync(String srcPath, String dstPath) {
        saveAsync(addEntry(srcPath, dstPath));
    }

    public void addRangeAsync(String srcPath, String reversePath, long startUs, long endUs) {
        saveAsync(addEntryRange(srcPath, reversePath, startUs, endUs));
    }

    private Range2<Long> newRange(long startTime, long endTime) {
        return new Range2<>(startTime, endTime);
    }

    /**
     * Adds the current device id to the matched entry's references once. An empty device id
     * returns without saving; otherwise the live list is saved even when no entry matched.
     */
    public void markUsed(VideoClip2 videoClip) {
        CacheItem item = findItem(videoClip);
        if (item != null) {
            String deviceId = AppPrefs.getDeviceId(context);
            if (TextUtils.isEmpty(deviceId)) {
                return;
            }

            if (!item.referDrafts.contains(deviceId)) {
                item.referDrafts.add(deviceId);
            }
        }
        saveAsync(cacheItems);
    }


    /**
     * Scans from the front, so the most recently added matching entry wins. It returns the first
     * entry that the clip matches either as its reversed file (with the source present) or as its
     * source, and null when none match.
     */
    public CacheItem findItem(VideoClip2 videoClip) {
        synchronized (this) {
            String path = videoClip.getMediaInfo().getPath();
            long length = FileUtils2.getFileLength(path);
            for (CacheItem item : cacheItems) {
                boolean reverseValid;
                boolean originalValid = TextUtils.equals(item.originalPath, path);
                reverseValid = TextUtils.equals(item.reversePath, path)
                        && FileUtils2.fileExists(item.originalPath);
                if (reverseValid) {
                    return item;
                } else if (originalValid && FileUtils2.fileExists(item.reversePath) && item.originalFileSize == length) {
                    if (!item.overThreshold) {
                        return item;
                    }

                    Range2<Long> itemTimeRange = newRange(item.startTime, item.endTime);
                    Range2<Long> clipTimeRange = clipRangeOf(videoClip);
                    if (itemTimeRange.contains(clipTimeRange)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the counterpart path: the source path when the clip is already a reversed file, the
     * reversed path when the clip is the source, and an empty string when nothing matches.
     */
    public String findReversePath(VideoClip2 videoClip) {
        synchronized (this) {
            String path = videoClip.getMediaInfo().getPath();
            long length = FileUtils2.getFileLength(path);
            for (CacheItem item : cacheItems) {
                boolean reverseValid;
                boolean originalValid = TextUtils.equals(item.originalPath, path);
                reverseValid = TextUtils.equals(item.reversePath, path)
                        && FileUtils2.fileExists(item.originalPath);
                if (reverseValid) {
                    return item.originalPath;
                } else if (originalValid && FileUtils2.fileExists(item.reversePath) && item.originalFileSize == length) {
                    if (!item.overThreshold) {
                        return item.reversePath;
                    }
                    Range2<Long> itemTimeRange = newRange(item.startTime, item.endTime);
                    Range2<Long> clipTimeRange = clipRangeOf(videoClip);
                    if (itemTimeRange.contains(clipTimeRange)) {
                        return item.reversePath;
                    }
                }
            }
        }
        return "";
    }


    /**
     * Appends reversePath once to every entry whose references already contain originalPath; empty
     * arguments do nothing.
     */
    private void linkPaths(String originalPath, String reversePath) {
        if (TextUtils.isEmpty(originalPath) || TextUtils.isEmpty(reversePath)) {
            return;
        }

        for (CacheItem item : cacheItems) {
            if (item.referDrafts.contains(originalPath) && !item.referDrafts.contains(reversePath)) {
                item.referDrafts.add(reversePath);

            }
        }
    }
}

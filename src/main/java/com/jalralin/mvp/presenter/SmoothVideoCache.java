/*
 * Keeps a list of frame-interpolated ("smooth") videos that all drafts share, together with the
 * references that still use each one, and stores that list as JSON in a file under the music
 * directory. getInstance creates the single instance and starts an IO-thread load of the file; the
 * loaded list is applied on the main thread only if nothing filled the list first. Public methods
 * add videos and references, copy or remove references, or look up a cached video for a clip. Each
 * change is made on a snapshot from getEntries, swapped in with setEntries and written back with
 * saveEntries. An entry with no references left has its video file deleted and is dropped from the
 * list.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.videoengine.ClipUtils;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoTrackItem;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import app.export.AppPrefs;
import app.rx.android.MainThreadSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import strings.StringDecoder;
import app.util2.AppUtils;
import app.util2.ContextUtils;
import app.util.AppLog;
import app.util.FileUtils2;
import app.util.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 插帧视频缓存，由所有草稿共享
 */
public class SmoothVideoCache {
    private final String TAG = StringDecoder.decode("", "");

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SmoothVideoCache sInstance;

    /**
     * Application context from ContextUtils, read later only for the device id that
     * addVideoReference stores as a reference.
     */
    private final Context appContext;

    /**
     * 插帧缓存的配置文件
     */
    private final String cacheFilePath;

    /**
     * 视频插帧缓存列表
     */
    private final List<SmoothVideoEntry> entries = new ArrayList<>(); //插帧的缓存（该缓存是所有草稿共享的）

    /**
     * One cache record, stored in JSON under the two SerializedName keys: the interpolated video
     * plus the list of reference strings that keep it alive.
     */
    private static class SmoothVideoEntry {
        @SerializedName("smooth_video_info")
        VideoTrackItem smoothVideo; // 插帧的视频

        @SerializedName("reference_drafts")
        List<String> references = new ArrayList<>(); // 使用了该插帧视频的草稿

        /**
         * Deletes the file at the media info path and clears smoothVideo. If the media info is
         * missing it does nothing and smoothVideo stays set.
         */
        void releaseVideo() {
            if (smoothVideo != null && smoothVideo.getMediaInfo() != null) {
                FileUtils2.deleteFilePath(smoothVideo.getMediaInfo().getPath());
                smoothVideo = null;
            }
        }

        /**
         * Matches by content through ClipUtils.isSameContent; findEntry uses this so the same
         * video is not added twice.
         */
        boolean matchesVideo(VideoTrackItem item) {
            return ClipUtils.isSameContent(item, smoothVideo);
        }

        /**
         * Returns the clip info path, or an empty string when the video or its clip info is
         * missing; used only for logging pruned entries.
         */
        public String getVideoName() {
            if (smoothVideo == null || smoothVideo.getClipInfo() == null) {
                return "";
            }
            return smoothVideo.getClipInfo().getPath();
        }

        /**
         * Despite the name, returns the media info path of the cached video; removeReference
         * compares it with each clip's speed-config media path.
         */
        public String getDraftId() {
            if (smoothVideo == null || smoothVideo.getMediaInfo() == null) {
                return "";
            }
            return smoothVideo.getMediaInfo().getPath();
        }

        boolean isValid() {
            return smoothVideo != null && smoothVideo.isValid();
        }

        /**
         * Used by getMatchingVideo to find a cached video that can stand in for a given clip.
         */
        boolean matchesClip(VideoClip2 other) {
            return ClipUtils.matchesClip(other, smoothVideo);
        }
    }

    /**
     * Double-checked locking: only the first caller builds the instance, and loadIfEmpty starts
     * the background read of the file at that point.
     */
    public static SmoothVideoCache getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SmoothVideoCache.class) {
                if (sInstance == null) {
                    sInstance = new SmoothVideoCache(context).loadIfEmpty();
                }
            }
        }
        return sInstance;
    }

    private SmoothVideoCache(Context context) {
        appContext = ContextUtils.getAppContext(context);
        // The config file sits in the directory from AppUtils.getMusicDir; this string also serves
        // as the lock object for every read and write of the file.
        cacheFilePath = AppUtils.getMusicDir(context) + File.separator + StringDecoder.decode("", "");
    }

    /**
     * Starts an asynchronous load and returns at once. The list stays empty until the main-thread
     * callback runs, and synchronous callers that find it empty load the file themselves.
     */
    private SmoothVideoCache loadIfEmpty() {
        if (entries.isEmpty()) {
            runAsync(this::loadEntries, new io.reactivex.functions.Consumer<List<SmoothVideoEntry>>() {
                @Override
                public void accept(List<SmoothVideoEntry> list) {
                    synchronized (SmoothVideoCache.this) {
                        // Checked again under the lock so a list that addVideoReference or a
                        // reference update has already filled is not overwritten by this older
                        // read.
                        if (entries.isEmpty()) {
                            setEntries(list);
                        }
                    }
                }
            }, StringDecoder.decode("", ""));
        }
        return this;
    }

    /**
     * Runs the task on the IO scheduler and delivers its result on the main thread. A null
     * onLoaded only logs; errors are logged with their stack trace and not rethrown.
     */
    private <T> void runAsync(Callable<T> task, io.reactivex.functions.Consumer<T> onLoaded, String tag) {
        Observable.fromCallable(task)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get())
                .doOnSubscribe(SmoothVideoCache::onSubscribe)
                .subscribe((T result) -> onLoaded(onLoaded, tag, result), throwable -> onError(tag, throwable), () -> onComplete(tag));
    }

    private static void onSubscribe(Disposable disposable) {
    }

    /**
     * Calls the optional consumer first, then logs with the given tag.
     */
    private void onLoaded(io.reactivex.functions.Consumer consumer, String tag, Object result) throws Exception {
        if (consumer != null) {
            consumer.accept(result);
        }
        AppLog.error(TAG, tag + StringDecoder.decode("", ""));
    }

    private void onError(String tag, Throwable throwable) {
        AppLog.errorWithStack(TAG, tag + StringDecoder.decode("", ""), throwable);
    }

    private void onComplete(String tag) {
        AppLog.error(TAG, tag + StringDecoder.decode("", ""));
    }

    /**
     * A null list leaves the current entries untouched; otherwise the contents are replaced as a
     * whole under the instance lock.
     */
    private void setEntries(List<SmoothVideoEntry> data) {
        if (data == null) {
            return;
        }
        synchronized (this) {
            entries.clear();
            entries.addAll(data);
        }
    }

    /**
     * Reads the file under the path lock. An empty file, a parse failure or a null result all give
     * an empty list. When pruneInvalid dropped any entry, the cleaned list is written back at
     * once.
     */
    private List<SmoothVideoEntry> loadEntries() {
        String content;
        synchronized (cacheFilePath) {
            content = FileUtils2.readFileText(cacheFilePath);
        }
        List<SmoothVideoEntry> result = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            return result;
        }
        try {
            Gson gson = new Gson();
            result = gson.fromJson(content, new TypeToken<List<SmoothVideoEntry>>() {
            }.getType());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        if (pruneInvalid(result)) {
            saveEntries(result);
        }
        return result;
    }

    /**
     * 删除无效的缓存
     */
    private boolean pruneInvalid(List<SmoothVideoEntry> data) {
        Iterator<SmoothVideoEntry> iterator = data.iterator();
        List<SmoothVideoEntry> removed = new ArrayList<>();
        while (iterator.hasNext()) {
            //删除缓存
            SmoothVideoEntry entry = iterator.next();
            if (!entry.isValid()) {
                iterator.remove();
                removed.add(entry);
                AppLog.error(TAG, StringDecoder.decode("", "") + entry.getVideoName());
            }

            //剔除草稿路径被删除了
            List<String> newReferences = new ArrayList<>();
            for (String reference : entry.references) {
                if (FileUtils2.fileExists(reference)) {
                    newReferences.add(reference);
                }
            }
            entry.references = newReferences;
        }
        return removed.size() > 0;
    }

    /**
     * Loads from disk if memory is empty, copies references, swaps the result in and returns
     * whether the save succeeded.
     */
    private synchronized Boolean addReferenceSync(String oldRef, String newRef) {
        List<SmoothVideoEntry> data = getEntries();
        if (data.isEmpty()) {
            data = loadEntries();
        }
        int oldSize = data.size();
        copyReference(data, oldRef, newRef);
        setEntries(data);
        AppLog.error(TAG, StringDecoder.decode("", "") + data.size() + StringDecoder.decode("", "") + oldSize);
        return saveEntries(data);
    }

    /**
     * Every entry that lists oldRef also gets newRef, without duplicates. For example, references
     * [A] with oldRef A and newRef B become [A, B], and a second call leaves them as they are.
     * Empty arguments change nothing.
     */
    private void copyReference(List<SmoothVideoEntry> data, String oldRef, String newRef) {
        if (TextUtils.isEmpty(oldRef) || TextUtils.isEmpty(newRef)) {
            return;
        }
        //复制草稿target
        for (SmoothVideoEntry entry : data) {
            if (entry.references.contains(oldRef)) {
                if (!entry.references.contains(newRef)) {
                    entry.references.add(newRef);
                }
            }
        }
    }

    /**
     * Same load, change, swap and save sequence as addReferenceSync, with removeReference as the
     * change.
     */
    private synchronized Boolean applyRemoval(List referenceClips, String referenceId, boolean validateDrafts) {
        List<SmoothVideoEntry> data = getEntries();
        if (data.isEmpty()) {
            data = loadEntries();
        }
        int oldSize = data.size();
        removeReference(data, referenceClips, referenceId, validateDrafts);
        setEntries(data);
        AppLog.error(TAG, StringDecoder.decode("", "") + data.size() + StringDecoder.decode("", "") + oldSize);
        return saveEntries(data);
    }

    private void removeReference(List<SmoothVideoEntry> data, List<VideoClip2> referenceClips, String referenceId, boolean validateDrafts) {
        // Both an empty id and an empty clip list end the call with nothing removed, even in the
        // mode that never reads the clips.
        if (TextUtils.isEmpty(referenceId) || referenceClips.isEmpty()) {
            return;
        }
        Iterator<SmoothVideoEntry> iterator = data.iterator();
        // Without validation the reference goes away from every entry. An entry is released only
        // if this reference was present and was the last one.
        if (!validateDrafts) {
            // 移除该草稿对所有插帧视频的引用
            while (iterator.hasNext()) {
                SmoothVideoEntry entry = iterator.next();
                if (entry.references.remove(referenceId) && entry.references.isEmpty()) {
                    entry.releaseVideo();
                    iterator.remove();
                }
            }
            return;
        }
        // With validation an entry keeps the reference while any clip's speed-config media path
        // equals the entry's media path, ignoring case. Only entries no clip uses lose it.
        while (iterator.hasNext()) {
            SmoothVideoEntry entry = iterator.next();
            boolean used = false;
            for (VideoClip2 other : referenceClips) {
                MediaInfo mediaInfo = other.getSpeedConfig().getMediaInfo();
                if (mediaInfo != null && TextUtil.equalsIgnoreCase(entry.getDraftId(), mediaInfo.getPath())) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                if (entry.references.remove(referenceId)) {
                    if (entry.references.isEmpty()) {
                        entry.releaseVideo();
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Serializes with Gson and writes through a temp file under the path lock. Returns false on
     * any Throwable, which is printed and not rethrown.
     */
    private boolean saveEntries(List<SmoothVideoEntry> data) {
        synchronized (cacheFilePath) {
            try {
                Gson gson = new Gson();
                FileUtils2.writeTextWithTemp(cacheFilePath, gson.toJson(data));
                return true;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Uses Schedulers.single(), so background saves run one at a time in the order they were
     * submitted. The result is only logged.
     */
    private void saveInBackground(List<SmoothVideoEntry> snapshot) {
        String tag = StringDecoder.decode("", "");
        Observable.fromCallable(() -> persistEntries(snapshot)).subscribeOn(Schedulers.single())
                .subscribe(result -> onLoaded(null, tag, result), throwable -> onError(tag, throwable), () -> onComplete(tag));
    }

    private Boolean persistEntries(List<SmoothVideoEntry> entries) {
        return saveEntries(entries);
    }

    /**
     * Loads from disk synchronously when the list is empty, then finds or creates the entry. A new
     * entry holds a copy of the video. The entry is marked as used by the current device id, and a
     * snapshot is saved in the background only when the entry or the reference is new.
     */
    private void addVideoReference(VideoTrackItem videoInfo) {
        synchronized (this) {
            if (entries.isEmpty()) {
                setEntries(loadEntries());
            }
            SmoothVideoEntry entry = findEntry(videoInfo);
            boolean changed = false;
            if (entry == null) {
                entry = new SmoothVideoEntry();
                entry.smoothVideo = videoInfo.copy();
                this.entries.add(entry);
                AppLog.error(TAG, StringDecoder.decode("", ""));
                changed = true;
            }
            String deviceId = AppPrefs.getDeviceId(appContext);
            if (!entry.references.contains(deviceId)) {
                entry.references.add(deviceId);
                AppLog.error(TAG, StringDecoder.decode("", "") + deviceId);
                changed = true;
            }
            if (changed) {
                saveInBackground(getEntries());
            }
        }
    }

    /**
     * Null or invalid videos are ignored before any cache work.
     */
    public void addVideo(VideoTrackItem videoInfo) {
        if (videoInfo == null) {
            return;
        }
        if (!videoInfo.isValid()) {
            return;
        }
        addVideoReference(videoInfo);
        AppLog.error(TAG, StringDecoder.decode("", "") + videoInfo.getClipInfo().getMediaInfo().getPath() + StringDecoder.decode("", "") + videoInfo.getMediaInfo().getPath());
    }

    /**
     * Runs off the main thread. Copying has no effect unless both targets are non-empty.
     */
    public void addReference(String sourceTarget, String targetTarget) {
        runAsync(() -> addReferenceSync(sourceTarget, targetTarget), null, StringDecoder.decode("", ""));
    }

    public void removeReferenceAsync(String targetTarget, boolean validateDrafts, List<VideoClip2> referenceClips) {
        runAsync(() -> applyRemoval(referenceClips, targetTarget, validateDrafts), null, StringDecoder.decode("", ""));
    }

    /**
     * Runs on the calling thread under the instance lock. Memory and file are updated only when at
     * least one entry lost its last reference and was released.
     */
    public synchronized void removeReferenceFromAll(String targetTarget) {
        if (TextUtils.isEmpty(targetTarget)) {
            return;
        }
        List<SmoothVideoEntry> data = getEntries();
        if (data.isEmpty()) {
            data = loadEntries();
        }
        Iterator<SmoothVideoEntry> iterator = data.iterator();
        boolean changed = false;
        while (iterator.hasNext()) {
            SmoothVideoEntry entry = iterator.next();
            if (entry.references.remove(targetTarget) && entry.references.isEmpty()) {
                entry.releaseVideo();
                iterator.remove();
                changed = true;
            }
        }
        if (changed) {
            setEntries(data);
            saveEntries(data);
        }
    }

    /**
     * Snapshot: each entry is a new object with its own references list but shares the same
     * smoothVideo instance. Callers can edit references freely until they pass the list to
     * setEntries.
     */
    public List<SmoothVideoEntry> getEntries() {
        synchronized (this) {
            List<SmoothVideoEntry> copy = new ArrayList<>();
            for (SmoothVideoEntry item : this.entries) {
                SmoothVideoEntry entry = new SmoothVideoEntry();
                entry.smoothVideo = item.smoothVideo;
                entry.references = new ArrayList<>(item.references);
                copy.add(entry);
            }
            return copy;
        }
    }

    /**
     * Returns the first cached video whose entry matches the clip, after recording the device
     * reference through addVideoReference. The returned object is the cached instance itself, not
     * a copy.
     */
    public VideoTrackItem getMatchingVideo(VideoClip2 other) {
        if (other == null) {
            return null;
        }
        for (SmoothVideoEntry entry : getEntries()) {
            if (entry.matchesClip(other)) {
                addVideoReference(entry.smoothVideo);
                return entry.smoothVideo;
            }
        }
        return null;
    }

    /**
     * Scans the live list, so callers must hold the instance lock, as addVideoReference does.
     */
    private SmoothVideoEntry findEntry(VideoTrackItem videoInfo) {
        for (SmoothVideoEntry entry : entries) {
            if (entry.matchesVideo(videoInfo)) {
                return entry;
            }
        }
        return null;
    }
}

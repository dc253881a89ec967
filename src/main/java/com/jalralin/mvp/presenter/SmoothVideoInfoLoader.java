/*
 * Keeps a registry of smoothed-video records in a JSON file in the temp cache directory. Each
 * record pairs a SmoothVideoInfo with the draft paths that use it. getInstance creates the single
 * loader and starts an asynchronous read of the file. Each mutator copies the in-memory list (or
 * rereads the file when that list is empty), edits the copy, installs it with setInfos and writes
 * it back. When a record loses its last draft reference, its smoothed file is deleted and the
 * record is dropped. The lock on this guards the list, and the lock on the jsonPath string guards
 * file reads and writes.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppPreferences;
import app.util3.FileUtils;
import app.util.Logger;
import app.util.StringUtils2;
import app.util3.AppUtils;
import app.util3.ContextHelper;

import io.reactivex.functions.Consumer;

import com.jalralin.instashot.videoengine.SmoothVideoHelper;
import com.jalralin.instashot.videoengine.SmoothVideoInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.ClipState;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class SmoothVideoInfoLoader {
    private static volatile SmoothVideoInfoLoader INSTANCE;

    /**
     * The serialized shape of one record. Gson calls the no-argument constructor, so a record
     * whose JSON has no reference_drafts still gets an empty list.
     */
    private static class SmoothInfo {
        @SerializedName("smooth_video_info")
        SmoothVideoInfo smoothVideo;

        @SerializedName("reference_drafts")
        List<String> referenceDrafts;

        SmoothInfo() {
            referenceDrafts = new ArrayList<>();
        }

        void release() {
            // Deletes the smoothed file from disk and clears the info. When there is no smoothed
            // file info, the record keeps its info.
            if (smoothVideo != null && smoothVideo.getSmoothedFileInfo() != null) {
                FileUtils.delete(smoothVideo.getSmoothedFileInfo().getFilePath());
                smoothVideo = null;
            }
        }

        boolean matchesVideo(SmoothVideoInfo output) {
            return SmoothVideoHelper.isSmoothInfoMatch(output, smoothVideo);
        }

        public String getOriginalPath() {
            // Returns an empty string rather than null, so logging and comparisons need no null
            // check.
            if (smoothVideo != null && smoothVideo.getRelatedProperty() != null) {
                return smoothVideo.getRelatedProperty().getPath();
            }
            return "";
        }

        public String getSmoothPath() {
            if (smoothVideo != null && smoothVideo.getSmoothedFileInfo() != null) {
                return smoothVideo.getSmoothedFileInfo().getFilePath();
            }
            return "";
        }

        boolean isValid() {
            return smoothVideo != null && smoothVideo.isValid();
        }

        boolean matchesClip(VideoClip clip) {
            return SmoothVideoHelper.matchesClip(clip, smoothVideo);
        }
    }

    private final String tag = "SmoothVideoInfoLoader";
    private final Context draftRoot;
    private final String jsonPath;
    /**
     * In-memory records; read and replaced under the lock on this.
     */
    private final List<SmoothInfo> infos = new ArrayList<>();

    private static void onSubscribe(io.reactivex.disposables.Disposable disposable) {

    }

    private void onSuccess(Consumer consumer, String taskName, Object result) throws Exception {
        if (consumer != null) {
            consumer.accept(result);
        }
        Logger.error(tag, taskName + " execute success");
    }

    private void onError(String taskName, Throwable throwable) {
        Logger.errorWithThrowable(tag, taskName + " execute exception", throwable);
    }

    private void onComplete(String taskName) {
        Logger.error(tag, taskName + " execute complete");
    }

    private SmoothVideoInfoLoader(Context context) {
        draftRoot = ContextHelper.getAppContext(context);
        // The file name is fixed, so every instance reads and writes the same file.
        jsonPath = AppUtils.getTempCacheDir(context) + File.separator + "slow_motion.json";
    }

    public static SmoothVideoInfoLoader getInstance(Context context) {
        // Double-checked locking relies on INSTANCE being volatile. Only the first context passed
        // in is used, reduced to the application context.
        if (INSTANCE == null) {
            synchronized (SmoothVideoInfoLoader.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SmoothVideoInfoLoader(context).initialize();
                }
            }
        }
        return INSTANCE;
    }

    private SmoothVideoInfoLoader initialize() {
        if (!infos.isEmpty()) {
            return this;
        }

        runAsync(this::readFromFile, new Consumer<List<SmoothInfo>>() {
            @Override
            public void accept(List<SmoothInfo> smoothInfos) {
                // Records added before the load finished already include the file contents.
                synchronized (SmoothVideoInfoLoader.this) {
                    // If addOrUpdateInfo or another task has already filled the list, the file
                    // result arriving here is dropped.
                    if (infos.isEmpty()) {
                        setInfos(smoothInfos);
                    }
                }
            }
        }, "Initialize task");
        return this;
    }

    private <T> void runAsync(Callable<T> callable, final Consumer<T> consumer, final String taskInfo) {
        // The task runs off the main thread, and its results and callbacks are delivered on the
        // main thread.
        io.reactivex.Observable.fromCallable(callable).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(SmoothVideoInfoLoader::onSubscribe)
                .subscribe(result -> onSuccess(consumer, taskInfo, result), throwable -> onError(taskInfo, throwable), () -> onComplete(taskInfo));
    }

    private SmoothInfo findInfo(SmoothVideoInfo output) {
        for (SmoothInfo smoothInfo : infos) {
            if (smoothInfo.matchesVideo(output)) {
                return smoothInfo;
            }
        }
        return null;
    }

    private void addOrUpdateInfo(SmoothVideoInfo output) {
        // Runs on the caller's thread. The file read and the in-memory changes happen under the
        // lock, and only the JSON write is deferred.
        synchronized (this) {
            boolean update = false;
            // The first load may still be running, so the file is read to keep its records.
            if (infos.isEmpty()) {
                setInfos(readFromFile());
            }

            SmoothInfo smoothInfo = findInfo(output);
            if (smoothInfo == null) {
                smoothInfo = new SmoothInfo();
                // A copy is stored, so later changes to the caller's object do not change the
                // record.
                smoothInfo.smoothVideo = output.copy();
                infos.add(smoothInfo);
                Logger.error(tag, "Add new item");
                update = true;
            }

            // Ties the record to the draft currently set in preferences. The contains check
            // prevents duplicate entries.
            String currentPath = AppPreferences.getDraftPath(draftRoot);
            if (!smoothInfo.referenceDrafts.contains(currentPath)) {
                smoothInfo.referenceDrafts.add(currentPath);
                update = true;
                Logger.error(tag, "Update reference drafts: " + currentPath);
            }

            if (update) {
                // The snapshot gives the writer its own draft lists, so later edits cannot change
                // what is written.
                writeJsonAsync(copyInfos());
            }
        }
    }

    public void updateSmoothInfo(SmoothVideoInfo output) {
        // Null or invalid infos are ignored and never stored.
        if (output == null) {
            return;
        }

        if (!output.isValid()) {
            return;
        }

        addOrUpdateInfo(output);
        Logger.error(tag, "Update, originalVideoPath: " + output.getRelatedProperty().getMediaInfo().getFilePath()
                + ", smoothVideoPath: " + output.getSmoothedFileInfo().getFilePath());
    }

    private void writeJsonAsync(List<SmoothInfo> smoothInfoList) {
        // A single-thread scheduler keeps the writes in the order they were scheduled.
        io.reactivex.Observable.fromCallable(() -> saveInfos(smoothInfoList)).subscribeOn(io.reactivex.schedulers.Schedulers.single())
                .subscribe(result -> onSuccess(null, "Write json task", result), throwable -> onError("Write json task", throwable), () -> onComplete("Write json task"));
    }

    private Boolean saveInfos(List<SmoothInfo> smoothInfoList) {
        return writeToFile(smoothInfoList);
    }

    /**
     * Invalid records are removed from the given list in place. Every record, kept or removed, has
     * its draft list cut down to paths that exist on disk. The return value reports only record
     * removals. Example: three records, one invalid, gives true and two records; pruned draft
     * paths alone give false.
     */
    private boolean removeMissingFiles(List<SmoothInfo> infos) {
        Iterator<SmoothInfo> iterator = infos.iterator();
        List<SmoothInfo> removeList = new ArrayList<>();
        while (iterator.hasNext()) {
            SmoothInfo info = iterator.next();
            if (!info.isValid()) {
                iterator.remove();
                removeList.add(info);
                Logger.error(tag, "Missing required file: remove info " + info.getOriginalPath());
            }

            // validate reference drafts
            List<String> references = new ArrayList<>();
            for (String draft : info.referenceDrafts) {
                if (FileUtils.exists(draft)) {
                    references.add(draft);
                }
            }
            info.referenceDrafts = references;
        }
        return removeList.size() > 0;
    }

    /**
     * Any failure, including a serialization error, is caught and reported as false.
     */
    private boolean writeToFile(List<SmoothInfo> targetList) {
        synchronized (jsonPath) {
            try {
                String json = new Gson().toJson(targetList);
                FileUtils.writeText(jsonPath, json);
                return true;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Only the read holds the file lock; parsing runs outside it. Empty text gives an empty list.
     * A parse error leaves the empty list, and a null parse result is replaced by one, so callers
     * never receive null.
     */
    private List<SmoothInfo> readFromFile() {
        String json;
        synchronized (jsonPath) {
            json = FileUtils.readText(jsonPath);
        }
        List<SmoothInfo> infos = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return infos;
        }

        try {
            infos = new Gson().fromJson(json, new TypeToken<List<SmoothInfo>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (infos == null) {
            infos = new ArrayList<>();
        }

        // Pruned records are written back at once, so later reads do not drop them again.
        if (removeMissingFiles(infos)) {
            writeToFile(infos);
        }

        return infos;
    }

    private void setInfos(List<SmoothInfo> smoothInfoList) {
        // Null is ignored, so the current records stay.
        if (smoothInfoList == null) {
            return;
        }

        synchronized (this) {
            infos.clear();
            infos.addAll(smoothInfoList);
        }
    }

    /**
     * Each copy gets a new draft list but shares the same SmoothVideoInfo object, so release on a
     * copy also clears the field the original record points to.
     */
    public List<SmoothInfo> copyInfos() {
        synchronized (this) {
            List<SmoothInfo> copy = new ArrayList<>();
            for (SmoothInfo item : infos) {
                SmoothInfo info = new SmoothInfo();
                info.smoothVideo = item.smoothVideo;
                info.referenceDrafts = new ArrayList<>(item.referenceDrafts);
                copy.add(info);
            }
            return copy;
        }
    }

    /**
     * Runs synchronously on the caller's thread and writes the file before returning.
     */
    public synchronized void removeDraftFromInfos(String draftPath) {
        if (TextUtils.isEmpty(draftPath)) {
            return;
        }

        boolean update = false;
        List<SmoothInfo> copy = copyInfos();
        // An empty cache may mean the first load has not finished, so the file is read directly.
        if (copy.isEmpty()) {
            copy = readFromFile();
        }

        Iterator<SmoothInfo> iterator = copy.iterator();
        while (iterator.hasNext()) {
            SmoothInfo smoothInfo = iterator.next();
            // Only a record whose last reference is removed is released and dropped. Example: [A]
            // minus A is dropped; [A, B] minus A becomes [B].
            if (smoothInfo.referenceDrafts.remove(draftPath) && smoothInfo.referenceDrafts.isEmpty()) {
                update = true;
                smoothInfo.release();
                iterator.remove();
            }
        }

        // The copy is installed and written only when at least one record was dropped.
        if (update) {
            setInfos(copy);
            writeToFile(copy);
        }
    }

    /**
     * Every record that references oldDraft also gains newDraft, so a copied draft keeps the same
     * smoothed files alive. Example: [A] with old A and new C becomes [A, C]; a second call adds
     * nothing.
     */
    private void addReferenceDraft(List<SmoothInfo> smoothInfoList, String oldDraft, String newDraft) {
        if (TextUtils.isEmpty(oldDraft) || TextUtils.isEmpty(newDraft)) {
            return;
        }

        for (SmoothInfo item : smoothInfoList) {
            if (item.referenceDrafts.contains(oldDraft)) {
                if (!item.referenceDrafts.contains(newDraft)) {
                    item.referenceDrafts.add(newDraft);
                }
            }
        }
    }

    public void updateCopyDrafts(String oldDraft, String newDraft) {
        // The task's result is only logged, because the consumer is null.
        runAsync(() -> updateCopyReferences(oldDraft, newDraft), null, "UpdateCopyDrafts task");
    }

    /**
     * Runs on the io scheduler while holding the lock on this, so it cannot interleave with
     * addOrUpdateInfo or the other synchronized tasks.
     */
    private synchronized Boolean updateCopyReferences(String oldDraft, String newDraft) {
        boolean update = false;
        List<SmoothInfo> copy = copyInfos();
        if (copy.isEmpty()) {
            copy = readFromFile();
        }

        int oldSize = copy.size();
        addReferenceDraft(copy, oldDraft, newDraft);
        setInfos(copy);

        Logger.error(tag, "UpdateCopyDrafts, newSize: " + copy.size() + ", oldSize: " + oldSize);

        update = writeToFile(copy);
        return update;
    }

    private void removeDraftReference(List<SmoothInfo> smoothInfoList, List<VideoClip> clipList, String draftPath, boolean exists) {
        // clipList must not be null. An empty clip list leaves every record unchanged, even when
        // exists is false.
        if (TextUtils.isEmpty(draftPath) || clipList.isEmpty()) {
            return;
        }


        Iterator<SmoothInfo> iterator = smoothInfoList.iterator();
        // When the draft no longer exists, its reference is dropped from every record.
        if (!exists) {
            while (iterator.hasNext()) {
                SmoothInfo item = iterator.next();
                if (item.referenceDrafts.remove(draftPath) && item.referenceDrafts.isEmpty()) {
                    item.release();
                    iterator.remove();
                }
            }
        } else {
            // Only drop the reference of infos whose smoothed file no clip uses any more
            while (iterator.hasNext()) {
                boolean exist = false;
                SmoothInfo item = iterator.next();
                for (VideoClip clip : clipList) {
                    ClipState smoothedFileInfo = clip.getSubClipInfo().getSmoothedFileInfo();
                    if (smoothedFileInfo != null) {
                        // Paths are compared without regard to case. Example: a record path ending
                        // in Clip.mp4 matches a clip path ending in clip.mp4, so that record keeps
                        // the draft.
                        if (StringUtils2.equalsIgnoreCase(item.getSmoothPath(), smoothedFileInfo.getFilePath())) {
                            exist = true;
                            break;
                        }
                    }
                }

                if (!exist && item.referenceDrafts.remove(draftPath)) {
                    if (item.referenceDrafts.isEmpty()) {
                        item.release();
                        iterator.remove();
                    }
                }
            }
        }
    }

    public void cleanCompletedDrafts(String draftPath, boolean exists, List<VideoClip> clipList) {
        // The lambda captures clipList, which is read later on the io thread.
        runAsync(() -> doCleanCompletedDrafts(clipList, draftPath, exists), null, "CleanCompletedDrafts task");
    }

    /**
     * Returns the write result, which runAsync only logs.
     */
    private synchronized Boolean doCleanCompletedDrafts(List<VideoClip> clipList, String draftPath, boolean exists) {
        List<SmoothInfo> copy = copyInfos();
        if (copy.isEmpty()) {
            copy = readFromFile();
        }

        int oldSize = copy.size();

        removeDraftReference(copy, clipList, draftPath, exists);
        setInfos(copy);

        Logger.error(tag, "CleanCompletedDrafts, newSize = " + copy.size() + ", oldSize = " + oldSize);

        return writeToFile(copy);
    }

    public SmoothVideoInfo findSmoothVideo(VideoClip clip) {
        if (clip == null) {
            return null;
        }

        // The loop runs over a snapshot because addOrUpdateInfo may add to the live list during
        // the loop.
        for (SmoothInfo smoothInfo : copyInfos()) {
            if (smoothInfo.matchesClip(clip)) {
                // Using a record registers the current draft as one of its references. The
                // SmoothVideoInfo returned is the shared object held by the record, not a copy.
                addOrUpdateInfo(smoothInfo.smoothVideo);
                return smoothInfo.smoothVideo;
            }
        }

        return null;
    }
}

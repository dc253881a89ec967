/*
 * Keeps a list of records that pair an original video with its reversed copy, saved as JSON in
 * reverse.json inside the reverse directory. Each record also lists the draft paths that use it,
 * and a record whose list empties is dropped together with its reversed file. One shared instance
 * holds the in-memory items list, which is guarded by synchronized(this). That list is filled by
 * loadItemsAsync, or lazily from the file when it is empty, and every change rewrites the whole
 * list. Lookups match a clip by file path and original file size and, for ranged records, by
 * whether the clip's time range lies inside the stored range.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import app.export3.VideoCodecUtils;
import app.geometry.Size2;
import app.settings.AppPreferences;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;
import app.util.Segment;
import app.util.VersionUtils;
import app.util3.AppUtils;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReverseInfoLoader {

    /**
     * 将一些关于倒放的信息写入文件
     * 依靠原视频和倒放视频进行区分
     * 导入文件时, 判断文件是否倒放过的 (采用路径与文件大小判断)
     * 如果原视频删除了, 那也没办法使用倒放的目标视频
     */
    public static class ReverseInfo {
        @SerializedName("reverse_path")
        String reversePath;
        @SerializedName("original_path")
        String originalPath;
        @SerializedName("original_file_size")
        long originalFileSize;
        /**
         * When false, the start and end times are ignored during lookup. When true, a clip of the
         * original matches only if its start-end range lies inside startTime..endTime.
         */
        @SerializedName("over_threshold")
        boolean overThreshold;
        @SerializedName("start_time")
        long startTime;
        @SerializedName("end_time")
        long endTime;
        /**
         * Draft paths that still use the reversed file. The pruning and removal methods delete the
         * record and its reversed file once this list becomes empty.
         */
        @SerializedName("referDrafts")
        List<String> referDrafts = new ArrayList<>();

        /**
         * Used only when loading from disk, where records failing this check are dropped from the
         * list.
         */
        public boolean isValid() {
            return FileUtils2.fileExists(originalPath)
                    && FileUtils2.fileExists(reversePath)
                    && originalFileSize > 0;
        }

        /**
         * Equality ignores overThreshold but does compare referDrafts. Because prependInfo relies
         * on it to remove an identical record before reinserting, records with the same paths but
         * different draft lists are kept as separate entries.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof ReverseInfo)) {
                return false;
            }

            ReverseInfo other = (ReverseInfo) obj;
            return TextUtils.equals(originalPath, other.originalPath)
                   && originalFileSize == other.originalFileSize
                   && TextUtils.equals(reversePath, other.reversePath)
                   && startTime == other.startTime
                   && endTime == other.endTime
                   && referDrafts.equals(other.referDrafts);
        }
    }

    private final String TAG = "ReverseInfoLoader";

    private final Context context;
    private final List<ReverseInfo> items = new ArrayList<>();
    private final String reversePath;
    private String cacheDir;

    /**
     * Created eagerly when the class loads, using the application context.
     */
    public static final ReverseInfoLoader instance = new ReverseInfoLoader(InstashotApplication.getAppContext());

    private ReverseInfoLoader(Context context) {
        // This field holds the path of the JSON store, unlike ReverseInfo.reversePath, which names
        // a reversed video.
        reversePath = AppUtils.getReverseDir(context) + File.separator + "reverse.json";
        cacheDir = AppUtils.getCameraDir(context);
        this.context = context;
    }

    /**
     * The in-memory list is updated at once on the calling thread; only the snapshot write to disk
     * happens on the IO thread.
     */
    public void addInfo(String originalPath, String reversePath) {
        saveAsync(prependInfo(originalPath, reversePath));
    }

    public void addRangedInfo(String originalPath, String reversePath, long startTime, long endTime) {
        saveAsync(prependRangedInfo(originalPath, reversePath, startTime, endTime));
    }

    /**
     * A clip can be reversed only if it is non-null, not an image, not flipped, and has no
     * matching record yet.
     */
    public boolean canReverse(Context context, VideoClip data) {
        return data != null && !data.isImage() && !data.isFlipped() && !hasReverseInfo(data);
    }

    /**
     * Short sides and long sides are compared separately, so orientation does not matter. For
     * example, with a 1920x1080 encoder limit, media of 1080x1920 gives 1080 vs 1080 and 1920 vs
     * 1920, so the result is false.
     */
    public boolean isSizeExceedingScreen(Context context, int mediaWidth, int mediaHeight) {
        Size2 encodeSize = VideoCodecUtils.queryMaxEncodeSize(context);
        int maxWidth = encodeSize.getWidth();
        int maxHeight = encodeSize.getHeight();
        return Math.min(maxWidth, maxHeight) < Math.min(mediaWidth, mediaHeight) || Math.max(maxWidth, maxHeight) < Math.max(mediaWidth, mediaHeight);
    }

    public boolean needReverse(Context context, VideoClip data) {
        if (data == null || data.isImage()) {
            return false;
        } else if (VersionUtils.isLowEndDevice()) {
            return isSizeExceedingScreen(context, data.getMediaWidth(), data.getMediaHeight());
        } else {
            // On devices that are not low-end, the limit is fixed at 1920x1088. For example,
            // 3840x2160 returns true because 2160 > 1088, while 1920x1080 returns false.
            final Size2 maxSize = new Size2(1920, 1088);
            int mediaWidth = data.getMediaWidth();
            int mediaHeight = data.getMediaHeight();
            return Math.min(maxSize.getWidth(), maxSize.getHeight()) < Math.min(mediaWidth, mediaHeight)
                    || Math.max(maxSize.getWidth(), maxSize.getHeight()) < Math.max(mediaWidth, mediaHeight);
        }
    }

    /**
     * Reads and parses the file on the IO thread, then replaces the items on the main thread; a
     * failure is only logged.
     */
    public void loadItemsAsync() {
        Observable.fromCallable(this::loadReverseInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ReverseInfoLoader::onLoadStart)
                .subscribe(this::setInfoList, this::onLoadFailed, ReverseInfoLoader::onLoadDone);
    }

    /**
     * Each draft path is added to a matching record only once. If the draft path is empty the
     * method returns without saving; otherwise the current list is saved even when no record
     * matched.
     */
    public void addReferDraft(VideoClip data) {
        ReverseInfo info = findInfo(data);
        if (info != null) {
            String draftPath = AppPreferences.getDraftPath(context);
            if (TextUtils.isEmpty(draftPath)) {
                return;
            }
            if (!info.referDrafts.contains(draftPath)) {
                info.referDrafts.add(draftPath);
            }
        }
        saveAsync(items);
    }

    public void copyReferDraft(String originalDrafts, String newDrafts) {
        // Captures the size before the update, for the success log only.
        int tipClearSize = items.size();

        // create is used so that updateInfoAfterCopy can emit the live items list after it has
        // written it to disk.
        Observable.<List<ReverseInfo>>create(emitter -> updateInfoAfterCopy(originalDrafts, newDrafts, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onUpdateSuccess(tipClearSize, list),
                        this::onUpdateError);
    }

    /**
     * The success flag chooses between the two pruning modes described in pruneReferences.
     */
    public void refreshUnused(String reportPath, boolean success, List<VideoClip> data) {
        int tipClearSize = items.size();
        Observable.fromCallable(() -> refreshReverseInfo(reportPath, success, data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onClearSuccess(tipClearSize, list),
                        this::onLoadError, ReverseInfoLoader::onClearDone);
    }

    /**
     * Runs entirely on the caller's thread, including the file read, the file write and any
     * deletion of reversed files.
     */
    public void removeRefer(String reportPath) {
        if (items.isEmpty()) {
            setItems(loadFromFile());
        }
        removeReference(reportPath);
        saveToFile(items);
    }

    /**
     * Returns the first record in list order that matches. A match is either a clip whose path
     * equals the record's reversed path while the original still exists, or a clip at the original
     * path whose reversed file exists and whose current length equals the stored size. For
     * example, a stored size of 5,000,000 bytes rejects a file that is now 4,999,999 bytes. Ranged
     * records also need the clip's range to lie inside the stored one. Returns null when nothing
     * matches.
     */
    public ReverseInfo findInfo(VideoClip item) {
        synchronized (this) {
            String clipPath = item.getMediaInfo().getFilePath();
            long clipFileSize = FileUtils2.getFileLength(clipPath);
            for (ReverseInfo info : items) {
                boolean matchesOriginal = TextUtils.equals(info.originalPath, clipPath);
                boolean matchesReverse = TextUtils.equals(info.reversePath, clipPath);

                // 检测原视频
                if (matchesReverse && FileUtils2.fileExists(info.originalPath)) {
                    // 指向原视频必须存在
                    return info;
                } else if (matchesOriginal && FileUtils2.fileExists(info.reversePath) && info.originalFileSize == clipFileSize) {
                    // 指向倒放视频必须存在 & 要一致
                    // 不需要根据时间判断
                    if (!info.overThreshold) {
                        return info;
                    }
                    // 根据时间判断
                    Segment<Long> infoRange = newRange(info.startTime, info.endTime);
                    // 新的区间在旧的区间里，那么说明可以直接使用
                    Segment<Long> clipRange = clipRange(item);
                    if (infoRange.contains(clipRange)) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the same matching as findInfo but returns the counterpart path: the original for a
     * reversed clip, or the reversed path for an original clip. Returns an empty string when
     * nothing matches.
     */
    public String findReversePath(VideoClip item) {
        synchronized (this) {
            String clipPath = item.getMediaInfo().getFilePath();
            long clipFileSize = FileUtils2.getFileLength(clipPath);
            for (ReverseInfo info : items) {
                boolean matchesOriginal = TextUtils.equals(info.originalPath, clipPath);
                boolean matchesReverse = TextUtils.equals(info.reversePath, clipPath);

                // 检测原视频
                if (matchesReverse && FileUtils2.fileExists(info.originalPath)) {
                    // 指向原视频必须存在
                    return info.originalPath;
                } else if (matchesOriginal && FileUtils2.fileExists(info.reversePath) && info.originalFileSize == clipFileSize) {
                    // 指向倒放视频必须存在 & 要一致
                    // 不需要根据时间判断
                    if (!info.overThreshold) {
                        return info.reversePath;
                    }
                    // 根据时间判断
                    // 既要包含开始时间, 还要包含结束时间
                    Segment<Long> infoRange = newRange(info.startTime, info.endTime);
                    // 新的区间在旧的区间里，那么说明可以直接使用
                    Segment<Long> clipRange = clipRange(item);
                    if (infoRange.contains(clipRange)) {
                        return info.reversePath;
                    }
                }
            }
        }
        return "";
    }

    // 避免重复执行
    private boolean hasReverseInfo(VideoClip item) {
        synchronized (this) {
            String clipPath = item.getMediaInfo().getFilePath();
            long clipFileSize = FileUtils2.getFileLength(clipPath);
            for (ReverseInfo info : items) {
                boolean matchesOriginal = TextUtils.equals(info.originalPath, clipPath);
                boolean matchesReverse = TextUtils.equals(info.reversePath, clipPath);

                // 检测原视频
                if (matchesReverse && FileUtils2.fileExists(info.originalPath)) {
                    // 指向原视频必须存在
                    return true;
                } else if (matchesOriginal && FileUtils2.fileExists(info.reversePath) && info.originalFileSize == clipFileSize) {
                    // 指向倒放视频必须存在 & 要一致
                    // 不需要根据时间判断
                    if (!info.overThreshold) {
                        return true;
                    }
                    // 根据时间判断
                    // 既要包含开始时间, 还要包含结束时间
                    Segment<Long> infoRange = newRange(info.startTime, info.endTime);
                    // 新的区间在旧的区间里，那么说明可以直接使用
                    Segment<Long> clipRange = clipRange(item);
                    if (infoRange.contains(clipRange)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private Segment<Long> newRange(long l, long r) {
        return new Segment<>(l, r);
    }

    private Segment<Long> clipRange(VideoClip item) {
        return new Segment<>(item.getStartTime(), item.getEndTime());
    }

    /**
     * The file length is captured now, so later lookups of the original match only while its size
     * is unchanged. The current draft path is added as returned, even if empty.
     */
    private List<ReverseInfo> prependInfo(String originalPath, String reversePath) {
        ReverseInfo info = new ReverseInfo();
        info.originalPath = originalPath;
        info.originalFileSize = FileUtils2.getFileLength(originalPath);
        info.reversePath = reversePath;
        info.overThreshold = false;
        info.referDrafts.add(AppPreferences.getDraftPath(context));

        // The new record goes to index 0, so lookups, which return the first match, prefer the
        // newest record. A copy of the list is returned so the async save writes a fixed snapshot.
        synchronized (this) {
            items.remove(info);
            items.add(0, info);
            return new ArrayList<>(items);
        }
    }

    private List<ReverseInfo> prependRangedInfo(String originalPath, String reversePath, long startTime, long endTime) {
        ReverseInfo info = new ReverseInfo();
        info.originalPath = originalPath;
        info.originalFileSize = FileUtils2.getFileLength(originalPath);
        info.reversePath = reversePath;
        info.overThreshold = true;
        info.startTime = startTime;
        info.endTime = endTime;
        info.referDrafts.add(AppPreferences.getDraftPath(context));

        synchronized (this) {
            items.remove(info);
            items.add(0, info);
            return new ArrayList<>(items);
        }
    }

    /**
     * Holds the lock so writes do not overlap with the file read in loadFromFile. Any failure is
     * printed and reported as false rather than thrown.
     */
    private boolean saveToFile(List<ReverseInfo> list) {
        synchronized (this) {
            try {
                Gson gson = new Gson();
                FileUtils2.writeText(reversePath, gson.toJson(list));
                Logger.error(TAG, "write list.size = " + list.size());
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * The write runs on the IO thread; the start, result and done callbacks do nothing, and only
     * errors are logged.
     */
    private void saveAsync(List<ReverseInfo> list) {
        Observable.fromCallable(() -> saveInfoList(list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ReverseInfoLoader::onSaveStart)
                .subscribe(ReverseInfoLoader::onSaveResult,
                        this::onSaveError, ReverseInfoLoader::onSaveDone);
    }

    /**
     * Only the file read is done under the lock; parsing happens outside it. A missing, empty or
     * unparseable file yields an empty list. If any invalid record is dropped, the cleaned list is
     * written back at once.
     */
    private List<ReverseInfo> loadFromFile() {
        String json = null;
        synchronized (this) {
            json = FileUtils2.readFileText(reversePath);
        }
        List<ReverseInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            Gson gson = new Gson();
            list = gson.fromJson(json, new TypeToken<List<ReverseInfo>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Gson returns null for the JSON text null, so this keeps the result non-null.
        if (list == null)
            list = new ArrayList<>();

        if (removeInvalidInfo(list)) {
            saveToFile(list);
        }
        return list;
    }

    /**
     * Runs on the IO thread through copyReferDraft; the list is loaded first if empty, so the copy
     * sees the records stored on disk.
     */
    private void updateInfoAfterCopy(String originalDrafts, String newDrafts, ObservableEmitter<List<ReverseInfo>> emitter) {
        if (items.isEmpty()) {
            setItems(loadFromFile());
        }
        addReference(originalDrafts, newDrafts);
        saveToFile(items);
        emitter.onNext(items);
        emitter.onComplete();
    }

    private List<ReverseInfo> refreshReverseInfo(String reportPath, boolean success, List<VideoClip> data) {
        if (items.isEmpty()) {
            setItems(loadFromFile());
        }

        pruneReferences(reportPath, success, data);
        saveToFile(items);
        return items;
    }

    /**
     * Does nothing when reportPath is empty or data is empty. On success, only records whose
     * reversed path is not used by any clip in data (compared case-insensitively) drop the draft.
     * On failure, every record drops it. For example, a record with drafts [A, B] where A drops it
     * keeps [B]; once B drops it too, the record is removed and its reversed file deleted.
     */
    private synchronized void pruneReferences(String reportPath, boolean success, List<VideoClip> data) {
        Iterator<ReverseInfo> it = items.iterator();
        if (!TextUtils.isEmpty(reportPath)
                && !data.isEmpty()) {
            if (success) {
                while (it.hasNext()) {
                    // 遍历每一条倒放信息
                    ReverseInfo info = it.next();
                    boolean flag = false;
                    for (VideoClip item : data) {
                        if (item.getMediaInfo().getFilePath()
                                .equalsIgnoreCase(info.reversePath)) {
                            flag = true;
                            break;
                        }
                    }

                    if (!flag) {
                        info.referDrafts.remove(reportPath);
                        if (info.referDrafts.isEmpty()) {
                            it.remove();
                            FileUtils2.deleteFilePath(info.reversePath);
                        }
                    }
                }
            } else {
                while (it.hasNext()) {
                    // 遍历每一条倒放信息
                    ReverseInfo info = it.next();
                    info.referDrafts.remove(reportPath);
                    if (info.referDrafts.isEmpty()) {
                        it.remove();
                        FileUtils2.deleteFilePath(info.reversePath);
                    }
                }
            }
        }
    }

    /**
     * Drops the draft from every record, deleting each record and reversed file left with no
     * drafts.
     */
    private synchronized void removeReference(String reportPath) {
        if (TextUtils.isEmpty(reportPath)) {
            return;
        }
        Iterator<ReverseInfo> it = items.iterator();
        while (it.hasNext()) {
            ReverseInfo info = it.next();
            info.referDrafts.remove(reportPath);
            if (info.referDrafts.isEmpty()) {
                it.remove();
                FileUtils2.deleteFilePath(info.reversePath);
            }
        }
    }

    /**
     * Any record used by the original draft also gains the new draft, once, so a copied draft
     * keeps its reversed files alive.
     */
    private void addReference(String originalDrafts, String newDrafts) {
        if (TextUtils.isEmpty(originalDrafts)
                || TextUtils.isEmpty(newDrafts)) {
            return;
        }

        for (ReverseInfo info : items) {
            if (info.referDrafts.contains(originalDrafts)
                    && !info.referDrafts.contains(newDrafts)) {
                info.referDrafts.add(newDrafts);
            }
        }
    }

    /**
     * Returns true only when a whole record was removed. Filtering out draft paths that no longer
     * exist also runs on each record but does not count as a change, so a list that only lost
     * drafts is not rewritten here.
     */
    private boolean removeInvalidInfo(List<ReverseInfo> list) {
        Iterator<ReverseInfo> iterator = list.iterator();
        List<ReverseInfo> oldInfos = new ArrayList<>();
        while (iterator.hasNext()) {
            ReverseInfo info = iterator.next();
            if (!info.isValid()) {
                iterator.remove();
                oldInfos.add(info);
                // 记录信息, 便于校验
                Logger.error(TAG, "Missing required file: remove info " + info.originalPath);
            }

            // 使用过的草稿, 如果不存在的话, 移除出去
            List<String> validDraftPaths = new ArrayList<>();
            for (String referDraft : info.referDrafts) {
                if (new File(referDraft).exists()) {
                    validDraftPaths.add(referDraft);
                }
            }
            info.referDrafts = validDraftPaths;
        }

        if (oldInfos.size() > 0) {
            return true;
        }
        return false;
    }

    private List<ReverseInfo> loadReverseInfo() {
        return loadFromFile();
    }

    private static void onLoadStart(Disposable v) {

    }

    private void setInfoList(List<ReverseInfo> data) {
        setItems(data);
    }

    private void onLoadFailed(Throwable e) {
        Logger.errorWithThrowable(TAG, "load exception", e);
    }

    private static void onLoadDone() {

    }

    private void onClearSuccess(int oldSize, List<ReverseInfo> list) {
        Logger.error(TAG, "clearReverseInfo success, mItems.size = " + list.size() + ", oldSize = " + oldSize);
    }

    private void onLoadError(Throwable e) {
        Logger.errorWithThrowable(TAG, "load exception", e);
    }

    private static void onClearDone() {

    }

    private void onUpdateSuccess(int oldSize, List<ReverseInfo> list) {
        Logger.error(TAG, "updateReverseInfoAfterCopyDraft success, mItems.size = " + list.size() +
                ", oldSize = " + oldSize);
    }

    private void onUpdateError(Throwable e) {
        Logger.errorWithThrowable(TAG, "updateReverseInfoAfterCopyDraft error", e);
    }

    private Boolean saveInfoList(List<ReverseInfo> list) {
        return saveToFile(list);
    }

    private static void onSaveStart(Disposable v) {

    }

    private static void onSaveResult(Boolean result) {

    }

    private void onSaveError(Throwable e) {
        Logger.errorWithThrowable(TAG, "load exception", e);
    }

    private static void onSaveDone() {

    }

    /**
     * A null list is ignored. Otherwise the contents are replaced under the lock, keeping the same
     * list object that the other methods iterate.
     */
    private void setItems(List<ReverseInfo> items) {
        if (items == null) return;
        synchronized (this) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

}

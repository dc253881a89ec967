/*
 * Keeps a list mapping original video paths to pre-transcoded copies, stores it as JSON in the
 * temp cache directory, and answers path lookups in both directions. loadInfosAsync reads the JSON
 * on the io scheduler, drops entries whose files are gone, and installs the list on the main
 * thread. insertInfo puts a new pair at the front and writes a snapshot of the list back to disk.
 * needsTranscode decides whether a clip still needs transcoding from its path, the camera
 * directory and the device size limits. setInfoList, addInfo and the lookups all lock this
 * instance around the list, and the JSON file is read and written under the same lock.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.export3.VideoCodecUtils;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;

import app.geometry.Size2;

import app.util3.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.rx.android.MainThreadSchedulers;

import io.reactivex.Observable;

import com.google.gson.reflect.TypeToken;

import io.reactivex.schedulers.Schedulers;

import com.google.gson.annotations.SerializedName;

import app.util.FileUtils2;
import app.util.Logger;
import app.util.FileUtils;

/**
 * Manage pre-transcoded info
 */
public class PreTranscodingInfoLoader {

    private final String logTag = "PreTranscodingInfoLoader";
    /**
     * The constructor is private, so this instance, built from the application context, is the
     * only one.
     */
    public static final PreTranscodingInfoLoader sharedInstance = new PreTranscodingInfoLoader(InstashotApplication.getAppContext());

    /**
     * Newest entries come first. Equality, and therefore the removal in addInfo, compares original
     * paths only.
     */
    private final List<TranscodingInfo> infoList = new ArrayList<>();
    /**
     * A relative fragment rather than a full directory path. Clip paths that contain it, or that
     * start with it in getTranscodedPath, count as already transcoded.
     */
    private String mDirPrefix;
    private String mDir;
    private String mIgnoreDirPrefix;
    private String mJsonPath;

    private PreTranscodingInfoLoader(Context context) {
        mDirPrefix = buildDirPrefix();
        mDir = AppUtils.getPrecodeDir(context);
        mJsonPath = AppUtils.getTempCacheDir(context) + File.separator + "pre_transcoding.json";
        mIgnoreDirPrefix = AppUtils.getCameraDir(context);
        Logger.error(logTag, "mDir=" + mDir + ", mDirPrefix=" + mDirPrefix + ", mIgnoreDirPrefix=" + mIgnoreDirPrefix);
    }

    /**
     * Loads only while the in-memory list is empty. Reading happens on the io scheduler and the
     * result is applied on the main thread. An error is logged and leaves the list as it was.
     */
    public void loadInfosAsync() {
        if (!infoList.isEmpty()) {
            return;
        }
        Observable.fromCallable(this::loadInfoList)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get())
                .doOnSubscribe(it -> onLoadNext())
                .subscribe(this::applyLoadedInfos, this::onLoadError, this::onLoadFinished);
    }

    private List loadInfoList() {
        return readInfoList();
    }

    private void onLoadNext() {
    }

    private void applyLoadedInfos(List<TranscodingInfo> loadedInfoList) {
        // apply loaded infos
        setInfoList(loadedInfoList);
    }

    private void onLoadError(Throwable throwable) {
        Logger.errorWithThrowable(logTag, "load exception", throwable);
    }

    private void onLoadFinished() {
    }

    /**
     * Replaces the contents in place under the lock. A null list keeps the current contents.
     */
    private void setInfoList(List<TranscodingInfo> nuList) {
        if (nuList == null) {
            return;
        }
        synchronized (this) {
            infoList.clear();
            infoList.addAll(nuList);
        }
    }

    /**
     * Reverse lookup from a transcoded path to its source. The input comes back unchanged when
     * nothing matches. Unlike getTranscodedPath, this does not check that the files exist.
     */
    public String getOriginalPath(String transcodedPath) {
        synchronized (this) {
            for (TranscodingInfo info : infoList) {
                if (TextUtils.equals(info.transcodingPath, transcodedPath)) {
                    return info.originalPath;
                }
            }
        }
        return transcodedPath;
    }

    /**
     * Converts the URI to a path, looks it up on sharedInstance and converts back, so an unknown
     * path returns the URI of that same path.
     */
    public Uri getOriginalUri(Uri uri) {
        String transcodedPath = FileUtils.uriToPath(uri);
        String originalPath = sharedInstance.getOriginalPath(transcodedPath);
        return FileUtils.pathToUri(originalPath);
    }

    /**
     * Paths already under the precode directory, or starting with the relative prefix, are
     * returned as is. Otherwise the first entry whose original path matches and whose two files
     * both exist supplies the result. With no such entry, the original path is returned.
     */
    public String getTranscodedPath(String originalPath) {
        // skip path has been pre-transcoded
        if (originalPath.startsWith(mDir) || originalPath.startsWith(mDirPrefix)) {
            return originalPath;
        }
        synchronized (this) {
            for (TranscodingInfo info : infoList) {
                if (TextUtils.equals(info.originalPath, originalPath) && info.isValid()) {
                    return info.transcodingPath;
                }
            }
        }
        return originalPath;
    }

    /**
     * URI form of getTranscodedPath, resolved through sharedInstance.
     */
    public Uri getTranscodedUri(Uri uri) {
        String originalPath = FileUtils.uriToPath(uri);
        String transcodedPath = sharedInstance.getTranscodedPath(originalPath);
        return FileUtils.pathToUri(transcodedPath);
    }

    /**
     * Returns false for null or image clips, for clips already transcoded, and for
     * camera-directory clips whose shorter side is at most 4096. Everything else goes to
     * exceedsScreenSize. Example: a 3840x2160 camera clip has a shorter side of 2160 and is
     * skipped, while 8192x4320 falls through to the size check.
     */
    public boolean needsTranscode(Context context, VideoClip clip) {
        // nothing to transcode
        if (clip == null || clip.isImage()) {
            return false;
        }
        // clip has been pre-transcoded
        String clipPath = clip.getMediaInfo().getFilePath();
        // The path checked here comes from the media info, while the size check below receives
        // clip.getPath().
        if (isTranscodedPath(clipPath)) {
            return false;
        }
        // clip from camera
        if (clipPath.startsWith(mIgnoreDirPrefix)) {
            final int camera4K = 4096;
            if (Math.min(clip.getMediaWidth(), clip.getMediaHeight()) <= camera4K) {
                return false;
            }
        }
        // transcode only when the clip exceeds the size limit
        return exceedsScreenSize(context, clip.getPath(), clip.getMediaWidth(), clip.getMediaHeight());
    }

    /**
     * Compares shorter sides and longer sides separately, so orientation does not matter. Special
     * formats are measured against the output size and count as exceeding even when only equal.
     * Other formats are measured against the maximum encode size and must be strictly larger.
     * Example: a 1080x1920 limit against a 2160x3840 clip gives 1080 < 2160, so the result is
     * true.
     */
    public boolean exceedsScreenSize(Context context, String clipPath, int clipW, int clipH) {
        if (FileUtils2.isSpecialFormat(clipPath)) {
            Size2 screenResolution = VideoCodecUtils.getOutputSize(context);
            return Math.min(screenResolution.getWidth(), screenResolution.getHeight()) <= Math.min(clipW, clipH)
                    || Math.max(screenResolution.getWidth(), screenResolution.getHeight()) <= Math.max(clipW, clipH);
        } else {
            Size2 screenResolution = VideoCodecUtils.queryMaxEncodeSize(context);
            return Math.min(screenResolution.getWidth(), screenResolution.getHeight()) < Math.min(clipW, clipH)
                    || Math.max(screenResolution.getWidth(), screenResolution.getHeight()) < Math.max(clipW, clipH);
        }
    }

    /**
     * Memory is updated at once on the calling thread. The background save works on the snapshot
     * returned by addInfo rather than on the live list.
     */
    public void insertInfo(String originalPath, String transcodingPath) {
        // swap new info as first
        List<TranscodingInfo> infoList = addInfo(originalPath, transcodingPath);

        // save into json
        Observable.fromCallable(() -> {
                    return saveInfoList(infoList) ? Boolean.TRUE : Boolean.FALSE;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get())
                .doOnSubscribe(it -> onInsertNext())
                .subscribe(saved -> onInsertSuccess(originalPath, transcodingPath, saved), this::onInsertError, this::onInsertFinished);
    }

    /**
     * Removes any entry with the same original path and puts the new one at index 0. Returns a
     * copy taken under the lock.
     */
    private List<TranscodingInfo> addInfo(String originalPath, String transcodingPath) {
        TranscodingInfo info = new TranscodingInfo();
        info.originalPath = originalPath;
        info.transcodingPath = transcodingPath;

        synchronized (this) {
            infoList.remove(info);
            infoList.add(0, info);
            return new ArrayList<>(infoList);
        }
    }

    private void onInsertNext() {
    }

    private void onInsertSuccess(String originalPath, String transcodingPath, Boolean saved) {
        Logger.error(logTag, "insert success, originalPath=" + originalPath + ", transcodingPath=" + transcodingPath);
    }

    private void onInsertError(Throwable throwable) {
        Logger.errorWithThrowable(logTag, "load exception", throwable);
    }

    private void onInsertFinished() {
    }

    /**
     * Used with startsWith and contains against clip paths, not as a directory to open.
     */
    private String buildDirPrefix() {
        return "inslide" + File.separator + ".precode";
    }

    /**
     * Serialises with Gson and writes the file under the lock, so saves and reads of the file do
     * not interleave. Any failure is printed and gives false.
     */
    private boolean saveInfoList(List<TranscodingInfo> infoList) {
        synchronized (this) {
            try {
                final String json = new Gson().toJson(infoList);
                FileUtils2.writeText(mJsonPath, json);
                return true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Reads the text under the lock but parses outside it. Empty text, unparsable JSON or a null
     * parse result all give an empty list. Entries with missing files are dropped, and the file is
     * rewritten only when something was dropped.
     */
    private List<TranscodingInfo> readInfoList() {
        final String json;
        synchronized (this) {
            json = FileUtils2.readFileText(mJsonPath);
        }

        List<TranscodingInfo> infoList = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return infoList;
        }
        try {
            infoList = new Gson().fromJson(json, new TypeToken<List<TranscodingInfo>>() {
            }.getType());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (infoList == null) {
            infoList = new ArrayList<>();
        }
        if (removeInvalidInfos(infoList)) {
            // save trimmed json
            saveInfoList(infoList);
        }
        return infoList;
    }

    /**
     * Removes through the iterator so the list can change during the walk. An entry is invalid if
     * either of its two files is missing. Returns whether any entry was removed.
     */
    private boolean removeInvalidInfos(List<TranscodingInfo> infoList) {
        Iterator<TranscodingInfo> iterator = infoList.iterator();
        List<TranscodingInfo> removeList = new ArrayList<>();
        while (iterator.hasNext()) {
            TranscodingInfo info = iterator.next();
            if (!info.isValid()) {
                iterator.remove();
                removeList.add(info);
                Logger.error(logTag, "Missing required file: remove info " + info.originalPath);
            }
        }
        return removeList.size() > 0;
    }

    /**
     * A path counts as transcoded when it is under the precode directory, contains the relative
     * prefix, or matches either side of an entry whose transcoded file exists. Matching the
     * original side means a source with an existing copy is reported as not needing transcoding.
     */
    private boolean isTranscodedPath(String clipPath) {
        // clip has been pre-transcoded
        if (clipPath.startsWith(mDir) || clipPath.contains(mDirPrefix)) {
            return true;
        }
        synchronized (this) {
            for (TranscodingInfo info : infoList) {
                if (TextUtils.equals(info.originalPath, clipPath)
                        && FileUtils2.fileExists(info.transcodingPath)) {
                    return true;
                }
                if (TextUtils.equals(info.transcodingPath, clipPath)
                        && FileUtils2.fileExists(info.transcodingPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The SerializedName keys fix the JSON field names, so renaming these fields does not change
     * the stored format.
     */
    public static class TranscodingInfo {

        @SerializedName("original_path")
        String originalPath;

        @SerializedName("transcoding_path")
        String transcodingPath;

        public boolean isValid() {
            return FileUtils2.fileExists(originalPath)
                    && FileUtils2.fileExists(transcodingPath);
        }

        /**
         * Two entries are equal when their original paths match, which is what lets addInfo's
         * remove replace an earlier entry for the same source.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TranscodingInfo)) {
                return false;
            }
            TranscodingInfo another = (TranscodingInfo) obj;
            return TextUtils.equals(originalPath, another.originalPath);
        }
    }
}

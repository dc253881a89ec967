/*
 * Produces a reversed copy of one timeline clip, either by exporting a reversed video through
 * VideoSaverManager or by reusing a reversed file recorded earlier in ReverseInfoLoader. The
 * constructor picks the path: resume a save suspended by cancel(false), reuse a recorded reverse
 * file, or call startReverse. A finished export flows through onSaveFinished, extractInfoAsync and
 * onVideoInfo into finishReverse, which maps the original clip's ranges onto the reversed file and
 * hands the new clip to ReverseCallback. The finished, cancelled and mIsSendResultEvent flags keep
 * the result callback and the result notification to one per attempt.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.analytics2.ToastUtils2;
import app.util3.ErrorReporter;
import app.util3.AppUtils;
import app.util3.ToastHelper;
import app.rx.android.MainThreadSchedulers;
import app.export.StallWatchdog;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import app.settings.AppPreferences;
import app.util.Logger;
import app.util.StorageUtils;
import app.videosave.VideoSaverManager;
import app.videosave.VideoServiceClient;

import com.jalralin.exception.ReverseFailedException;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.ClipPropertyFactory;
import com.jalralin.instashot.videoengine.ClipProperties;
import com.jalralin.instashot.videoengine.ClipRangeHelper;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.ClipState;

import java.util.Collections;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import slideshow.videomaker.music.photoslideshow.R;

public class ReverseHelper implements VideoServiceClient.Callback {
    private static final String TAG = "ReverseHelper";

    private final ReverseCallback callback;
    private final Context context;
    private final int clipIndex;
    /**
     * Copy of the clip reset for export; it is what gets rendered, and the ReverseInfoLoader
     * lookups are keyed on it.
     */
    private final EditableClip clip;
    /**
     * Untouched copy of the caller's clip; each result clip starts from it, so the user's own
     * settings carry over to the reversed clip.
     */
    private final EditableClip sourceClip;
    private final VideoSaverManager saver;
    /**
     * Set when the constructor resumes a suspended save; onProgress then treats saved mode 3 as a
     * successful finish.
     */
    private boolean resumed;
    private VideoProject saveInfo;
    /**
     * Latest non-negative progress from onProgress; the watchdog task also reads it on the timer
     * thread.
     */
    private int progress;
    private StallWatchdog timer;
    private boolean finished = false;
    private boolean cancelled = false;
    /**
     * Set once a result notification has been sent, so cancel, failure and success are reported at
     * most once per attempt; reportRetry clears it, and saveState and restoreState carry it across
     * recreation.
     */
    private boolean mIsSendResultEvent = false;

    public ReverseHelper(Context context, int clipIndex, EditableClip clip, ReverseCallback callback) {
        this.context = context;
        this.callback = callback;
        this.clipIndex = clipIndex;
        // Properties are ensured before the copies below are made, so both the export clip and
        // sourceClip carry them.
        ClipPropertyFactory.ensureClipProperty(clip);
        boolean simple = ReverseInfoLoader.instance.canReverse(context, clip);
        this.clip = createReverseClip(clip, simple);
        this.sourceClip = clip.copyClip();
        this.saver = VideoSaverManager.getInstance();
        // The callback is notified before any work starts, whichever path follows.
        if (callback != null) {
            callback.onServiceDisconnected();
        }
        // A suspended save left by cancel(false) is resumed or settled first; the flag is cleared
        // right away so that a second construction will not pick it up again.
        if (AppPreferences.isReverseSavingSuspended(context)) {
            AppPreferences.setReverseSavingSuspended(context, false);
            resumed = true;
            int result = saver.getSavedMode();
            Logger.debug(TAG, "Resuming previously suspended saves, result:" + result);
            // For -100 the service is rebound; any other stored result is replayed through
            // onSaveFinished with the saved project, so its output path is known.
            if (result == -100) {
                resumeSaving();
            } else {
                Logger.debug(TAG, "process old save result:" + result);
                saveInfo = AppPreferences.getVideoTransCodeInfo(context);
                onSaveFinished(result);
            }
        } else {
            // When the clip can't be reversed the simple way, a reverse file recorded earlier is
            // reused instead of exporting; its info comes from the cache or is read off the main
            // thread, and isNewInfo false makes finishReverse add a draft reference rather than a
            // new record.
            if (!simple) {
                String reversePath = ReverseInfoLoader.instance.findReversePath(this.clip);
                if (!TextUtils.isEmpty(reversePath)) {
                    ClipState videoFileInfo = ReverseVideoHelper.findVideoInfo(reversePath);
                    if (videoFileInfo == null) {
                        extractInfoAsync(reversePath, false);
                        return;
                    } else {
                        onVideoInfo(reversePath, videoFileInfo, false);
                        return;
                    }
                }
            }
            startReverse();
        }
    }

    /**
     * Lets callers decide whether to construct a helper to resume: true only when the suspended
     * flag is set, a saved project exists and the saved mode is -100 or positive. In every other
     * case the flag is cleared; a negative result also sends the failure notification, while 0
     * sends nothing.
     */
    public static boolean checkResumeSaves(Context context) {
        if (!AppPreferences.isReverseSavingSuspended(context)) {
            return false;
        }
        int result = VideoSaverManager.getInstance().getSavedMode();
        VideoProject info = AppPreferences.getVideoTransCodeInfo(context);
        if (info == null) {
            AppPreferences.setReverseSavingSuspended(context, false);
            return false;
        }
        if (result == -100 || result > 0) {
            Logger.debug(TAG, "Resuming previously suspended saves");
            return true;
        }
        AppPreferences.setReverseSavingSuspended(context, false);
        //失败
        reportPrecodeFailed(context,result);
        return false;
    }

    private ClipState getVideoInfo(String path) {
        return ReverseVideoHelper.getVideoInfo(context, path);
    }

    private void onVideoInfoLoaded(String path, boolean isSuccess, ClipState result) {
        onVideoInfo(path, result, isSuccess);
    }

    private void onVideoInfoError(String path, Throwable e) {
        onExtractError(path, e);
    }

    /**
     * isSuccess is true after a fresh export and false when a recorded file is reused. On success
     * the saver is released and unbound before the result is built; the extract notification is
     * sent in both cases.
     */
    private void onVideoInfo(String path, ClipState videoFileInfo, boolean isSuccess) {
        final Context context = this.context;
        String result;
        if (videoFileInfo == null) {
            Logger.debug(TAG, "reverse failed, get video info is null, path=" + path);
            onReverseFailed(new ReverseFailedException("reverse failed, ClipState is null, path=" + path));
            result = "reverse_extract_info_failed";
        } else {
            saver.release();
            stopSave();
            finishReverse(videoFileInfo, false, isSuccess);
            result = "reverse_extract_info_success";
        }
        ToastUtils2.showNotification(context, "clip_reversecoding_extract_info", result);
    }

    /**
     * Rebinds to the service with this helper as callback, after which progress and completion
     * arrive through onProgress; without a saved project or enough space nothing is bound, and a
     * lack of space goes to callback.onNoSpace.
     */
    private void resumeSaving() {
        final VideoProject config = AppPreferences.getVideoTransCodeInfo(context);
        this.saveInfo = config;
        if (config != null && checkSpace(clip, config.duration / 1000, true)) {
            saver.setCallback(this);
            saver.bindService();
            Logger.debug(TAG, "resume saving");
        }
    }

    /**
     * The partial output is deleted before the error reaches the callback.
     */
    private void onReverseFailed(Throwable e) {
        releaseSave();
        callback.onError(e);
    }

    /**
     * A null project takes the normal failure path through onSaveFinished(-1). The project is
     * stored in preferences and in saveInfo before the space check, so a later resume or
     * releaseSave can find the output, and saveInfo must be set before startProgressTimer, which
     * reads it.
     */
    private void startReverse() {
        final VideoProject config = ReverseVideoHelper.buildReverseVideo(context, clip);
        if (config == null) {
            onSaveFinished(-1);
            return;
        }
        // 启动保存
        reportStart(config);
        AppPreferences.setVideoTransCodeInfo(context, config);
        this.saveInfo = config;
        if (!checkSpace(clip, config.duration / 1000, true)) {
            return;
        }
        MediaPlayerWrapper.getInstance().pause();
        startProgressTimer();
        saver.startSave(config, this);
        Logger.debug(TAG, "output, resolution=" + config.width + "x" + config.height + ", path=" + config.path);
    }

    /**
     * reportCancel, reportFailed and reportSuccess send only while mIsSendResultEvent is clear and
     * then set it, so one attempt gets one result notification.
     */
    private void reportCancel(boolean isManual) {
        if (!mIsSendResultEvent) {
            mIsSendResultEvent = true;
            ToastUtils2.showNotification(context, "clip_reversecoding_issue", isManual ? "precode_manual_cancel" : "precode_auto_cancel");
        }
    }

    private void reportFailed() {
        if (!mIsSendResultEvent) {
            ToastUtils2.showNotification(context, "clip_reversecoding_issue", "precode_failed");
            mIsSendResultEvent = true;
        }
    }

    /**
     * Static and not guarded by the once-only flag, for use from checkResumeSaves; only negative
     * results are reported.
     */
    private static void reportPrecodeFailed(Context context,int result) {
        if (result < 0) {
            ToastUtils2.showNotification(context, "clip_reversecoding_issue", "precode_failed");
        }
    }

    private void reportRetry() {
        mIsSendResultEvent = false;
        ToastUtils2.showNotification(context, "clip_reversecoding_issue", "precode_click_retry");
    }

    private void reportStart(VideoProject info) {
        if (info == null) {
            return;
        }
        ToastUtils2.showNotification(context, "clip_reversecoding_issue", "precode_start");
    }

    private void reportSuccess() {
        if (!mIsSendResultEvent) {
            ToastUtils2.showNotification(context, "clip_reversecoding_issue", "precode_success");
            mIsSendResultEvent = true;
        }
    }

    /**
     * A result whose media path matches the file in its effect info is treated as undoing an
     * earlier reversal and gets the undo message.
     */
    private void showReversedToast(EditableClip mClip) {
        final ClipProperties properties = mClip.getEffectInfo();
        final Context context = this.context;
        int resId;
        if (properties != null && mClip.getMediaPath().equalsIgnoreCase(properties.getMediaInfo().getFilePath())) {
            resId = R.string.undo_reversed;
        } else {
            resId = R.string.clip_reversed;
        }
        ToastHelper.showMessage(context, context.getString(resId));
    }

    /**
     * isReversed false selects the plain mirror mapping and true the record-based mapping; either
     * way ClipRangeHelper then normalizes the clip's progress.
     */
    private void applyReverseEffect(ClipState videoFileInfo, EditableClip mClip) {
        if (!isReversed(this.clip)) {
            applySimpleReverse(videoFileInfo, mClip);
        } else {
            applyComplexReverse(videoFileInfo, mClip);
        }
        ClipRangeHelper.normalizeClipProgress(mClip);
    }

    private boolean canReversePart(ClipState fileInfo) {
        return true; // 允许非整个片段的倒放
    }

    /**
     * 正常倒放
     */
    private void applySimpleReverse(ClipState videoInfo, EditableClip mClip) {
        // Ranges come from the live timeline clip at clipIndex; if there is none, mClip keeps the
        // ranges copied from sourceClip.
        final VideoClip curItem = getCurrentItem();
        if (curItem == null) {
            return;
        }
        final ClipState thatInfo = curItem.getMediaInfo();
        long thatStart = secondsToMicros(thatInfo.getStartTime());
        // mediaDuration uses the timeline clip's media duration when the result file is the clip's
        // own effect file, and the result file's duration otherwise.
        long mediaDuration = secondsToMicros(videoInfo.getFilePath().equalsIgnoreCase(mClip.getEffectInfo()
                .getMediaInfo().getFilePath()) ? thatInfo.getDuration() : videoInfo.getDuration());
        // 不足的时间（两个文件大小会有几毫秒误差）
        long shortDuration = secondsToMicros(mClip.getEffectInfo().getMediaInfo().getDuration()) - mediaDuration;
        long videoStart = secondsToMicros(videoInfo.getStartTime());
        long videoDuration = secondsToMicros(videoInfo.getDuration());
        long rangeDuration = curItem.getTrimEnd() - curItem.getTrimStart();
        long thatRangeDuration = curItem.getRangeEnd() - curItem.getRangeStart();
        long showDuration = curItem.getDuration();
        long videoEnd = videoStart + videoDuration;
        // properties的时间区间在倒放之前的时间区间
        long thatShowStart = Math.max(0, videoEnd - (curItem.getRangeEnd() - thatStart));
        // Each mirrored range is then fitted to the file by computeRange, which tolerates a length
        // mismatch of shortDuration.
        long[] thatRangePair = computeRange(videoInfo, shortDuration, thatShowStart, Math.min(videoEnd, thatShowStart + thatRangeDuration));
        long newThatRangeStart = thatRangePair[0];
        long newThatRangeEnd = thatRangePair[1];
        long oldThatTrimEnd = Math.max(0, videoEnd - (curItem.getTrimEnd() - thatStart));
        long[] trimRangePair = computeRange(videoInfo, shortDuration, oldThatTrimEnd, Math.min(videoEnd, oldThatTrimEnd + rangeDuration));
        long trimStart = trimRangePair[0];
        long trimEnd = trimRangePair[1];
        long thatEnd = Math.max(0, videoEnd - (curItem.getEndTime() - thatStart));
        long[] range = computeRange(videoInfo, shortDuration, thatEnd, Math.min(videoEnd, thatEnd + showDuration));
        long mediaStart = range[0];
        long mediaEnd = range[1];
        mClip.setRangeStart(newThatRangeStart);
        mClip.setRangeEnd(newThatRangeEnd);
        mClip.setTrimEnd(trimEnd);
        mClip.setTrimStart(trimStart);
        mClip.setTimeRange(mediaStart, mediaEnd);
    }

    /**
     * 复杂倒放
     */
    private void applyComplexReverse(ClipState reverseInfo, EditableClip mClip) {
        final ClipProperties properties = mClip.getEffectInfo();
        final ClipState thisInfo = properties.getMediaInfo();
        // The record for the export clip supplies the source span, startTime to endTime, that the
        // reversed file was made from.
        final ReverseInfoLoader.ReverseInfo reverseInfoBean = ReverseInfoLoader.instance.findInfo(clip);
        final VideoClip curItem = getCurrentItem();
        if (curItem == null) {
            return;
        }
        long startTime, endTime;
        long startValue, endValue;
        long trimStart, trimEnd;
        if (reverseInfo.getFilePath().equalsIgnoreCase(thisInfo.getFilePath())) { // 新剪辑的对原剪辑的倒放
            long thisInfoStart = secondsToMicros(curItem.getMediaInfo().getStartTime());
            long thisInfoDuration = secondsToMicros(curItem.getMediaInfo().getDuration());
            long mediaDuration = reverseInfoBean.endTime - reverseInfoBean.startTime;
            long durationDiff = mediaDuration - thisInfoDuration; // 不足的时间（两个文件大小会有几毫秒误差）
            long fileStart = secondsToMicros(reverseInfo.getStartTime());
            long fileEnd = fileStart + secondsToMicros(reverseInfo.getDuration());
            long startShortBy = curItem.getStartTime() - thisInfoStart; // this-start离Mediainfo.start的时间间隔
            long endShortBy = curItem.getEndTime() - (thisInfoDuration + thisInfoStart); // this-end离Mediainfo.end的时间间隔
            endTime = reverseInfoBean.endTime - startShortBy; // 倒放之后this-start的结束时间
            startTime = reverseInfoBean.startTime - endShortBy; // 倒放之后this-end的开始时间
            // Both ends are clamped into the file and then fitted to the effect info's range by
            // adjustRange; when adjustRange returns null because the lengths differ by 200000 or
            // more, the clamped values stay.
            endTime = clamp(endTime, fileStart, fileEnd);
            startTime = clamp(startTime, fileStart, fileEnd);
            long[] times = adjustRange(properties, durationDiff, startTime, endTime);
            if (times != null) {
                endTime = times[1];
                startTime = times[0];
            }
            // Range and trim are taken as stored in the effect info rather than recomputed.
            endValue = properties.getEndOffset();
            startValue = properties.getStartOffset();
            trimEnd = properties.getTrimEnd();
            trimStart = properties.getTrimStart();
        } else if (reverseInfoBean != null && reverseInfo.getFilePath().equalsIgnoreCase(reverseInfoBean.reversePath)) { // 原剪辑的倒放
            // Trim bounds are mirrored around the recorded end, so a source point t maps to
            // recorded end + fileStart - t. With a record of 2 s to 8 s, fileStart 0 and a trim of
            // 3 s to 4 s, reversedStart is 8 - 4 = 4 s and reversedEnd is 4 + 1 = 5 s.
            long fileStart = secondsToMicros(reverseInfo.getStartTime());
            long fileDuration = secondsToMicros(reverseInfo.getDuration());
            long fileEnd = fileStart + fileDuration;
            long mediaDuration = reverseInfoBean.endTime - reverseInfoBean.startTime;
            long durationDiff = mediaDuration - fileDuration; // 不足的时间（两个文件大小会有几毫秒误差）
            // 记录到的是原剪辑的时间区间
            long shortStartBy = reverseInfoBean.startTime - curItem.getStartTime(); // this-start离MediaInfo.start时长
            long notEndBy = reverseInfoBean.endTime - curItem.getEndTime(); // this-end离MediaInfo.end时长
            long sourceTrimStart = clamp(curItem.getTrimStart(), reverseInfoBean.startTime, reverseInfoBean.endTime); // 保护数据不越界
            long sourceTrimEnd = clamp(curItem.getTrimEnd(), reverseInfoBean.startTime, reverseInfoBean.endTime); // 保护数据不越界
            long reversedStart = clamp(reverseInfoBean.endTime + fileStart - sourceTrimEnd, fileStart, fileEnd); // this-end 倒放之后对应位置
            long reversedEnd = clamp(reversedStart + (sourceTrimEnd - sourceTrimStart), fileStart, fileEnd); //this-start 倒放之后对应位置
            // 确保start-trim这一段正确性
            long[] trimPair = computeRange(reverseInfo, durationDiff, reversedStart, reversedEnd);
            startValue = trimPair[0];
            endValue = trimPair[1];
            // The clip's distance before the recorded end becomes its offset from the file start,
            // and its distance past the recorded start is taken off the file end; both ends are
            // kept inside the fitted trim pair.
            long[] timePair = computeRange(reverseInfo, durationDiff,
                    clamp(fileStart + notEndBy, startValue, endValue), clamp(fileEnd + shortStartBy, startValue, endValue));
            startTime = timePair[0];
            endTime = timePair[1];
            trimStart = startValue;
            trimEnd = endValue;
        } else {
            // A file that matches neither the effect info nor the recorded reverse path falls back
            // to the plain mirror mapping.
            applySimpleReverse(reverseInfo, mClip);
            return;
        }
        mClip.setRangeStart(startValue);
        mClip.setRangeEnd(endValue);
        mClip.setTrimStart(trimStart);
        mClip.setTrimEnd(trimEnd);
        mClip.setTimeRange(startTime, endTime);
    }

    private void setVideoInfo(ClipState videoFileInfo, EditableClip mClip) {
        mClip.setMediaSource(videoFileInfo);
    }

    /**
     * If min exceeds max, min is returned.
     */
    private long clamp(final long n, final long min, final long max) {
        return Math.max(min, Math.min(max, n));
    }

    /**
     * finished is set only after the callback returns, so a throw leaves the helper unfinished and
     * sends the error to onError, while any call after a success does nothing.
     */
    private void finishReverse(ClipState videoInfo, boolean reversed, boolean isNewInfo) {
        if (finished) {
            return;
        }
        try {
            if (videoInfo == null || reversed) {
                callback.onSkipped();
            } else {
                // A fresh export is recorded as a ranged record with the export clip's start and
                // end when isReversed is true, and as a whole-file mapping otherwise; a reused
                // file only gains a draft reference.
                if (isNewInfo) {
                    if (isReversed(clip)) {
                        ReverseInfoLoader.instance.addRangedInfo(clip.getEffectInfo().getMediaInfo().getFilePath(), videoInfo.getFilePath(),
                                clip.getStartTime(), clip.getEndTime());
                    } else {
                        ReverseInfoLoader.instance.addInfo(clip.getEffectInfo().getMediaInfo().getFilePath(), videoInfo.getFilePath());
                    }
                } else {
                    ReverseInfoLoader.instance.addReferDraft(clip);
                }
                final EditableClip mClip = createClipCopy(videoInfo);
                showReversedToast(mClip);
                callback.onClipReady(mClip);
            }
            finished = true;
        } catch (Throwable e) {
            e.printStackTrace();
            callback.onError(e);
        }
    }

    /**
     * Starts from sourceClip rather than the export clip, switches its media source to the
     * reversed file, then maps its ranges.
     */
    private EditableClip createClipCopy(ClipState videoInfo) {
        EditableClip mClip = new EditableClip(sourceClip);
        setVideoInfo(videoInfo, mClip);
        applyReverseEffect(videoInfo, mClip);
        return mClip;
    }

    /**
     * Resets orientation, transitions, scale, opacity, start offset, speed, mute and voice change
     * on a copy before export.
     */
    private EditableClip createReverseClip(EditableClip clip, boolean simple) {
        final EditableClip mClip = new EditableClip(clip);
        mClip.setOrientation(7);
        mClip.getTransitionInfo().resetAll();
        mClip.setScale(mClip.getDisplayRatio());
        mClip.setOpacity(1.01f);
        mClip.updateMatrix();
        mClip.setStartOffset(0);
        mClip.setSpeed(1.0f);
        mClip.setMuted(false);
        mClip.getVoiceChangeInfo().reset();
        // The copy is returned as is unless the clip is simple and canReversePart refuses a
        // partial range; in that case every range is set to the media's full span in microseconds,
        // so start 1.5 s with duration 4 s gives 1,500,000 to 5,500,000.
        if (!simple || canReversePart(clip.getMediaInfo())) {
            return mClip;
        }
        final long start = (long) (clip.getMediaInfo().getStartTime() * 1000 * 1000);
        final long end = (long) ((clip.getMediaInfo().getStartTime() + clip.getMediaInfo().getDuration()) * 1000 * 1000);
        // 从整个片段剪辑某一段后去做的倒放
        mClip.setRangeStart(start);
        mClip.setRangeEnd(end);
        mClip.setTrimStart(start);
        mClip.setTrimEnd(end);
        mClip.setTimeRange(start, end);
        return mClip;
    }

    /**
     * Releases the shared saver whether or not a save was suspended; the resend-cancel
     * notification goes out only when one was, and the suspended flag is left as is.
     */
    public static void cancelPrecode(Context context) {
        VideoSaverManager.getInstance().release();
        if (AppPreferences.isReverseSavingSuspended(context)) {
            ToastUtils2.showNotification(context, "clip_reversecoding_issue", "precode_resend_cancel");
        }
    }

    /**
     * Detaches this helper as callback and then unbinds; the saver itself is not released here.
     */
    private void stopSave() {
        saver.setCallback(null);
        saver.unbindService();
    }

    /**
     * Full teardown: the saver is released and unbound, and the output file recorded in saveInfo
     * is deleted.
     */
    private void releaseSave() {
        saver.release();
        stopSave();
        VideoProject.deleteOutput(saveInfo);
    }

    /**
     * @return true 有足够的空间
     */
    private boolean checkSpace(VideoClip curItem, long videoLength, boolean hasCallback) {
        // The estimate uses the length passed in, the clip's estimated bit rate divided by 1000,
        // and its duration; a negative remainder for the reverse directory is taken as not enough
        // space.
        long estimatedVideoSpace = EstimatedStorageSpace.estimateSpaceMb((int) videoLength,
                EstimatedBitRateHelper.estimateBitRate(Collections.singletonList(curItem), null) / 1000, curItem.getDuration());
        final String rootDir = AppUtils.getReverseDir(context);
        long remain = StorageUtils.getRemainingSpace(rootDir, estimatedVideoSpace);
        if (remain < 0) {
            // cancel passes false so that a background suspension does not raise onNoSpace; the
            // notification is sent either way.
            if (hasCallback) {
                callback.onNoSpace(remain);
            }
            Logger.debug(TAG, "NoEnoughSpace/NeededSpace=" + estimatedVideoSpace + "M, AvailableSpace=" +
                    StorageUtils.getAvailableSpace(rootDir) / 1024 / 1024 + "M");
            ToastUtils2.showNotification(context, "clip_reversecoding_issue", "no_space_available");
            return false;
        }
        return true;
    }

    /**
     * Truncates toward zero: 1.5 s gives 1,500,000 and 0.0000004 s gives 0.
     */
    private long secondsToMicros(final double seconds) {
        return (long) (seconds * 1000.0d * 1000.0d);
    }

    /**
     * Fits [top, left] to the range of the properties when their lengths differ by at most durationDiff.
     *
     * @return result[0] is start, result[1] is end, or null when the lengths differ too much
     */
    private long[] adjustRange(ClipProperties properties, long durationDiff, long top, long left) {
        // Unlike computeRange, the bounds are the effect info's getStartTime and getDurationValue,
        // with the latter used directly as the end. With bounds 0 to 5,000,000, top 0, left
        // 4,990,000 and durationDiff 20,000, the length gap is 10,000, top matches the start and
        // the gap is within durationDiff, so the full 0 to 5,000,000 is returned.
        long start = properties.getStartTime();
        long end = properties.getDurationValue();
        long range = end - start - (left - top);
        if (Math.abs(range) >= 200000) {
            return null;
        }
        boolean withinDiff = Math.abs(range) <= Math.abs(durationDiff);
        if (properties.getStartTime() == top) {
            if (withinDiff) {
                end = properties.getDurationValue();
                start = top;
            } else {
                start = top;
                end = left;
            }
        } else if (properties.getDurationValue() == left) {
            if (withinDiff) {
                start = properties.getStartTime();
            } else {
                start = top;
            }
            end = left;
        } else {
            // When neither end matches, the range keeps its length and slides so that its nearer
            // end meets its bound, provided that end's offset, compared signed, is at most
            // durationDiff; otherwise [top, left] is kept.
            long startOffsetBy = top - start;
            long endOffsetBy = end - left;
            if (Math.abs(startOffsetBy) < Math.abs(endOffsetBy)) {
                if (startOffsetBy <= durationDiff) {
                    end = left - startOffsetBy;
                } else {
                    start = top;
                    end = left;
                }
            } else if (endOffsetBy <= durationDiff) {
                start = top + endOffsetBy;
            } else {
                start = top;
                end = left;
            }
        }
        return new long[]{start, end};
    }

    /**
     * Fits [top, left] to the bounds of the video file, tolerating a mismatch of durationDiff.
     *
     * @return result[0] is start, result[1] is end
     */
    private long[] computeRange(ClipState videoInfo, long durationDiff, long top, long left) {
        // Bounds are the file's start and start plus duration in microseconds. A range that starts
        // on the file start is stretched to the file end when its length is within durationDiff of
        // the file's, and one that ends on the file end is stretched back to the file start under
        // the same test; otherwise [top, left] is returned.
        long start = secondsToMicros(videoInfo.getStartTime());
        long duration = secondsToMicros(videoInfo.getDuration());
        long end = start + duration;
        boolean withinDiff = Math.abs(duration - (left - top)) <= Math.abs(durationDiff);
        if (start == top) {
            if (withinDiff) {
                start = top;
            } else {
                start = top;
                end = left;
            }
        } else if (end == left) {
            if (!withinDiff) {
                start = top;
            }
            end = left;
        } else {
            // With a 10 s file and durationDiff 50,000, top 20,000 and left 9,990,000 give offsets
            // 20,000 and 10,000; the end is nearer and within durationDiff, so start becomes
            // 30,000 and end 10,000,000, keeping the length of 9,970,000.
            final long startOffsetBy = top - start;
            final long endOffsetBy = end - left;
            if (Math.abs(startOffsetBy) < Math.abs(endOffsetBy)) {
                if (startOffsetBy <= durationDiff) {
                    end = left - startOffsetBy;
                } else {
                    start = top;
                    end = left;
                }
            } else if (endOffsetBy <= durationDiff) {
                start = top + endOffsetBy;
            } else {
                start = top;
                end = left;
            }
        }
        return new long[]{start, end};
    }

    /**
     * Reads the live timeline, so clipIndex must still point at the clip being reversed; a null
     * result leaves mClip's ranges as copied.
     */
    private EditableClip getCurrentItem() {
        return MediaClipManager.getInstance(context).getClipAt(clipIndex);
    }

    /**
     * Runs only for projects with checkTimeout. Every second on the watchdog's thread the task
     * stops itself once the saved mode is no longer -100, and otherwise passes the last progress
     * and the output name plus .h264 to isStalled; each stalled tick sends the timeout report and
     * notification again.
     */
    private void startProgressTimer() {
        final VideoProject info = this.saveInfo;
        if (info == null || !info.checkTimeout) {
            return;
        }
        final long intervalMs = TimeUnit.SECONDS.toMillis(1);
        timer = new StallWatchdog();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final StallWatchdog timer = ReverseHelper.this.timer;
                // stopTimer may have cleared the field while this task was already queued.
                if (timer == null) {
                    return;
                }
                if (saver.getSavedMode() != -100) {
                    stopTimer();
                    return;
                }
                if (timer.isStalled(progress, saveInfo.name + ".h264")) {
                    final Context context = ReverseHelper.this.context;
                    ErrorReporter.reportProgressTimeout();
                    ToastUtils2.showNotification(context, "clip_reversecoding_issue", "precode_timeout");
                }
            }
        }, intervalMs, intervalMs);
    }

    @SuppressLint("CheckResult")
    private void extractInfoAsync(final String path, final boolean result) {
        Observable.fromCallable(() -> getVideoInfo(path))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get())
                .subscribe(
                        (fileInfo) -> onVideoInfoLoaded(path, result, fileInfo),
                        (e) -> onVideoInfoError(path, e)
                );
    }

    /**
     * The lookup uses the export clip held by this helper; with no record the result is true, and
     * otherwise it is the record's overThreshold flag.
     */
    public boolean isReversed(VideoClip clip) {
        final ReverseInfoLoader.ReverseInfo reverseInfo = ReverseInfoLoader.instance.findInfo(this.clip);
        if (reverseInfo == null) {
            return true;
        } else {
            return reverseInfo.overThreshold;
        }
    }

    private void onExtractError(String path, Throwable e) {
        Logger.errorWithThrowable(TAG, "reverse exception, path=" + path, e);
        onReverseFailed(e);
        final Context context = this.context;
        ToastUtils2.showNotification(context, "clip_reversecoding_extract_info", "reverse_extract_info_exception");
    }

    /**
     * Pairs with saveState so that a recreated screen does not send the result notification again.
     */
    public void restoreState(Bundle savedInstanceState) {
        mIsSendResultEvent = savedInstanceState.getBoolean("mIsSendResultEvent", false);
    }

    public void saveState(Bundle outState) {
        outState.putBoolean("mIsSendResultEvent", mIsSendResultEvent);
    }

    /**
     * Restarts from a clean state: progress is zeroed and reported, the saver released and the
     * watchdog stopped before a new export begins, and reportRetry then clears the once-only
     * result flag.
     */
    public void retry() {
        progress = 0;
        saver.release();
        callback.onProgress(0.0f);
        stopTimer();
        startReverse();
        Logger.debug(TAG, "reverse retry");
        reportRetry();
    }

    @Override
    public void onDisconnected() {
        Logger.debug(TAG, "service disconnected");
    }

    @Override
    public void onSaveFinished(int result) {
        // The output is deleted before a non-positive result is handled. On success the path is
        // read afterwards by extractInfoAsync.
        if (result <= 0) {
            VideoProject.deleteOutput(saveInfo);
        }
        stopTimer();
        if (result < 0) {
            reportFailed();
            onReverseFailed(new ReverseFailedException("reverse failed, save video failed, result=" + result));
        } else if (result == 0) {
            Logger.debug(TAG, "reverse error status, It may be the last cancellation status");
        } else {
            reportSuccess();
            // On success the exported file's info is read off the main thread and handled as new
            // info.
            extractInfoAsync(saveInfo.path, true);
            Logger.debug(TAG, "onSaveFinished result=" + result);
        }
    }

    @Override
    public void onProgress(int savedMode, int totalMillis) {
        // Negative values are clamped to 0, and the callback receives a hundredth, so 4,250 gives
        // 42.5.
        progress = Math.max(0, totalMillis);
        callback.onProgress(progress / 100.0f);
        if (resumed && savedMode == 3) {
            onSaveFinished(1);
        }
    }

    @Override
    public void onConnected(int firstStatus) {
        Logger.debug(TAG, "service connected status=" + firstStatus);
        // Replays the last known progress when the service connects.
        callback.onProgress(progress / 100.0f);
    }

    /**
     * Does nothing after a result or after a button cancel. Without the button the save is only
     * detached: if a project exists and space allows, the suspended flag is set so that the next
     * constructor or checkResumeSaves resumes it, and cancelled stays false, so this path can run
     * again.
     */
    public void cancel(boolean byButton) {
        if (cancelled) {
            return;
        } // cancel once
        if (finished) {
            return;
        }
        if (!byButton) {
            final VideoProject info = this.saveInfo;
            if (info != null && checkSpace(clip, info.duration / 1000, false)) {
                AppPreferences.setReverseSavingSuspended(context, true);
            }
            stopSave();
        } else {
            cancelled = true;
            releaseSave();
            reportCancel(byButton);
            stopTimer();
            finishReverse(null, true, false);
        }
    }

    /**
     * Repeated calls do nothing once the timer has been cleared.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Receives progress and the outcome: onClipReady with the reversed clip, onSkipped after a
     * button cancel, onNoSpace with the negative remainder, or onError.
     */
    public interface ReverseCallback {
        void onServiceDisconnected();

        void onProgress(float v);

        void onClipReady(EditableClip mClip);

        void onSkipped();

        void onNoSpace(long remain);

        void onError(Throwable e);
    }
}

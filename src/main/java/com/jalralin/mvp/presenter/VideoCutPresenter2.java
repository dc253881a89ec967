/*
 * Hosts the trim, cut and split screen for one clip and hands each user action to whichever
 * delegate matches the current operation type. On first entry processCreate snapshots the clip,
 * the overlap info of this clip and the one before it, and the sub-clip info; the delegate later
 * reads those snapshots back through the VideoEditHost getters. Drag, seek and confirm or cancel
 * calls from the view go straight to the delegate, and only while both the delegate and the clip
 * exist. onSaveInstanceState and onRestoreInstanceState carry the snapshots across recreation as
 * Gson JSON strings.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.history.ResourceIds;
import app.mvp.view2.OpacityView;
import app.util.Logger;
import app.util3.ToastHelper;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.SmoothVideoInfo;
import com.jalralin.instashot.videoengine.TimeInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoCutPresenter2 extends SingleClipEditPresenter<OpacityView> implements VideoEditHost {

    private final String TAG = "VideoCutPresenter";
    private boolean dragging = false;
    /**
     * Play time from before this screen opened; -1 means it is unknown, both on a fresh start and
     * when the saved-state key is absent.
     */
    private long oldRelativeUs = -1;

    private EditableClip mediaClip;
    private EditableClip originalClip;
    private VideoClip clipInfo;
    private TimeInfo curTransitionInfo;
    private TimeInfo preTransitionInfo;
    private SmoothVideoInfo smoothVideoInfo;

    private boolean isPlayingState;
    private int operationType = 0;
    private float indicatorProgress = -1f;

    private VideoTrimDelegate2 operationHandler;

    /**
     * The loader instance returned by getInstance is not kept here; the speed presenter fetches it
     * again on its own.
     */
    public VideoCutPresenter2(OpacityView opacityView) {
        super(opacityView);
        SmoothVideoInfoLoader.getInstance(this.context);
    }

    // 创建对应模式的裁剪处理器
    private VideoTrimDelegate2 createOperationHandler(int type, boolean isEnter) {
        // Type 0 gives trim, 1 gives cut and 2 gives split; any other value, such as the -1
        // default read back from saved state, yields null, so every caller checks for null before
        // using the handler. isEnter is true only on the first creation in processCreate and false
        // when the user switches tools.
        switch (type) {
            case 0: // 修剪
                return new VideoTrimDelegate(this.context, this, isEnter);
            case 1: // 裁剪
                return new VideoCutDelegate(this.context, this, isEnter);
            case 2: // 分割
                return new VideoSplitDelegate(this.context, this, isEnter);
            default:
                return null;
        }
    }

    // 判断片段时长是否超过限制（用于控制工具栏按钮状态）
    private boolean isDurationOverLimit() {
        // Compares the clip's output length with 200000; tool 1 is enabled only when the length is
        // strictly greater.
        return this.mediaClip.getOutputLength() > 200000.0F;
    }

    private boolean isDurationOverLimitLong() {
        // Uses the timeline duration instead of the output length; updateOperationState uses this
        // check for tool 2.
        return this.mediaClip.getTimelineDuration() > 200000L;
    }

    // 根据错误码获取错误提示文字
    private String getErrorMessage(int resultCode) {
        // Codes 6404 and 6406 get their own messages; every other nonzero code falls back to the
        // video-not-found text.
        switch (resultCode) {
            case 6404:
                return this.context.getString(R.string.original_music_not_found);
            case 6406:
                return this.context.getString(R.string.original_image_not_found);
            default:
                return this.context.getString(R.string.original_video_not_found);
        }
    }

    // 获取当前操作名称，用于日志记录
    private String getOperationName() {
        // Reads the type from the view rather than from the operationType field, so the logged
        // name follows what the view currently shows.
        return this.view.getOperationType() == 0 ? "Trim" : this.view.getOperationType() == 1 ? "Cut" : "Split";
    }

    // 从启动参数中读取上次保存的播放位置
    private long getSavedPosition(Bundle bundle) {
        // Returns -1 both when the bundle is null and when the key is absent.
        return bundle != null ? bundle.getLong("Key.Player.Current.Position", -1) : -1;
    }

    // 读取当前片段及前一片段的过渡信息，以及当前片段的平滑信息
    private void loadEditInfo() {
        int clipIndex = getEditedClipIndex();
        // For the first clip the previous index is -1, and preTransitionInfo is stored as null
        // when no clip comes back.
        VideoClip prevClip = this.clipManager2.getClipAt(clipIndex - 1);
        // These copy() results are kept apart from the live clip, so later edits by the delegate
        // can be compared against the values from before editing.
        this.curTransitionInfo = this.mediaClip.getOverlapInfo().copy();
        this.preTransitionInfo = prevClip != null ? prevClip.getOverlapInfo().copy() : null;
        this.smoothVideoInfo = this.mediaClip.getSubClipInfo().copy();
    }

    // 根据当前时长刷新工具栏按钮的可用状态
    private void updateOperationState() {
        this.view.setToolEnabled(1, isDurationOverLimit());
        this.view.setToolEnabled(2, isDurationOverLimitLong());
    }

    // 原有平滑信息而当前片段已无平滑信息时，显示“已取消平滑”的提示
    private void showSmoothCancelledToast() {
        // The toast shows only when the snapshot taken on entry was valid and the clip's current
        // sub-clip info is no longer valid; a null snapshot, for example after a failed restore,
        // shows nothing.
        if (this.smoothVideoInfo == null || !this.smoothVideoInfo.isValid() ||
                this.mediaClip.getSubClipInfo().isValid()) {
            return;
        }
        String text = this.context.getString(R.string.smooth_cancelled);
        ToastHelper.showTextLong(this.context, text);
    }

    // 从 JSON 字符串解析出 VideoClip 对象
    private VideoClip parseClipInfo(String str) {
        try {
            // An empty or null string gives null, and a Gson parse failure is printed and also
            // gives null.
            return !TextUtils.isEmpty(str) ? new Gson().fromJson(str, VideoClip.class) : null;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    // 从 JSON 字符串解析出平滑（SmoothVideo）信息对象
    private SmoothVideoInfo parseSmoothVideoInfo(String str) {
        try {
            // Unlike the other two parsers, this one never returns null: empty input or a parse
            // failure gives a new default SmoothVideoInfo.
            return !TextUtils.isEmpty(str) ? new Gson().fromJson(str, SmoothVideoInfo.class) : new SmoothVideoInfo();
        } catch (Throwable th) {
            th.printStackTrace();
            return new SmoothVideoInfo();
        }
    }

    // 从 JSON 字符串解析出时间信息（TimeInfo）对象
    private TimeInfo parseTransitionInfo(String str) {
        try {
            return !TextUtils.isEmpty(str) ? new Gson().fromJson(str, TimeInfo.class) : null;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    @Override
    public void seekTo(long time, boolean isPlaying, boolean seekOnly) {
        // Always seeks with track index -1; the isPlaying argument is ignored.
        this.player.seekTo(-1, time, seekOnly);
    }

    @Override
    public boolean canApply() {
        super.canApply();
        // Playback is paused before the input files are checked, so the player is already stopped
        // when the hint or the error dialog appears.
        pausePlayer();
        int resultCode = checkInputFiles();
        if (resultCode != 0) {
            // Code 6405 shows a hint instead of the blocking error dialog; every nonzero code
            // returns false before anything is committed.
            if (resultCode == 6405) {
                this.view.showHint(resultCode, getOpenFailedHint(resultCode));
            } else {
                this.view.showErrorDialog(4114, resultCode, getErrorMessage(resultCode));
            }
            return false;
        } else {
            if (this.operationHandler != null && this.mediaClip != null) {
                // The delegate commits its edit first, so the toast check that follows sees the
                // clip's final sub-clip state.
                this.operationHandler.confirmCut();
                showSmoothCancelledToast();
            }
            promptIfChanged(false);
            Logger.error(TAG, "apply, " + getOperationName());
            return true;
        }
    }

    public void seekIndicator(float progress, boolean tracking) {
        if (this.operationHandler != null && this.mediaClip != null) {
            this.operationHandler.setTrimProgress(progress, tracking);
        }
    }

    @Override
    public VideoPlayer getPlayer() {
        return this.player;
    }

    @Override
    public boolean canReset() {
        if (this.operationHandler != null && this.mediaClip != null) {
            // The delegate rolls back first; change detection through promptIfChanged runs only
            // for the trim delegate. The method always returns true.
            this.operationHandler.cancelOperation();
            showSmoothCancelledToast();
        }
        if (this.operationHandler instanceof VideoTrimDelegate) {
            promptIfChanged(false);
        }
        Logger.error(TAG, "cancel");
        return true;
    }

    // 切换裁剪工具类型（修剪/裁剪/分割）
    public void setOperationType(int type) {
        // Re-selecting the current type does nothing. A new type replaces the old handler without
        // telling it, and the new one is started with isEnter false.
        if (this.operationType != type && this.mediaClip != null) {
            this.operationType = type;
            this.operationHandler = createOperationHandler(type, false);
            if (this.operationHandler != null) {
                this.operationHandler.start();
            }
        }
    }

    @Override
    public TimeInfo getPreTransitionInfo() {
        return this.preTransitionInfo;
    }

    public void restoreClipOnCancel() {
        if (this.operationHandler != null && this.mediaClip != null) {
            this.operationHandler.restoreClipOnCancel();
        }
    }

    @Override
    public TimeInfo getCurTransitionInfo() {
        return this.curTransitionInfo;
    }

    @Override
    public EditableClip getOriginalClip() {
        return this.originalClip;
    }

    // 返回当前 View（OpacityView）
    @Override
    public OpacityView getView() {
        return this.view;
    }

    // 获取当前的操作处理器（可能为 VideoTrimDelegate / VideoCutDelegate / VideoSplitDelegate）
    public VideoTrimDelegate2 getCurrentHandler() {
        return this.operationHandler;
    }

    @Override
    public SmoothVideoInfo getSmoothVideoInfo() {
        return this.smoothVideoInfo;
    }

    @Override
    public EditableClip getMediaClip() {
        return this.mediaClip;
    }

    public void startPlayback() {
        if (this.operationHandler != null && this.mediaClip != null) {
            // Restores the clip's original range. Only the trim delegate needs the player
            // refreshed afterwards, and the tool buttons are recomputed because the clip length
            // may have changed.
            this.operationHandler.restoreOriginalRange();
            if (this.operationHandler instanceof VideoTrimDelegate) {
                refreshPlayer();
            }
            updateOperationState();
        }
    }

    public void setTrimProgress(float progress) {
        if (this.operationHandler != null && this.mediaClip != null) {
            this.operationHandler.seekByProgress(progress);
        }
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        if (this.player != null) {
            // Locking playback and seeking keeps the shared player still after this screen closes;
            // processCreate unlocks both when the screen is entered.
            this.player.setPlaybackLocked(true);
            this.player.setSeekLocked(true);
        }
    }

    @Override
    protected int getResultCode() {
        // The split delegate reports the split title, and every other mode, including no handler,
        // reports the trim title.
        return this.operationHandler instanceof VideoSplitDelegate ? ResourceIds.SPLIT_TITLE_RES :
                ResourceIds.TRIM_TITLE_RES;
    }

    @Override
    public String getPresenterTag() {
        return TAG;
    }

    @Override
    public boolean canSwitchClip() {
        // Returns the drag flag, so switching is allowed only between a begin and a finish call on
        // a trim handle.
        return this.dragging;
    }

    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle bundle2) {
        super.processCreate(intent, savedInstanceState, bundle2);
        this.mediaClip = getClip();
        if (this.mediaClip == null) {
            Logger.error(TAG, "processInitVideoTrim failed: mediaClip == null");
            return;
        }
        // A null bundle2 means a fresh entry, so the snapshots are taken here; otherwise the
        // values restored by onRestoreInstanceState are kept.
        if (bundle2 == null) {
            // 首次进入：拷贝一份基础 VideoClip
            this.clipInfo = this.mediaClip.toBaseClip();
            loadEditInfo();

            long savedTime = getSavedPosition(savedInstanceState);
            // The saved position (-1 when absent) is converted to a position inside the edited
            // clip, then to the clip's play time, and kept in oldRelativeUs for the delegates.
            long localTime = toClipLocalPosition(getEditedClipIndex(), savedTime);
            // 记录进入前的相对播放时间
            this.oldRelativeUs = this.mediaClip.toPlayTime(localTime);
        }
        updateOperationState();
        this.view.setClip(this.mediaClip);
        // Uses the field, which after a restore holds the saved type, or -1 when the key was
        // missing.
        this.view.setTrimMode(this.operationType);
        this.view.setTrimType(this.operationType);
        // 解锁播放/跳转能力
        this.player.setPlaybackLocked(false);
        this.player.setSeekLocked(false);
        this.operationHandler = createOperationHandler(this.operationType, true);
        if (this.operationHandler != null) {
            if (bundle2 != null) {
                // The delegate reloads its saved state before start(), so it begins from the
                // restored values rather than from defaults.
                this.operationHandler.restoreState(bundle2);
            }
            this.operationHandler.start();
        }
    }

    @Override
    protected boolean isSameClip(VideoClip oldClip, VideoClip newClip) {
        boolean result = false;
        if (oldClip != null && newClip != null) {
            // Cut and split delegates always count as a change. For trim, the clips are the same
            // only when start time, end time and range start all match exactly, and a null on
            // either side also counts as a change.
            if (this.operationHandler instanceof VideoSplitDelegate ||
                    operationHandler instanceof VideoCutDelegate ||
                    oldClip.getStartTime() != newClip.getStartTime() ||
                    oldClip.getEndTime() != newClip.getEndTime() ||
                    oldClip.getRangeStart() != newClip.getRangeStart()) {
                return false;
            }
            result = true;
        }
        return result;
    }

    public void beginTrimStart() {
        this.dragging = true;
        if (this.operationHandler != null && this.mediaClip != null) {
            this.operationHandler.beginTrimStart();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        if (this.operationHandler != null) {
            this.operationHandler.restoreState(savedState);
        }

        // Missing keys give null strings, which the parsers turn into null, except the smooth
        // info, which becomes a default object.
        this.curTransitionInfo = parseTransitionInfo(savedState.getString("mCurOldTransitionInfo"));
        this.preTransitionInfo = parseTransitionInfo(savedState.getString("mPreOldTransitionInfo"));
        this.smoothVideoInfo = parseSmoothVideoInfo(savedState.getString("mCurOldSmoothVideoInfo"));
        this.clipInfo = parseClipInfo(savedState.getString("mStoreClipInfo"));

        this.indicatorProgress = savedState.getFloat("mStoreIndicatorProgress", -1.0f);
        // Defaults to -1 when missing, and createOperationHandler maps -1 to no handler.
        this.operationType = savedState.getInt("mStoreOperationType", -1);
        this.oldRelativeUs = savedState.getLong("mOldRelativeUs", -1);
    }

    public void beginTrimEnd() {
        this.dragging = true;
        if (this.operationHandler != null && this.mediaClip != null) {
            this.operationHandler.beginTrimEnd();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.operationHandler != null) {
            this.operationHandler.saveState(bundle);
        }
        // The four JSON strings are written only when a base clip snapshot exists, so a restore
        // without them leaves clipInfo and the two transition infos null.
        if (this.clipInfo != null) {
            try {
                bundle.putString("mStoreClipInfo", new Gson().toJson(this.clipInfo));
                bundle.putString("mCurOldTransitionInfo", new Gson().toJson(this.curTransitionInfo));
                bundle.putString("mPreOldTransitionInfo", new Gson().toJson(this.preTransitionInfo));
                bundle.putString("mCurOldSmoothVideoInfo", new Gson().toJson(this.smoothVideoInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bundle.putFloat("mStoreIndicatorProgress", this.indicatorProgress);
        // Saves the view's current type rather than the field, so a tool switched in the view is
        // the one restored.
        bundle.putInt("mStoreOperationType", this.view.getOperationType());
        bundle.putLong("mOldRelativeUs", this.oldRelativeUs);
    }

    public void finishTrimStart(boolean immediate) {
        // Clearing the flag at the end of a drag turns off canSwitchClip and isDragging again.
        this.dragging = false;
        if (this.operationHandler != null && this.mediaClip != null) {
            this.operationHandler.cancelTrim(immediate);
        }
    }

    public void finishTrimEnd() {
        this.dragging = false;
        if (this.operationHandler != null && this.mediaClip != null) {
            this.operationHandler.restoreSeekPosition();
        }
    }

    public void resetOperation() {
        if (this.operationHandler != null && this.mediaClip != null) {
            // The counterpart of startPlayback: it applies the chosen trim range instead of
            // restoring the original one, with the same refresh and button update afterwards.
            this.operationHandler.applyTrimRange();
            if (this.operationHandler instanceof VideoTrimDelegate) {
                refreshPlayer();
            }
            updateOperationState();
        }
    }

    @Override
    public void resetPlayer() {
        if (this.operationHandler != null && this.mediaClip != null) {
            this.operationHandler.resetState();
        }
    }

    // 返回是否处于拖动状态
    @Override
    public boolean isDragging() {
        return this.dragging;
    }

    @Override
    public void onRangeChanged(int playerState, int start, int end, int duration) {
        super.onRangeChanged(playerState, start, end, duration);
        // State 3 sets the isPlayingState flag, and onPositionChanged forwards position updates to
        // the delegate only while that flag is set.
        isPlayingState = playerState == 3;
        if (this.operationHandler != null) {
            this.operationHandler.onRangeChanged(getMediaClip(), playerState, start, end, duration);
        }
    }

    @Override
    public void setOriginalClip(EditableClip editableClip) {
        this.originalClip = editableClip;
    }

    @Override
    public void setIndicatorProgress(float value) {
        this.indicatorProgress = value;
    }

    @Override
    public void selectTrack(int index) {
        // Seeks to position 0 of the chosen track and tells the view the same track and position,
        // so the two stay in step.
        this.player.seekTo(index, 0L, true);
        this.view.updateSelectedTrack(index, 0L);
    }

    @Override
    public void togglePlay() {
        if (this.operationHandler != null && this.mediaClip != null) {
            this.operationHandler.togglePlay();
        }
    }

    @Override
    public void seekToPosition(int trackIndex, long position, boolean isPlaying, boolean seekOnly) {
        this.player.seekTo(trackIndex, position, seekOnly);
    }

    @Override
    public VideoClip getClipInfo() {
        return this.clipInfo;
    }

    @Override
    public float getIndicatorProgress() {
        return this.indicatorProgress;
    }

    @Override
    public long getOldRelativeUs() {
        return this.oldRelativeUs;
    }

    @Override
    public void setClipInfo(VideoClip videoClip) {
        this.clipInfo = videoClip;
    }

    @Override
    public void onPositionChanged(long position) {
        super.onPositionChanged(position);
        if (this.isPlayingState && this.operationHandler != null && this.mediaClip != null) {
            this.operationHandler.onClipUpdated(getMediaClip(), position);
        }
    }
}

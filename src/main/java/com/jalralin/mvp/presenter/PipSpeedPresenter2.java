/*
 * Drives the speed panel for a picture-in-picture item, previewing it within its own time range
 * and applying the speed on confirm. The constructor registers a player state listener and an item
 * listener, and processDestroy removes both. processCreate keeps a copy of the item as the
 * baseline on a fresh start, limits playback to the item's range and shows whether it uses curve
 * speed. Until canApply sets isPlaybackLocked, item additions and onPipChanged reload the preview.
 * canApply then applies constant or curve speed, may swap in or request a smooth video, and
 * records history; supportsRestore depends on that lock.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.analytics2.ToastUtils2;
import app.history.ResourceIds;
import app.mvp.view2.ColorPickerView3;
import app.settings.AppPreferences;
import app.util.BundleBuilder;
import app.util.Logger;
import app.util.Segment;

import com.jalralin.graphicproc.utils.EmptyItemListener;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.entity.SaveVideoData;
import com.jalralin.instashot.entity.SaveVideoFactory;
import com.jalralin.instashot.videoengine.ClipComparisonUtils;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.SmoothVideoHelper;
import com.jalralin.instashot.videoengine.SmoothVideoInfo;

import app.playback.StateListener;

public class PipSpeedPresenter2 extends PipBaseVideoPresenter<ColorPickerView3> {
    private boolean isPlaybackLocked = false;
    private PipItem clonedClip;

    /**
     * Reloads the preview whenever an item is added, unless apply has already locked playback.
     */
    private final EmptyItemListener clipChangeListener = new EmptyItemListener() {
        @Override
        public void onItemAdded(TimelineItem timelineItem) {
            super.onItemAdded(timelineItem);
            if (!isPlaybackLocked) {
                refreshPlayback(true);
            }
        }
    };

    private StateListener playbackListener = new StateListener() {
        @Override public boolean canPlay() { return StateListener.super.canPlay(); }
        // Forwards each player state code straight to the view's alpha.
        @Override public void onPlayerState(int i) {
            view.setAlpha(i);
        }
    };

    public PipSpeedPresenter2(ColorPickerView3 colorPickerView3) {
        super(colorPickerView3);
        SmoothVideoInfoLoader.getInstance(this.context);
        this.player.addStateListener(this.playbackListener);
        this.itemManager.addListener(this.clipChangeListener);
    }

    // Buckets a speed value into a range label for the analytics event.
    private String formatSpeedRange(float speed) {
        // Worked examples: 1.0005 gives "1.0", 1.5 gives "(1.0, 2.0)", 0.5 gives "[0.2, 1.0)", 3
        // gives "(2.0, 4.0]", and 0.1 or 150 fall through to "(24.0, 100.0]".
        if (Math.abs(speed - 1.0f) <= 0.001f) {
            return String.format("%s", 1.0f);
        } else if (speed > 1.0f && speed <= 2.0f) {
            return String.format("(%s, %s)", "1.0", "2.0");
        } else if (speed >= 0.2f && speed < 1.0f) {
            return String.format("[%s, %s)", "0.2", "1.0");
        } else {
            Segment segment;
            if (speed > 2.0f && speed <= 4.0f) {
                segment = new Segment<>(2.0f, 4.0f);
            } else if (speed > 4.0f && speed <= 12.0f) {
                segment = new Segment<>(4.0f, 12.0f);
            } else if (speed > 12.0f && speed <= 24.0f) {
                segment = new Segment<>(12.0f, 24.0f);
            } else {
                segment = new Segment<>(24.0f, 100.0f);
            }
            return String.format("(%s, %s]", segment.getStart(), segment.getEnd());
        }
    }

    private boolean togglePlayback() {
        // State 3 leads to a pause and any other state to a start; the method always returns true,
        // so the caller always refreshes the play button.
        if (this.player.getState() == 3) {
            this.player.pause();
        } else {
            this.player.start();
        }
        return true;
    }

    private long getSafePlaybackPosition() {
        long currentPosition = this.player.getCurrentPosition();
        // Clamps to the item's range, keeping one unit before the end, e.g. start 1000 and end
        // 5000: 7000 becomes 4999 and 200 becomes 1000.
        return Math.max(this.editingClip.getStartTime(), Math.min(currentPosition, this.editingClip.getEndTime() - 1));
    }

    private void pausePlaybackAndReset() {
        this.player.pause();
        this.timeline.setTimelineLocked(true);
        // Lifts the per-item range set by resetPlaybackRange and refreshPlayback, so playback is
        // no longer limited to the item.
        this.player.setRange(0L, Long.MAX_VALUE);
    }

    private void seekInClip(long position) {
        long clampedPosition = Math.max(this.editingClip.getStartTime(), Math.min(position, this.editingClip.getEndTime() - 1));
        SeekInfo seekInfo = buildSeekInfo(clampedPosition);
        // Seeks and updates the view only when buildSeekInfo finds an index; the message is logged
        // at error level.
        if (seekInfo.index != -1) {
            Logger.error("PipSpeedPresenter", "seekInfo=" + seekInfo + ", getCutDuration = " + this.editingClip.getDuration() + ", getTotalDurationUs = " + this.clipManager2.getTotalDuration());
            this.player.seekTo(seekInfo.index, seekInfo.time, true);
            this.view.setSeekInfo(seekInfo.index, seekInfo.time);
        }
    }

    private void applyClipSpeedState(PipItem pipClip) {
        int curveFlag = pipClip.isCurveSpeed() ? 1 : 0;
        updateAudioState();
        // The view receives 1 for curve speed and 0 for constant speed.
        this.view.setColor(curveFlag);
    }

    private void cloneClipIfNeeded(Bundle bundle) {
        // A null bundle means a fresh start; after recreation the clone comes from
        // onRestoreInstanceState instead. The smooth-video preference starts from whether the clip
        // already has valid sub-clip info.
        if (bundle == null && this.editingClip != null) {
            this.clonedClip = new PipItem(this.context, this.editingClip);
            AppPreferences.setSelectedSmoothVideo(this.context, this.editingClip.getClip().getSubClipInfo().isValid());
        }
    }

    private void resetPlaybackRange() {
        this.player.pause();
        // The end is capped at the total duration, so the range never runs past the timeline.
        this.player.setRange(this.editingClip.getStartTime(), Math.min(this.clipManager2.getTotalDuration(), this.editingClip.getEndTime()));
        this.timeline.resetTimeline();
    }

    private void saveVideoWithSpeed(PipItem pipClip, long position) {
        SeekInfo seekInfo = buildSeekInfo(Math.max(this.editingClip.getStartTime(), Math.min(position, this.editingClip.getEndTime() - 1)));
        int speedMode = this.itemManager.getSpeedMode(pipClip);
        // The save task gets the speed mode and the seek target, clamped the same way as in
        // seekInClip.
        SaveVideoData saveData = SaveVideoFactory.createPipSmoothTask(this.context, pipClip, speedMode, seekInfo.index, seekInfo.time);
        Bundle bundle = BundleBuilder.create().putString("Key.Temp.Save.Video.Data", saveData.toJson(this.context)).build();
        AppPreferences.clearFlag(this.context, "New_Feature_117");
        // The task data is stored both in preferences and, as JSON, in the bundle handed to the
        // view.
        AppPreferences.setTempSaveVideoData(this.context, saveData);
        this.view.restoreState(bundle);
    }

    private void refreshPlayback(boolean reset) {
        if (this.editingClip != null) {
            // Pauses only when the player reports it is not ready.
            if (!this.player.isReady()) {
                this.player.pause();
            }
            long safePlaybackPosition = getSafePlaybackPosition();
            this.player.setRange(this.editingClip.getStartTime(), Math.min(this.clipManager2.getTotalDuration(), this.editingClip.getEndTime()));
            this.player.setClip(this.editingClip);
            // With reset and player state 4, playback restarts from 0 rather than from the clamped
            // current position.
            if (reset && this.player.getState() == 4) {
                safePlaybackPosition = 0;
            }
            this.player.seekTo(-1, safePlaybackPosition, true);
        }
    }

    private void updateAudioState() {
        PipItem editingClip = getEditingClip();
        if (editingClip != null) {
            this.view.setVisible(editingClip.getClip().isSlowMotion());
        }
    }

    private void applySpeedChange(long position) {
        PipItem editingClip = getEditingClip();
        boolean useSmoothVideo = false;
        SmoothVideoInfo smoothVideo = null;
        if (editingClip != null) {
            // Smooth video is used only when the preference is on and the clip is slow motion.
            useSmoothVideo = AppPreferences.isSelectedSmoothVideo(this.context) && editingClip.getClip().isSlowMotion();
            // Speed is reapplied only when the item differs from the baseline; only constant speed
            // sends the range event.
            if (!ClipComparisonUtils.isSameClipItem(this.clonedClip, editingClip)) {
                if (editingClip.isCurveSpeed()) {
                    this.itemManager.applySpeedPoints(editingClip, editingClip.getSpeedPoints(), true);
                } else {
                    this.itemManager.applySpeed(editingClip, editingClip.getSpeed(), true);
                    ToastUtils2.showNotification(this.context, "speed_apply_range", formatSpeedRange(editingClip.getSpeed()));
                }
            }
            if (useSmoothVideo) {
                smoothVideo = SmoothVideoInfoLoader.getInstance(this.context).findSmoothVideo(editingClip.getClip());
                // When a smooth video is found, it becomes the clip's sub-clip info and the item
                // is replaced and added again in the player.
                if (smoothVideo != null) {
                    editingClip.getClip().setSubClipInfo(smoothVideo);
                    this.player.replacePipClip(editingClip);
                    this.player.addPipClip(editingClip);
                }
            }
        }
        this.player.setClip(this.editingClip);
        seekInClip(position);
        // Saving runs only when an item exists, smooth video was wanted and none was found.
        if (!(editingClip == null || !useSmoothVideo || smoothVideo != null)) {
            saveVideoWithSpeed(editingClip, position);
        }
    }

    @Override
    public boolean canApply() {
        // Position is read before pausing so the seek after applying returns to where the user
        // was.
        long currentPosition = this.player.getCurrentPosition();
        pausePlaybackAndReset();
        if (this.editingClip == null) {
            return false;
        }
        // Locking before applySpeedChange stops the item listener and onPipChanged from reloading
        // the preview during the apply.
        this.isPlaybackLocked = true;
        applySpeedChange(currentPosition);
        promptIfChanged(false);
        // Runs even if promptIfChanged recorded no history entry.
        this.itemManager.syncSpeed(this.editingClip);
        return true;
    }

    public void onPlayToggleClicked() {
        if (togglePlayback()) {
            this.view.updatePlayState();
        }
    }

    public void toggleAudioMute() {
        if (getEditingClip() == null) {
            return;
        }
        // Flips the smooth-video preference and refreshes the view's visibility from the clip's
        // slow-motion flag.
        boolean zIsSelectedSmoothVideo = AppPreferences.isSelectedSmoothVideo(this.context);
        AppPreferences.setSelectedSmoothVideo(this.context, !zIsSelectedSmoothVideo);
        updateAudioState();
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        this.player.removeStateListener(this.playbackListener);
        this.itemManager.removeListener(this.clipChangeListener);
    }

    @Override
    protected int getResultCode() {
        return ResourceIds.PIP_SPEED;
    }

    public void onPipChanged() {
        if (!this.isPlaybackLocked) {
            refreshPlayback(true);
        }
    }

    @Override
    public String getPresenterTag() {
        return "PipSpeedPresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.processCreate(intent, bundle, bundle2);
        PipItem pipClip = getEditingClip();
        if (pipClip == null) {
            Logger.error("PipSpeedPresenter", "onPresenterCreated failed: clip == null");
            return;
        }
        // The second bundle is the saved state; its absence triggers a fresh clone.
        cloneClipIfNeeded(bundle2);
        resetPlaybackRange();
        applyClipSpeedState(pipClip);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        String string = bundle.getString("mCloneClip");
        // A clone already taken is kept; a parse failure is caught and logged, leaving clonedClip
        // null.
        if (this.clonedClip == null && !TextUtils.isEmpty(string)) {
            try {
                this.clonedClip = new PipItem(this.context, this.gson.fromJson(string, PipItem.class));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.clonedClip != null) {
            bundle.putString("mCloneClip", this.gson.toJson(this.clonedClip));
        }
    }

    @Override
    public boolean supportsRestore() {
        // True only after canApply has locked playback and the parent also supports restore.
        return this.isPlaybackLocked && super.supportsRestore();
    }

    @Override
    public void processResume() {
        super.processResume();
        // No reset, so resuming keeps the clamped current position.
        refreshPlayback(false);
    }

    @Override
    public void onRangeChanged(int i, int i2, int i3, int i4) {
        super.onRangeChanged(i, i2, i3, i4);
        this.view.setCrop(i, i2, i3, i4);
    }

    @Override
    protected boolean isClipEqual(PipItem pipItem, PipItem pipItem2) {
        // Besides the item comparison, the sub-clip info must also match, so adding or removing a
        // smooth video counts as a change.
        return pipItem != null && pipItem2 != null && ClipComparisonUtils.isSameClipItem(pipItem, pipItem2) && SmoothVideoHelper.isSmoothInfoEqual(pipItem.getClip().getSubClipInfo(), pipItem2.getClip().getSubClipInfo());
    }

    @Override
    public void onPositionChanged(long position) {
        // Negative positions are ignored, as are all updates once apply has locked playback.
        if (position < 0 || this.isPlaybackLocked) {
            return;
        }
        this.view.seekTo(position);
    }
}

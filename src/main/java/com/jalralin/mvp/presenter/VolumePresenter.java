/*
 * Adjusts the current clip's volume. onCreate reads an optional start position, limits playback to
 * the clip's time range, selects only this item, and syncs the slider and label through a
 * SegmentedCurve. The plain setter writes only into the clip, while the playing variants also push
 * it to the player, reseek and start. suspendPlayback sets a flag that is never cleared; after it,
 * position updates, state changes and seeking are ignored. Suspending also reopens the full time
 * range before seeking back to the player's last position.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.editor.playback.AnalyticsEvent;
import app.mvp.view.VolumeView;
import app.util.AppLog;
import app.util2.SegmentedCurve;

import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;

import strings.StringDecoder;

/**
 * 视频/音频音量调节
 */
public class VolumePresenter extends BaseVideoPresenter<VolumeView> {

    private final String logTag = StringDecoder.decode("", "");
    /**
     * -1 when no start position was passed; getSeekPosition clamps it up to the clip's start time.
     */
    private long startPosition = -1;
    /**
     * Set only by suspendPlayback and never reset in this presenter.
     */
    private boolean suspended = false;
    private SegmentedCurve volumeMapper = new SegmentedCurve();

    public VolumePresenter(VolumeView editView) {
        super(editView);
    }

    private boolean isVolumeAdjustable() {
        VideoClip2 clip = currentItem.getVideoClip();
        // isVolumeLocked returns false for every speed, so only image media disables the control.
        return !clip.isImageMedia() && !isVolumeLocked(clip.getSpeed());
    }

    private boolean isVolumeLocked(float speed) {
        return false;
    }

    private long getSeekPosition(boolean fromPlayer) {
        // Clamps into [startTime, getDuration() - 1]. For example, startTime 2,000,000 with
        // startPosition -1 gives 2,000,000. With fromPlayer, the player's position is clamped
        // instead.
        long timestamp = Math.max(currentItem.getStartTime(), Math.min(startPosition, currentItem.getDuration() - 1));
        if (fromPlayer) {
            long value = player.getCurrentPosition();
            timestamp = Math.max(currentItem.getStartTime(), Math.min(value, currentItem.getDuration() - 1));
        }
        return timestamp;
    }
    @Override
    public boolean suspendPlayback() {
        super.suspendPlayback();
        suspended = true;
        // Read before pauseAndSeekToStart widens the range, so the later seek returns to this
        // spot.
        long playerPos = player.getCurrentPosition();
        pauseAndSeekToStart();
        // The player is already paused and widened even when there is no item.
        if (currentItem == null) {
            return false;
        }
        seekToTime(playerPos);
        notifyPlayerUpdate(false);
        return true;
    }

    private void pauseAndSeekToStart() {
        player.pause();
        itemManager.setAllItemsSelectable(true);
        // Undoes the clip-only range set by prepareForPlayback.
        player.setTimeRange(0, Long.MAX_VALUE);
    }

    private void seekToTime(long time) {
        long availableValue = Math.max(currentItem.getStartTime(), Math.min(time, currentItem.getDuration() - 1));
        ClipPosition clipPosition = getClipPosition(availableValue);
        int index = clipPosition.index;
        // -1 from getClipPosition means no clip holds the time, so nothing is sought.
        if (index == -1) {
            return;
        }
        player.seekTo(index, clipPosition.startTime, true);
        this.view.setClipPosition(clipPosition.index, clipPosition.startTime);
    }

    private void refreshVolumeUi() {
        float volume = getCurrentVolume();
        this.view.setVolumeEnabled(isVolumeAdjustable());
        // The curve gives both the slider percent and the label from the same raw volume.
        this.view.setSliderProgress(volumeMapper.toPercent(volume));
        this.view.setVolumeLabel(volumeMapper.valueAt(volume));
        this.view.refresh();
    }

    private float getCurrentVolume() {
        // 0 when nothing is selected.
        if (currentItem == null)
            return 0;
        VideoClip2 clip = currentItem.getVideoClip();
        return clip.getVolume();
    }

    public void pausePlayerIfPlaying() {
        // Pauses only when isPrepared reports false, the same check updatePlayer makes.
        if (!player.isPrepared()) {
            player.pause();
        }
    }

    public void setVolume(float volume) {
        if (currentItem == null)
            return;
        VideoClip2 clip = currentItem.getVideoClip();
        // Only stores the value; setVolumeAndPlay also pushes it to the player and plays.
        clip.setVolume(volume);
    }

    public void setVolumeAndPlay(float volume) {
        if (currentItem == null)
            return;
        VideoClip2 clip = currentItem.getVideoClip();
        clip.setVolume(volume);
        updatePlayer(true);
        player.start();
        requestRender();
    }

    public void toggleMute() {
        if (currentItem == null)
            return;
        VideoClip2 clip = currentItem.getVideoClip();
        // Any volume at or below 0 becomes 1, and anything else becomes 0; for example, 0.4 mutes
        // and 0 restores 1.
        if (clip.getVolume() <= 0) {
            clip.setVolume(1);
        } else {
            clip.setVolume(0);
        }
        float volume = clip.getVolume();
        float actualValue = volumeMapper.valueAt(volume);
        updatePlayer(true);
        player.start();
        view.setSliderProgress(volumeMapper.toPercent(volume));
        this.view.setVolumeLabel(actualValue);
    }

    private void logState() {
        AppLog.error(logTag, StringDecoder.decode("", "") + mediaClipManager.getSize() + StringDecoder.decode("", "") + editIndex);
    }

    private void prepareForPlayback() {
        player.pause();
        // Playback stays limited to startTime..getDuration until pauseAndSeekToStart widens it.
        player.setTimeRange(currentItem.getStartTime(), currentItem.getDuration());
        itemManager.selectCurrentItemOnly();
        // fromPlayer false seeks to the clamped start position from the arguments.
        updatePlayer(false);
    }

    private void updatePlayer(boolean fromPlayer) {
        if (currentItem == null) {
            return;
        }
        if (!player.isPrepared()) {
            player.pause();
        }
        long position = getSeekPosition(fromPlayer);
        player.updateClip(currentItem);
        // In play state 4 the seek restarts from 0 instead of the player's position.
        if (fromPlayer && player.getPlayState() == 4) {
            position = 0L;
        }
        // Index -1 is passed here, while seekToTime passes the clip index from getClipPosition.
        player.seekTo(-1, position, true);
    }

    private void resetVolumeAndUpdate() {
        itemManager.setAllItemsSelectable(true);
        view.refresh();
    }

    /**
     * 控件进度改变，预览视频也改变
     */
    @Override
    public void onPositionChanged(long progress) {
        if (currentItem == null) {
            return;
        }
        // Negative progress, and every update after suspension, is dropped before reaching the
        // base.
        if (progress < 0 || suspended) {
            return;
        }
        super.onPositionChanged(progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        resetVolumeAndUpdate();
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    protected int getEventId() {
        return AnalyticsEvent.VOLUME_EVENT;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedPreferences, Bundle savedInstanceState) {
        super.onCreate(intent, savedPreferences, savedInstanceState);
        // Read before prepareForPlayback, which seeks to this clamped value.
        startPosition = readStartPosition(savedPreferences);
        logState();
        prepareForPlayback();
        refreshVolumeUi();
    }

    private long readStartPosition(Bundle bundle) {
        if (bundle != null) {
            return bundle.getLong(StringDecoder.decode("", ""), -1);
        }
        return -1;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedPreferences) {
        // startPosition is not saved here; onCreate reads it from savedPreferences each time.
        super.onRestoreInstanceState(savedPreferences);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean supportsSeek() {
        // Seeking is refused for good once suspended.
        return !suspended && super.supportsSeek();
    }

    @Override
    public void onStateChanged(int state, int oldState, int previous, int fetchSource) {
        // State 1 is always ignored; other states reach the base only while not suspended.
        if (state == 1) {
            return;
        }
        if (!suspended) {
            super.onStateChanged(state, oldState, previous, fetchSource);
        }
    }

    /**
     * 判断前后音量是否相同
     * @param a            before
     * @param b              after
     * @return
     */
    @Override
    protected boolean isSameItem(PipItem a, PipItem b) {
        // Float.MIN_VALUE is the smallest positive float, so this holds only when the two volumes
        // are exactly equal.
        return a != null && b != null && Math.abs(a.getClip().getVolume() - b.getClip().getVolume()) < Float.MIN_VALUE;
    }

}

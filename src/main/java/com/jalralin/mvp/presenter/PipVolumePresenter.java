/*
 * Drives a volume screen for one picture-in-picture clip. On create it limits the player to the
 * edited clip's source range, restarts playback at a saved position and shows the clip's volume in
 * the view. Volume edits from the slider or the mute toggle are written straight to the clip, and
 * the clip then replays from the player's position clamped inside the clip. canApply sets
 * mNeedUnbind; after that, range and position callbacks no longer reach the base class and restore
 * is refused. It also widens the player range back to the full timeline and seeks to the matching
 * point.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.history.ResourceIds;
import app.mvp.view2.FadeView;
import app.util.Logger;
import app.util3.SegmentedScale;

import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;

public class PipVolumePresenter extends PipBaseVideoPresenter<FadeView> {

    private final static String TAG = "PipVolumePresenter";

    /**
     * Saved player position, -1 when none; getClampedPosition clamps it into the clip, so -1
     * becomes the clip's source start.
     */
    private long mCurrentPosition = -1;
    /**
     * Set by canApply; afterwards range and position callbacks are not forwarded and
     * supportsRestore returns false.
     */
    private boolean mNeedUnbind = false;
    private SegmentedScale volumeHelper;

    public PipVolumePresenter(FadeView view) {
        super(view);
        volumeHelper = new SegmentedScale();
    }

    @Override
    protected int getResultCode() {
        return ResourceIds.PIP_VOLUME;
    }

    @Override
    public String getPresenterTag() {
        return TAG;
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.processCreate(intent, args, savedInstanceState);

        // Read before resetPlaybackRange, whose restartPlayback(false) seeks to this value.
        mCurrentPosition = getSavedPosition(savedInstanceState);

        logClipState();

        resetPlaybackRange();

        updateVolumeView();
    }

    private long getSavedPosition(Bundle bundle) {
        return bundle != null ? bundle.getLong("Key.Player.Current.Position", -1) : -1;
    }

    private void logClipState() {
        Logger.error(TAG, "clipSize=" + mAudioManager.getItemCount() + ", editedClipIndex=" + editingClipIndex);
    }

    private void resetPlaybackRange() {
        player.pause();
        // Limits playback to the edited clip's source range; pauseAndReset widens it again.
        player.setTimeRange(editingClip.getSourceStart(), editingClip.getSourceEnd());
        itemManager.invalidate();
        restartPlayback(false);
    }

    private float getVolume() {
        return editingClip != null ? editingClip.getClip().getVolume() : 0f;
    }

    private boolean canAdjustVolume() {
        // Assumes editingClip is non-null. processCreate reaches this after resetPlaybackRange
        // has already dereferenced it.
        VideoClip clip = editingClip.getClip();
        // Image clips disable the volume control.
        return !clip.isImage() && !isVolumeOutOfRange(clip.getPlaybackSpeed());
    }

    private boolean isVolumeOutOfRange(float speed) {
        return false;
    }

    private void updateVolumeView() {
        float volume = getVolume();

        view.setVolumeEnabled(canAdjustVolume());
        // SegmentedScale converts the raw volume into both the slider position and the displayed
        // percent.
        view.setVolumeProgress(volumeHelper.toPosition(volume));
        view.setVolumePercent(volumeHelper.toPercent(volume));
        view.updateView();
    }

    @Override
    public void onRestoreInstanceState(Bundle args) {
        super.onRestoreInstanceState(args);
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
    }

    @Override
    public boolean supportsRestore() {
        return !mNeedUnbind && super.supportsRestore();
    }

    @Override
    public void onRangeChanged(int direction, int sourceType, int targetType, int position) {
        // Direction 1 events, and all events after canApply, are dropped.
        if (direction != 1 && !mNeedUnbind) {
            super.onRangeChanged(direction, sourceType, targetType, position);
        }
    }

    /**
     * Checks whether both items have the same volume.
     */
    @Override
    protected boolean isClipEqual(PipItem p0, PipItem p1) {
        // Float.MIN_VALUE is the smallest positive float, so this holds only for exactly equal
        // volumes; a null item gives false.
        return p0 != null && p1 != null && Math.abs(p0.getClip().getVolume() - p1.getClip().getVolume()) < Float.MIN_VALUE;
    }

    public void setVolume(float volume) {
        if (editingClip != null) {
            // Changes only the clip model; playback is not restarted, unlike in
            // applyVolumeAndPlay.
            editingClip.getClip().setVolume(volume);
        }
    }

    public void pauseIfPlaying() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public void applyVolumeAndPlay(float volumeProgress) {
        if (editingClip == null) {
            return;
        }

        editingClip.getClip().setVolume(volumeProgress);
        restartPlayback(true);
        player.start();
        notifyClipsChanged(false);
    }

    private void restartPlayback(boolean syncPosition) {
        if (editingClip == null) {
            return;
        }

        if (player.isPlaying()) {
            player.pause();
        }

        long targetPosition = getClampedPosition(syncPosition);

        player.updateClip(editingClip);

        // When syncing and the player reports state 4, playback restarts from 0 rather than from
        // the clamped position.
        if (syncPosition && player.getState() == 4) {
            player.seekTo(-1, 0L, true);
        } else {
            player.seekTo(-1, targetPosition, true);
        }
    }

    private long getClampedPosition(boolean useCurrentPosition) {
        // Clamps into [sourceStart, sourceEnd - 1]: with start 1000, end 5000 and mCurrentPosition
        // -1 this gives 1000; a position of 7000 gives 4999.
        long position = Math.max(editingClip.getSourceStart(),
                Math.min(mCurrentPosition, editingClip.getSourceEnd() - 1L));
        // When syncing, the live player position replaces the saved one, so edits replay from
        // where playback was.
        if (useCurrentPosition) {
            position = Math.max(editingClip.getSourceStart(),
                    Math.min(player.getCurrentPosition(), editingClip.getSourceEnd() - 1L));
        }
        return position;
    }

    public void toggleMute() {
        PipItem item;
        if ((item = editingClip) == null) {
            return;
        }
        VideoClip clip = item.getClip();
        // Any volume above zero is muted to 0, and a muted clip goes to full 1.0, not its earlier
        // level; for example, 0.4 becomes 0.0, then 1.0.
        if (clip.getVolume() <= 0.0f) {
            clip.setVolume(1.0f);
        } else {
            clip.setVolume(0.0f);
        }

        float volume = clip.getVolume();
        float vol = volumeHelper.toPercent(volume);

        restartPlayback(true);
        player.start();
        view.setVolumeProgress(volumeHelper.toPosition(volume));
        view.setVolumePercent(vol);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        refreshState();
    }

    private void refreshState() {
        // Re-enables selection of all items, as pauseAndReset also does on apply.
        itemManager.setAllItemsSelectable(true);
        view.updateView();
    }

    @Override
    public boolean canApply() {
        super.canApply();
        mNeedUnbind = true;
        // Captured before pauseAndReset widens the range to the whole timeline (0 to
        // Long.MAX_VALUE).
        long position = player.getCurrentPosition();
        pauseAndReset();
        if (editingClip == null) {
            return false;
        }
        seekInClip(position);
        promptIfChanged(false);
        return true;
    }

    private void pauseAndReset() {
        player.pause();
        itemManager.setAllItemsSelectable(true);
        player.setTimeRange(0L, Long.MAX_VALUE);
    }

    private void seekInClip(long position) {
        SeekInfo seekInfo = buildSeekInfo(Math.max(editingClip.getSourceStart(),
                Math.min(position, editingClip.getSourceEnd() - 1L)));
        // An index of -1 from buildSeekInfo means no seek target, so neither the player nor the
        // view is moved.
        if (seekInfo.index != -1) {
            player.seekTo(seekInfo.index, seekInfo.seekPosition, true);
            view.selectClip(seekInfo.index, seekInfo.seekPosition);
        }
    }

    @Override
    public void onPositionChanged(long position) {
        if (editingClip == null) {
            return;
        }
        // Negative positions are ignored.
        if (position < 0L) {
            return;
        }
        if (!mNeedUnbind) {
            super.onPositionChanged(position);
        }
    }
}

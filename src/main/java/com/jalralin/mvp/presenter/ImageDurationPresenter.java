/*
 * Edits how long image clips last on the timeline, translating between a slider position and a
 * duration in microseconds through one SymmetricScale. onCreate takes imageDuration from the
 * current clip's timeline duration unless saved state exists, stops the player, and pushes the
 * slider position, arrow states and duration text to the view. The slider setters change
 * imageDuration. applyDuration writes that value onto every image clip, while canSwitch writes it
 * onto the current clip only. Both then refresh the player, seek back to the edited clip, dismiss
 * the fragment and record a history entry when clips differ from the backup.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.ui3.EffectDataManager;
import app.editor.playback.AnalyticsEvent;
import app.util2.SymmetricScale;
import app.util.AppLog;
import app.util.ThreadUtils;
import app.mvp.view.ProgressBarView;
import com.jalralin.instashot.common.TrackAdapter;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.fragment.video.ImageDurationDialog;
import com.jalralin.instashot.fragment.video.ImageDurationFragment;
import com.jalralin.instashot.videoengine.VideoClip2;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import strings.StringDecoder;

public class ImageDurationPresenter extends BasePresenter<ProgressBarView> {
    private final String TAG_LOG = StringDecoder.decode("", "");
    /**
     * Shared by every slider conversion, so toProgress, progressToDuration and
     * setDurationFromProgress all use the same mapping.
     */
    private final SymmetricScale timeScaler = new SymmetricScale(TimeUnit.SECONDS.toMicros(10), TimeUnit.SECONDS.toMicros(5), 100000.0F, 100.0F);
    /**
     * Duration in microseconds to apply. It is set from the clip in onCreate, from saved state, or
     * by the slider setters, and read by applyDuration and canSwitch.
     */
    private long imageDuration;

    public ImageDurationPresenter(ProgressBarView progressBarView) {
        super(progressBarView);
    }

    private int getScaledProgress() {
        SymmetricScale scaler;
        long totalTime;
        // Durations above 10 s are shown at the position for 5 s rather than at their own value;
        // e.g. 12,000,000 µs maps to the 5,000,000 µs position.
        if (imageDuration <= TimeUnit.SECONDS.toMicros(10)) {
            scaler = this.timeScaler;
            totalTime = this.imageDuration;
        } else {
            scaler = this.timeScaler;
            totalTime = TimeUnit.SECONDS.toMicros(5);
        }
        return (int) scaler.valueToPosition(totalTime);
    }

    /**
     * Returns the first image clip in timeline order, or null when there is none; applyDuration
     * uses it to flag the start of the batch.
     */
    private VideoClipItem findFirstSelected() {
        VideoClipItem vc = null;
        for (VideoClipItem clip : mClipManager.getClips()) {
            if (clip.isImageMedia()) {
                vc = clip;
                return vc;
            }
        }
        return vc;
    }

    /**
     * Scans the whole list and keeps the last image clip seen, or null when there is none.
     */
    private VideoClipItem findLastSelected() {
        VideoClipItem vc = null;
        for (VideoClipItem clip : mClipManager.getClips()) {
            if (clip.isImageMedia()) {
                vc = clip;
            }
        }
        return vc;
    }

    @Override
    public boolean hasPendingUpdate() {
        super.hasPendingUpdate();
        // Re-seeks the player to the current clip each time and always reports true.
        seekToClip(getCurrentIndex());
        return true;
    }

    public boolean applyDuration() {
        // Without a current clip nothing is written and false is returned.
        if (getCurrentClip() == null) {
            AppLog.error(TAG_LOG, StringDecoder.decode("", ""));
            return false;
        }
        int selectedIndex = getCurrentIndex();
        VideoClipItem markedClip = findFirstSelected();
        VideoClipItem lastClip = findLastSelected();
        int clipCount = mClipManager.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            VideoClipItem clip = mClipManager.getClip(i);
            if (clip.isImageMedia()) {
                // The first and last flags tell TrackAdapter where the run of per-clip updates
                // begins and ends; with a single image clip, both flags are true for it.
                TrackAdapter.Batch.setFirst(markedClip == clip);
                TrackAdapter.Batch.setLast(lastClip == clip);
                // Each image keeps its start and gets end = start + imageDuration; e.g. start 0
                // with 3,000,000 µs gives a 3 s clip. The last argument is true only for the final
                // image clip.
                mClipManager.setClipTimeRange(clip, clip.getStartTime(), clip.getStartTime() + imageDuration, lastClip == clip);
            }
        }
        // Clears the batch flags so that later range updates are not treated as part of this
        // batch.
        TrackAdapter.Batch.reset();
        removeClipAt(selectedIndex);
        updateClipsAt(Collections.singletonList(selectedIndex));
        long playPosition = computeSeekPosition();
        EffectDataManager.getInstance(context).applyClipEffects(false);
        player.seekTo(selectedIndex, playPosition, true);
        view.dismissFragment(ImageDurationFragment.class);
        view.selectClip(selectedIndex, playPosition);
        view.setTotalDuration(mClipManager.getTotalDuration());
        // true compares every clip with the backup, since any image clip may have changed.
        notifyClipsChanged(true);
        return true;
    }

    public int toProgress(long time) {
        return (int) this.timeScaler.valueToPosition(time);
    }

    public long getImageDuration() {
        return this.imageDuration;
    }

    @Override
    protected int getErrorCode() {
        return AnalyticsEvent.IMAGE_DURATION;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.player.setFilterEnabled(true);
        this.player.setFrameHold(true);
    }

    public long progressToDuration(int progress) {
        return (long) this.timeScaler.positionToValue(progress);
    }

    public void setDurationFromProgress(int progress) {
        // Unlike progressToDuration, this changes what applyDuration and canSwitch will write.
        this.imageDuration = (long) this.timeScaler.positionToValue(progress);
    }

    @Override
    public String getLogTag() {
        return TAG_LOG;
    }

    public void setDuration(long duration) {
        this.imageDuration = duration;
    }

    @Override
    public void onCreate(Intent args, Bundle state, Bundle savedState) {
        super.onCreate(args, state, savedState);
        VideoClipItem clip = getCurrentClip();
        if (clip == null) {
            AppLog.error(TAG_LOG, StringDecoder.decode("", ""));
            return;
        }
        // With saved state, the value set in onRestoreInstanceState is kept instead of being
        // overwritten by the clip's duration.
        if (savedState == null) {
            this.imageDuration = clip.getTimelineDuration();
        }
        resetClipAndSeek(mClipManager.indexOf(clip));
        this.player.setFilterEnabled(false);
        this.player.setFrameHold(false);
        this.player.stop();
        this.view.setProgress(getScaledProgress());
        this.view.setMultiClip(mClipManager.countSpecialClips() > 1);
        // Arrow states and text are posted after 60 ms rather than set directly. The left arrow is
        // enabled up to 10 s and the right only above it, so exactly one of them is enabled.
        ThreadUtils.postDelayed(new Runnable() {
            public void run() {
                view.setLoading(true);
                boolean withinTenSeconds = imageDuration <= TimeUnit.SECONDS.toMicros(10);

                view.setLeftEnabled(withinTenSeconds);
                view.setRightEnabled(imageDuration > TimeUnit.SECONDS.toMicros(10));
                // Shown in seconds; e.g. 2,500,000 µs is formatted from 2.5.
                view.setDurationText(String.format(StringDecoder.decode("", ""), imageDuration / ((float) TimeUnit.SECONDS.toMicros(1))));
            }
        }, 60);
    }

    // Clips that are neither flipped nor images are treated as unchanged.
    @Override
    protected boolean isClipUnchanged(VideoClip2 originClip, VideoClip2 clip2) {
        if (originClip != null && clip2 != null) {
            if (!originClip.isFlipHorizontal() && !originClip.isImageMedia() || !clip2.isFlipHorizontal() && !clip2.isImageMedia()) {
                return true;
            }
            // For the remaining clips, the clip counts as unchanged only when start, end and
            // timeline duration all match.
            if (originClip.getStartTime() == clip2.getStartTime() && originClip.getEndTime() == clip2.getEndTime() && originClip.getTimelineDuration() == clip2.getTimelineDuration()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Falls back to 5 s when the key is absent.
        this.imageDuration = savedState.getLong(StringDecoder.decode("", ""), TimeUnit.SECONDS.toMicros(5));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(StringDecoder.decode("", ""), this.imageDuration);
    }

    @Override
    public boolean canSwitch() {
        super.canSwitch();
        // Refuses to switch while the duration dialog is showing.
        if (this.view.isFragmentShowing(ImageDurationDialog.class)) {
            return false;
        }
        VideoClipItem currentClip = getCurrentClip();
        if (currentClip == null) {
            AppLog.error(TAG_LOG, StringDecoder.decode("", ""));
            return false;
        }
        int currentIndex = mClipManager.indexOf(currentClip);
        // The clip is rewritten only when its duration differs, and the new range starts at 0.
        if (Math.abs(currentClip.getTimelineDuration() - this.imageDuration) > 0) {
            mClipManager.setClipTimeRange(currentClip, 0, this.imageDuration, true);
        }
        this.player.pause();
        removeClipAt(currentIndex);
        // Pushes properties for the clip and one neighbour on each side; updateRange skips indices
        // with no clip, so edge clips are safe to pass.
        updateRange(currentIndex - 1, currentIndex + 1);
        long playPosition = computeSeekPosition();
        // Timeline-wide time of the seek point, used to move the view's position marker.
        long totalTime = toTimelineTime(currentIndex, playPosition);
        EffectDataManager.getInstance(context).applyClipEffects(false);
        this.player.seekTo(currentIndex, playPosition, true);
        this.view.dismissFragment(ImageDurationFragment.class);
        this.view.selectClip(currentIndex, playPosition);
        this.view.setTotalDuration(mClipManager.getTotalDuration());
        this.view.updatePosition(totalTime);
        // false compares only the current clip with its backup, because only that clip was edited.
        notifyClipsChanged(false);
        return true;
    }
}

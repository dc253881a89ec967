/*
 * Edits the display duration of a picture-in-picture clip, in microseconds. On a fresh start
 * mDuration comes from the clip; after a restore it comes from the saved bundle. A SymmetricScale
 * set up with 10 s and 5 s converts between the duration and seek bar positions. Durations above
 * 10 s hide the seek bar, show a limit hint and are drawn at the 5 s position. When the editor
 * closes, a changed duration becomes the clip's range [0, mDuration], and the clip is replaced in
 * the manager and in the player.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.instashot.fragment.video.PipDurationFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.PipItem;

import app.util.AppLog;
import app.util.ThreadUtils;
import app.util2.SymmetricScale;
import app.mvp.view.ProgressMvpView;
import strings.StringDecoder;
import app.editor.playback.AnalyticsEvent;

import java.util.concurrent.TimeUnit;

public class PipDurationPresenter
        extends BaseClipPresenter2<ProgressMvpView> {
    private final String TAG = StringDecoder.decode("", "");
    private SymmetricScale mTimeMapper;
    /**
     * Holds the duration in microseconds; restore falls back to 5 s (5,000,000 µs) when the key is
     * missing.
     */
    private long mDuration;
    /**
     * Set to -1 when the arguments bundle or the key is missing.
     */
    private long mItemIndex = -1L;

    public PipDurationPresenter(ProgressMvpView view) {
        super(view);
        // 10 s is 10,000,000 µs and 5 s is 5,000,000 µs.
        this.mTimeMapper = new SymmetricScale(TimeUnit.SECONDS.toMicros(10L),
                TimeUnit.SECONDS.toMicros(5L), 100000.0F, 100.0F);
    }

    private long getStartPosition(Bundle bundle) {
        return bundle != null ? bundle.getLong(StringDecoder.decode("", ""), -1L) : -1L;
    }

    private void updateDurationView() {
        this.view.setDurationVisible(true);
        // For example, a 12 s clip hides the seek bar and shows the hint. The text is the duration
        // in seconds, so 2,500,000 µs is formatted from 2.5.
        this.view.setSeekBarVisible(this.mDuration <= TimeUnit.SECONDS.toMicros(10L));
        this.view.setLimitHintVisible(this.mDuration > TimeUnit.SECONDS.toMicros(10L));
        this.view.setDurationText(String.format(StringDecoder.decode("", ""), this.mDuration * 1.0F / (float) TimeUnit.SECONDS.toMicros(1L)));
    }

    private void startProgressUpdates() {
        this.view.setProgress(this.calcProgress());
        // The progress is set at once, and the rest of the duration view is updated 60 ms later.
        ThreadUtils.postDelayed(this::updateDurationView, 60L);
    }

    private void logState() {
        AppLog.debug(TAG, StringDecoder.decode("", "") + this.mAudioManager.getItemCount() + StringDecoder.decode("", "") + this.currentIndex);
    }

    private void restoreDuration(Bundle savedState) {
        // Only a fresh start reads the clip; a restored instance keeps the value read in
        // onRestoreInstanceState.
        if (savedState == null && this.currentItem != null) {
            this.mDuration = this.currentItem.getClip().getDuration();
        }

    }

    // Durations above 10 seconds are shown at the 5 second position
    private int calcProgress() {
        // For example, a 4 s duration is mapped as it is, while a 15 s duration takes the same
        // position as 5 s.
        return this.mDuration <= TimeUnit.SECONDS.toMicros(10L) ? (int)this.mTimeMapper.valueToPosition(this.mDuration) : (int)this.mTimeMapper.valueToPosition(TimeUnit.SECONDS.toMicros(5L));
    }

    @Override
    protected int getErrorCode() {
        return AnalyticsEvent.PIP_DURATION;
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    @Override
    protected boolean isSameItem(PipItem clip, PipItem other) {
        VideoClip mediaClip = clip.getClip();
        VideoClip otherMediaClip = other.getClip();
        // Gives false if either clip is missing. When both clips are images or GIFs, trim start,
        // trim end and duration must all match. Any other pair of non-null clips counts as the
        // same.
        return mediaClip != null && otherMediaClip != null ? ((mediaClip.isImage() || mediaClip.isGif()) && (otherMediaClip.isImage() || otherMediaClip.isGif()) ? mediaClip.getTrimStart() == otherMediaClip.getTrimStart() && mediaClip.getTrimEnd() == otherMediaClip.getTrimEnd() && mediaClip.getDuration() == otherMediaClip.getDuration() : true) : false;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedState) {
        super.onCreate(intent, args, savedState);
        this.mItemIndex = this.getStartPosition(args);
        this.logState();
        this.restoreDuration(savedState);
        this.startProgressUpdates();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        this.mDuration = savedState.getLong(StringDecoder.decode("", ""), TimeUnit.SECONDS.toMicros(5L));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(StringDecoder.decode("", ""), this.mDuration);
    }

    public long progressToDuration(int progress) {
        return (long) this.mTimeMapper.positionToValue(progress);
    }

    public int progressFromDuration(long duration) {
        return (int) this.mTimeMapper.valueToPosition(duration);
    }

    public void setDurationFromProgress(int progress) {
        // The mapped value is truncated to whole microseconds.
        this.mDuration = (long) this.mTimeMapper.positionToValue(progress);
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public long getPipDuration() {
        return this.mDuration;
    }

    @Override
    public boolean hasPendingUpdate() {
        super.hasPendingUpdate();
        MediaClip currentItem = this.getCurrentItem();
        if (currentItem == null) {
            // With no current item nothing is applied, the fragment stays open and false is
            // returned.
            return false;
        } else {
            // A difference of even one microsecond sets the clip range to start at 0 and end at
            // the new duration, writes the clip back at its index, updates the player and stops
            // playback.
            if (Math.abs(currentItem.getClip().getDuration() - this.mDuration) > 0L) {
                currentItem.setRange(0L, this.mDuration);
                this.mAudioManager.replaceAt(currentItem, this.currentItemIndex);
                this.player.updateClip(currentItem);
                this.player.stop();
            }

            this.view.removeFragment(PipDurationFragment.class);
            this.notifyClipsChanged(false);
            return true;
        }
    }

    @Override
    public String getLogTag() {
        return TAG;
    }
}

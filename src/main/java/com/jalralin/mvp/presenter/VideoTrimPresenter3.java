/*
 * Drives trimming of one video clip with two handles whose positions are fractions of the clip's
 * source, mapped to times by mapFractionToTime. initProgress copies the clip into mSourceClip and
 * seeds the saved start and end times. onScrollStop moves one handle and updates mSourceClip and
 * the time label, and onDragFinished commits savedOffset..savedDuration to the clip and the
 * player. onPrepare resets the clip to its full source range with the handles at 0 and 1,
 * onDestroy puts back the trim held in mSourceClip, and onCreate either trims by the handles or,
 * for a clip shorter than 100000 without speed points, re-applies the clip's range and shows a
 * toast. Each push to the player writes clip property 0 with no overlap and noTrackCross off.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import app.util.AppLog;

import app.util2.AppUtils;

import app.ui3.EffectDataManager;

import com.jalralin.instashot.common.MediaActions;
import com.jalralin.instashot.common.TimeUtils;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoTrackItem;

import strings.StringDecoder;

class VideoTrimPresenter3 extends PlaybackHandler {
     private static final String TAG =
            StringDecoder.decode("", "");
    /**
     * Copy of the clip taken in initProgress; it holds the handle-chosen range and the trim that
     * onDestroy restores, so initProgress must run before onDestroy.
     */
    private VideoClipItem mSourceClip;

    /**
     * Last progress from onScrollStop, replayed by onDragFinished.
     */
    private float mProgress;

    VideoTrimPresenter3(Context context, VideoEditView editView, boolean restore) {
        super(context, editView, restore);
        MediaActions.clearAll(context);
    }

    /**
     * True when the trim differs from the source bounds; onUpdate uses it to enable the edit
     * controls.
     */
    private boolean hasTrimChanged() {
        return (this.clip.getTrimStart() != this.clip.getSourceStart()
                || this.clip.getTrimEnd() != this.clip.getSourceEnd());
    }

    private boolean isHandleMoved() {
        // A handle counts as moved only when its time is more than 2 away from the matching trim
        // bound; a difference of 2 or less counts as unmoved.
        return (Math.abs(timeAtFraction(this.clip, this.startProgress) -
                this.clip.getTrimStart()) > 2L ||
                Math.abs(timeAtFraction(this.clip, this.endProgress) -
                        this.clip.getTrimEnd()) > 2L);
    }

    @Override
    public void onPrepare() {
        if (this.clip == null)
            return;

        if (this.player != null) {
            this.player.pause();
        }

        // Already at the full source range: only the pause above happens.
        if (this.clip.getTrimStart() == this.clip.getSourceStart() && this.clip
                .getTrimEnd() == this.clip.getSourceEnd()) {
            return;
        }

        // The handles go back to 0 and 1 before the clip's trim is widened to the source bounds.
        resetProgressRange();



        this.clip.setTrimStart(this.clip.getSourceStart());
        this.clip.setTrimEnd(this.clip.getSourceEnd());
        applyTrimRange(this.clip.getSourceStart(), this.clip.getSourceEnd(), true);

        this.view.setClip(this.clip.toBaseItem());
        this.savedMinTime = this.clip.getSourceStart();
        seekClipTime(0L, false, true);
        this.editView.setProgress(0.0F);
        this.editView.showClip(this.clip);
        this.editView.setControlsEnabled(false);
        this.editView.setTrimMoved(isHandleMoved());
        this.editView.setStartProgress(fractionOf(this.clip, this.startProgress));
        this.editView.setEndProgress(fractionOf(this.clip, this.endProgress));
        updateTimeDisplay(this.clip.getTimelineDuration());

        // The saved range becomes the whole source, so a later drag commit starts from it.
        this.savedOffset = this.clip.getSourceStart();
        this.savedDuration = this.clip.getSourceEnd();
        seekByFraction(0.0F);
    }

    @Override
    public void onSeekFinished(float progress) {
        super.onSeekFinished(progress);

        // Maps progress into the trimmed range, then converts it to an offset from the clip start,
        // clamped at 0: savedMaxTime 800 with a start of 1000 gives offset 0.
        this.savedMaxTime = TimeUtils.interpolate(this.clip.getTrimStart(),
                this.clip.getTrimEnd(), progress);
        long offset = this.savedMaxTime - this.clip.getStartTime();
        long target = Math.max(offset, 0L);

        seekClipTime(target, false, false);

        seekByFraction(progress);
    }

    @Override
    public void applyEdit() {
        super.applyEdit();
        // A valid speed config is cleared, and the player is reset and given the clip again before
        // the trim is applied.
        if (this.clip.getSpeedConfig().isValid()) {
            this.clip.getSpeedConfig().clear();
            this.player.reset();
            this.player.updateClip(this.clip, 0);
        }
        VideoClipProperty property = this.clip.toVideoClipProperty();
        property.startTime = this.clip.getTrimStart();
        property.endTime = this.clip.getTrimEnd();
        property.overlapDuration = 0L;
        property.noTrackCross = false;
        this.player.setClipProperty(0, property);
        this.mSourceClip.setTimeRange(this.clip.getTrimStart(), this.clip.getTrimEnd());
    }

    @Override
    public void onDragFinished(boolean isLeftIcon) {
        super.onDragFinished(isLeftIcon);
        long start = this.savedOffset;
        long end = this.savedDuration;
        // Commits the handle range built up by onScrollStop to the clip.
        this.clipManager.setClipTimeRange(this.clip, start, end, false);
        VideoClipProperty property = this.clip.toVideoClipProperty();
        property.overlapDuration = 0L;
        property.noTrackCross = false;
        this.player.setClipProperty(0, property);
        // After moving the right handle, show the last frame of the new range.
        long seekTime = !isLeftIcon ? end - start : 0L;
        setProgressAndRefresh(this.mProgress);
        // For a 2000..6000 range, releasing the right handle seeks to offset 4000 and releasing
        // the left handle seeks to 0.
        seekClipTime(seekTime, true, true);
        updateTimeDisplay(this.clip.getTimelineDuration());
    }

    protected float toProgress(long playbackTime) {
        long relativeTime = playbackTime;
        // When the clip starts later than its trim start, the gap is added first: trim start 1000,
        // start 3000 and time 500 give 2500; the progress over the trimmed length is then clamped
        // to 0..1.
        if (this.clip.getTrimStart() != this.clip.getStartTime())
            relativeTime += this.clip.getStartTime() - this.clip.getTrimStart();
        return Math.max(0.0F, Math.min(1.0F, TimeUtils.getProgress(relativeTime, 0L,
                this.clip.getTrimEnd() - this.clip.getTrimStart())));
    }

    private long calculateTimeOffset(float progress) {
        long timeOffset = 0L;
        long targetTime = timeOfFraction(this.clip, progress);
        // A value of -1 selects the fallback branch below instead of a fraction.
        if (progress != -1.0F) {
            if ((targetTime < this.clip.getStartTime() || targetTime > this.clip.getEndTime())) {

                // During autoplay an out-of-range target gives offset 0; otherwise the offset may
                // fall outside the clip.
                if (this.autoPlay)
                    return timeOffset;
            }

            // For example, target 2500 with clip start 1000 gives 1500.
            timeOffset = targetTime - this.clip.getStartTime();
        } else {

            // The result is the larger of two values: half the previous clip's overlap times speed
            // (0 unless that overlap reaches its minimum duration), and the smaller of maxOffset
            // and the view duration.
            long maxOffset = (long) ((this.clip.getEndTime() -
                    this.clip.getOverlapInfo().getEffectiveTimeUs() / 2L * this.clip.getSpeed()));

            int clipIndex = this.clipManager.indexOf(this.clip);
            VideoClip2 previousClip = this.clipManager.getClip(clipIndex - 1);
            if (previousClip != null && previousClip.getOverlapInfo().reachesMinDuration())
                timeOffset = (long) (previousClip.getOverlapInfo().getEffectiveTimeUs() / 2L *
                        this.clip.getSpeed());

            timeOffset = Math.max(Math.min(maxOffset, this.view.getDuration()), timeOffset);
        }
        return timeOffset;
    }

    private void resetProgressRange() {
        // Handles at 0 and 1 also become the defaults.
        this.defaultEndProgress = this.endProgress = 1.0F;
        this.defaultStartProgress = this.startProgress = 0.0F;
    }

    protected void updateTimeDisplay(long duration) {
        this.editView.setTimeText(duration);
    }

    private void applyClipStart(int index) {
        // Converts the seek fraction to a clip offset, then to source time, then to a timeline
        // time by adding the clip's start offset, and finally to a position inside the clip for
        // the view.
        long timeOffset = calculateTimeOffset(this.editView.getSeekFraction());

        long sourceStart = this.clip
                .toSourceTime(this.clip.getStartTime() + timeOffset);
        long groupStart = this.clipManager.getStartOffset(index) + sourceStart;
        long pipPosition = computeClipTime(index, groupStart);

        this.view.seekClip(index, pipPosition, true, true);
        this.editView.updateClipTime(index, pipPosition);
        this.editView.setCurrentTime(groupStart);
    }

    private void applyClipEnd(int index) {
        // The offset is the view duration rather than the seek fraction that applyClipStart uses.
        long timeOffset = this.view.getDuration();
        seekAt(index, timeOffset, true, true);


        long sourceTime = this.clip
                .toSourceTime(this.clip.getStartTime() + timeOffset);
        long pipPosition = this.clipManager.getStartOffset(index) + sourceTime;

        this.editView.setCurrentTime(pipPosition);
        this.editView.updateClipTime(index, sourceTime);
    }

    @Override
    protected long timeAtFraction(VideoClipItem clip, float fraction) {
        // Fractions outside 0..1 are clamped, so -0.2 maps like 0 and 1.5 maps like 1.
        float clamped = Math.max(0.0F, Math.min(fraction, 1.0F));
        return clip.mapFractionToTime(clamped);
    }

    private void applyTrimRange(long start, long end, boolean sync) {
        this.player.pause();
        this.clipManager.setClipTimeRange(this.clip, start, end, sync);
        // With a valid media source, the clip takes the matching smooth-video curve as its speed
        // config, and the player is reset and reloaded with the clip.
        if (this.mediaSource.isValid()) {
            VideoTrackItem curve = SmoothVideoCache.getInstance(this.context)
                    .getMatchingVideo(this.clip);
            this.clip.setSpeedConfig(curve);
            this.player.reset();
            this.player.updateClip(this.clip, 0);
        }

        VideoClipProperty property = this.clip.toVideoClipProperty();
        property.overlapDuration = 0L;
        property.noTrackCross = false;
        this.player.setClipProperty(0, property);
    }

    private void refreshProgress() {

        long timeOffset = calculateTimeOffset(this.editView.getSeekFraction());
        setProgressAndRefresh(toProgress(timeOffset));
        seekClipTime(timeOffset, true, true);
    }

    @Override
    public void onScrollStop(float progress, boolean isLeftIcon) {
        super.onScrollStop(progress, isLeftIcon);

        this.mProgress = progress;
        // Minimum handle gap as a fraction: 100000 over a source duration of 1000000 is 0.1,
        // clamped to 0..1.
        float totalFraction = Math.max(0.0F, Math
                .min(1.0F, 100000.0F / this.clip.getSourceDuration()));
        long timeAtFraction = TimeUtils.interpolate(this.clip.getTrimStart(), this.clip
                .getTrimEnd(), progress);


        float thumbFraction = fractionAtTime(this.clip, timeAtFraction);
        if (isLeftIcon) {
            // The left handle stays at least that gap below the right: end 0.5, gap 0.1 and thumb
            // 0.45 give 0.4. The right handle likewise stays at least the gap above the left and
            // at most 1.
            this.startProgress = Math.min(this.endProgress - totalFraction, Math.max(0.0F,
                    thumbFraction));
            this.savedOffset = timeAtFraction(this.clip, this.startProgress);
        } else {
            this.endProgress = Math.min(1.0F, Math.max(totalFraction + this.startProgress,
                    thumbFraction));
            this.savedDuration = timeAtFraction(this.clip, this.endProgress);
        }
        long trimmedStart = TimeUtils.interpolate(0L, this.mSourceClip.getDuration(), progress);
        if (this.view != null)
            this.view.seekTo(trimmedStart, false, false);
        // Only the copy takes the new range; the clip itself changes in onDragFinished.
        this.mSourceClip.setTimeRange(this.savedOffset, this.savedDuration);
        long trimmedDuration = this.mSourceClip.getTimelineDuration();
        this.editView.setTrimMoved(isHandleMoved());
        updateTimeDisplay(trimmedDuration);

        seekByFraction(progress);
    }

    private void setProgressAndRefresh(float progress) {
        seekByFraction(progress);
        this.editView.setProgress(progress);
    }

    @Override
    public void onUpdate() {
        if (this.clip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        this.player.pause();


        VideoClipProperty property = this.clip.toVideoClipProperty();
        property.overlapDuration = 0L;
        property.noTrackCross = false;
        this.player.setClipProperty(0, property);


        refreshProgress();

        // Controls are enabled only when the trim differs from the source bounds.
        this.editView.setControlsEnabled(hasTrimChanged());
        this.editView.setTrimMoved(isHandleMoved());
        this.editView.setStartProgress(fractionOf(this.clip, this.startProgress));
        this.editView.setEndProgress(fractionOf(this.clip, this.endProgress));
        updateTimeDisplay(this.clip.getTimelineDuration());
    }

    @Override
    public void updateVolume() {
        super.updateVolume();

        // Re-applies the current clip's range, without syncing, after the base volume update.
        applyTrimRange(getCurrentClip().getStartTime(),
                getCurrentClip().getEndTime(), false);
    }

    @Override
    void initProgress() {
        super.initProgress();

        this.mSourceClip =
                this.clip.copyItem();
        this.savedOffset = this.clip.getStartTime();
        this.savedDuration = this.clip.getEndTime();
        this.savedMinTime = this.clip.getStartTime();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returns to the last seek position, as an offset from the clip start clamped at 0.
        seekClipTime(Math.max(this.savedMaxTime - this.clip
                .getStartTime(), 0L), true, true);
    }

    @Override
    public void onClipSeek(VideoClipItem clip, long position) {
        super.onClipSeek(clip, position);

        // While the user scrubs, player seeks don't move the progress bar.
        if (!this.editView.isScrubbing())
            setProgressAndRefresh(toProgress(this.clip.toPlaybackTime(position)));
    }

    @Override
    public void onDestroy() {
        if (this.clip == null)
            return;
        if (this.player != null)
            this.player.pause();

        // There is nothing to restore when the copy's range already equals the trim.
        if (this.mSourceClip.getStartTime() == this.clip.getTrimStart() && this.mSourceClip
                .getEndTime() == this.clip.getTrimEnd()) {
            return;
        }

        // A clip shorter than 100000 only gets a toast and keeps its current trim.
        if (this.clip.getTimelineDuration() < 100000L) {
            AppUtils.showAppToast(this.context);
            return;
        }


        this.clip.setTrimStart(this.mSourceClip.getStartTime());
        this.clip.setTrimEnd(this.mSourceClip.getEndTime());



        this.view.setClip(this.clip.toBaseItem());
        this.savedMinTime = this.mSourceClip.getStartTime();
        seekClipTime(0L, false, true);
        this.editView.setProgress(0.0F);
        this.editView.setStartProgress(fractionOf(this.clip, this.startProgress));
        this.editView.setEndProgress(fractionOf(this.clip, this.endProgress));
        updateTimeDisplay(this.clip.getTimelineDuration());
        // Seeks the view to savedMinTime relative to the restored trim start, which is 0 right
        // after the assignments above.
        seekView(this.savedMinTime - this.clip.getTrimStart());
        this.editView.showClip(this.clip);
        this.editView.setControlsEnabled(true);
        this.editView.setTrimMoved(isHandleMoved());
    }

    @Override
    public void onCreate() {
        if (this.clip == null) {
            return;
        }
        refreshClips(this.currentClipIndex - 1, this.currentClipIndex + 1);

        // A clip shorter than 100000 with no speed points is re-applied at its range and flagged
        // with a toast; otherwise it is trimmed by the handles and recorded as a media action.
        boolean needTrim = (this.clip
                .getTimelineDuration() <
                100000.0F && !this.clip.hasSpeedPoints());
        if (needTrim) {
            applyTrim(getCurrentClip().getStartTime(),
                    getCurrentClip().getEndTime());
            EffectDataManager.getInstance(this.context).applyClipEffects(false);
            applyClipEnd(this.currentClipIndex);
            AppUtils.showAppToast(this.context);

        } else {

            trimClip(this.currentClipIndex, this.startProgress, this.endProgress);
            MediaActions.addClip(this.context, this.clip);
            EffectDataManager.getInstance(this.context).applyClipEffects(false);
            applyClipStart(this.currentClipIndex);
        }

        this.updateTimeRunnable.run();
    }
}

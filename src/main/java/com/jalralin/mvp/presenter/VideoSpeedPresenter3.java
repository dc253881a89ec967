/*
 * Lets the user edit a clip's in, out and loop animation lengths as percents, and previews the
 * result by playing only that clip. onCreate reads an optional start position, builds a
 * DurationScaler from the clip duration, limits the player range to the clip and seeks there, then
 * fetches a list for the view asynchronously. Edits change currentItem's AnimationParams in place,
 * and startPlayback replays the preview. While playing, a 15 ms position ticker updates progress
 * and can pause the player where the in part ends. canSwitch marks the presenter released,
 * restores the full playback range, applies the clip to the player and seeks back to where the
 * user was.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.export.ClipInfo;
import app.export.ColorRepository;
import app.editor.playback.AnalyticsEvent;
import app.mvp.view.VideoClipEditView;
import app.prefs2.PrefsFacade;
import app.util.ThreadUtils;
import app.util2.DurationScaler;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;
import strings.StringDecoder;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoSpeedPresenter3 extends BaseVideoPresenter<VideoClipEditView> {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Non-null only while the ticker is scheduled; schedulePositionTicker creates it on demand and
     * stopPositionTicker clears it, so the same Runnable instance is what removeCallbacks later
     * cancels.
     */
    private Runnable positionTicker;
    /**
     * Absolute position read from the bundle, or -1; clampStartPosition turns -1 into the clip's
     * start time.
     */
    private long startPosition = -1;
    /**
     * Set when a preview plays from the start; pauseIfReached pauses once at the end of the in
     * part, then clears it so later ticks do nothing.
     */
    private boolean needResume;
    /**
     * Built in initSpeedCurve from the clip duration; every percent getter and setter uses it, so
     * they need onCreate to have run first.
     */
    private DurationScaler durationScaler;
    private boolean released = false; // If true, the presenter is released.
    private boolean scrubbing; // scrubbing progress bar

    public VideoSpeedPresenter3(VideoClipEditView view) {
        super(view);
    }

    /**
     * Only called from canSwitch, after released is set, to hand the edited item to the player.
     */
    private void commitClip() {
        player.applyClip(currentItem);
        PrefsFacade.clearEntity(context, currentItem.getAnimationParams());
    }

    /**
     * Each call returns a new Runnable, which is why the instance is kept in positionTicker.
     */
    private Runnable createPositionTicker() {
        VideoSpeedPresenter3 that = this;
        return that::onPositionTick;
    }

    /**
     * Called from onDestroy after the ticker is stopped, so no tick reaches the released view.
     */
    private void resetState() {
        audioManager.setEnabled(true);
        view.release();
    }

    public boolean isValidItem(ClipInfo data) {
        return data != null;
    }

    // -1 when no start position was passed in
    private long readStartPosition(Bundle bundle) {
        long position = bundle != null ? bundle.getLong(StringDecoder.decode("", ""), -1) : -1;
        return position;
    }

    @Override
    public void onPositionChanged(long us) {
        // Negative positions and any updates after canSwitch are dropped, so the progress view is
        // not moved while the final seek runs.
        if (currentItem == null) {
            return;
        }
        if (us >= 0 && !released) {
            super.onPositionChanged(us);
        }
    }

    /**
     * In the view's tab numbering, 0 is the in tab, 1 the out tab and 3 the loop tab; true here
     * means the preview plays from the clip start.
     */
    private boolean isPlayableState(int state) {
        return state == 0 || state == 3;
    }

    /**
     * Receives the chosen mode; mode 0 zeroes the length, so with mode 0 only the frame is
     * refreshed instead of replaying.
     */
    private boolean shouldRefreshSpeed(AnimationParams params, int state) {
        return params.hasAnimation() && state != 0;
    }

    /**
     * Polls the player and re-posts itself every 15 ms until stopPositionTicker removes it.
     */
    private void onPositionTick() {
        long message = player.getCurrentPosition();
        view.updateProgress(message);
        pauseIfReached(message);
        mainHandler.postDelayed(positionTicker, 15L);
    }

    private void pauseIfReached(long position) {
        AnimationParams params = getAnimationParams();
        if (params == null || !needResume) {
            return;
        }
        // Example: clip start 10,000,000 µs, inDuration 1,000,000, position 10,990,000 gives
        // 990,000 − 1,000,000 = −10,000, which is ≥ −15,000, so it pauses.
        long time = toClipTime(position) - params.inDuration;
        if (time >= -TimeUnit.MILLISECONDS.toMicros(15L)) { // Has Reached
            needResume = false;
            player.pause();
        }
    }

    /**
     * The first callback's result is ignored; only the list callback is used.
     */
    private static void onFlagUpdate(Boolean success) {
    }

    private void applyKeyframes(AnimationParams params, List keyframes) {
        ((VideoClipEditView) view).setItems(keyframes);
        // Loop wins and selects tab 3; otherwise an in animation, or no out animation at all,
        // selects 0; only an out animation alone selects 1.
        int state = params.hasLoopAnimation()
                ? 3 : params.hasInAnimation() || !params.hasOutAnimation()
                ? 0
                : 1;
        view.setSelectedTab(state);
    }

    private void observeClipChanges() {
        AnimationParams params = getAnimationParams();
        // Params are captured before the asynchronous fetch; the callback applies them once the
        // list arrives.
        ColorRepository.INSTANCE.fetchColors(context, VideoSpeedPresenter3::onFlagUpdate, (List colors) -> {
            VideoSpeedPresenter3.this.applyKeyframes(params, colors);
        });
    }

    /**
     * Starts only if the player is stopped, so repeated posts do not restart it.
     */
    private void startPlayerIfNeeded() {
        if (!player.isPlaying()) {
            player.start();
            mainHandler.post(positionTicker);
        }
    }


    /**
     * Clip-relative time is absolute time minus the clip start; toAbsoluteTime is the inverse.
     */
    public long toClipTime(long absoluteTime) {
        return absoluteTime - currentItem.getStartTime();
    }

    public long toAbsoluteTime(long relativeTime) {
        return relativeTime + currentItem.getStartTime();
    }

    @Override
    protected int getErrorCode() {
        return AnalyticsEvent.SPEED_EDIT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPositionTicker();
        resetState();
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle1) {
        super.onCreate(intent, bundle, bundle1);
        // Must be set before restorePlayback, which clamps it into the clip.
        startPosition = readStartPosition(bundle);

        // initSpeedCurve creates durationScaler, so it has to run before anything reads percents.
        initSpeedCurve();
        restorePlayback();
        observeClipChanges();
    }

    // Accessor(s) -----------------------------------------------------------------------------------

    @Override
    public boolean supportsSeek() {
        // Seeking is refused after release and while the user drags, so outside seeks do not fight
        // the drag.
        return !released && super.supportsSeek() && !scrubbing;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }


    // Speed Curve -----------------------------------------------------------------------------------

    public float getSpeedPercent() {
        AnimationParams params = getAnimationParams();
        // A loop keeps its length in inDuration (see applySpeedChange), so the loop percent is
        // inDuration scaled to the clip.
        return params == null // Defensive programming
                || !params.hasLoopAnimation() ? 0F
                : durationScaler.toFraction(params.inDuration) * 100F;
    }

    public long getStartOffset() {
        AnimationParams params = getAnimationParams();
        return params == null ? 0L : params.outDuration;
    }

    public float getInPercent() {
        AnimationParams params = getAnimationParams();
        return params == null // Defensive programming
                || !params.hasInAnimation() ? 0F
                : durationScaler.toFraction(params.inDuration) * 100F;
    }

    public float getOutPercent() {
        AnimationParams params = getAnimationParams();
        return params == null || !params.hasOutAnimation() ? 0F
                : durationScaler.toFraction(params.outDuration) * 100F;
    }

    public long getClipDuration() {
        AnimationParams params = getAnimationParams();
        // A combo animation reports 0 here; otherwise this is inDuration.
        return params == null || params.hasComboAnimation() ? 0L
                : params.inDuration;
    }

    public String formatSpeed(float percent) {
        // The percent is turned into microseconds and then divided by 1E06 to give seconds for the
        // format.
        long duration = durationScaler.fractionToMicros(percent / 100F);
        return String.format(StringDecoder.decode("", ""), duration / 1E06F);
    }

    /* Apply speed curve change. Update animation parameters */

    public void setCurvePercent(float in, float out, boolean fixedIn) {
        // Only one side is written per call, chosen by fixedIn; the other argument is ignored. No
        // clamping is done here.
        AnimationParams params = getAnimationParams();
        if (params == null) {
            return;
        }
        if (fixedIn) {
            params.inDuration = durationScaler.fractionToMicros(in / 100F);
        } else {
            params.outDuration = durationScaler.fractionToMicros(out / 100F);
        }
    }

    public void pauseIfPlaying() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public void resumeAfterEdit(boolean asFastAsPossible) {
        startPlayback(asFastAsPossible);
    }

    public void seekPreview(long offset) {
        // The offset is clip-relative and is converted to absolute before seeking.
        player.seekTo(-1, toAbsoluteTime(offset), false);
    }

    public void onSpeedModeChanged(int mode, int state) {
        // Pausing and clearing needResume first stops an earlier preview's pending auto-pause from
        // cutting into the new one.
        player.pause(); //  Reset state
        needResume = false;

        AnimationParams params = getAnimationParams();
        if (params == null) {
            return;
        }

        // States 0 and 1 edit the in or out part; state 3 edits the loop.
        if (state == 0 || state == 1) {
            applyCurveChange(mode, state, params);
        }

        if (state == 3) {
            applySpeedChange(mode, params);
        }

        // Example: choosing a non-zero in mode on tab 0 replays from the start and pauses at the
        // end of the in part; choosing mode 0 only refreshes the frame.
        if (shouldRefreshSpeed(params, mode)) {
            boolean asFast = isPlayableState(state);
            startPlayback(asFast);
        } else {
            player.refresh();
        }

        view.setSelectedTab(state);
        refreshState();
    }

    private void applyCurveChange(int mode, int state, AnimationParams params) {
        /* Calculate animation params */
        if (!params.isInTypeSet() && !params.isOutTypeSet() && mode == 0) {
            return;
        }
        // In/out and loop exclude each other, so switching to in/out clears the loop's length and
        // type.
        if (params.hasLoopAnimation() || params.hasComboAnimation()) {
            params.inDuration = 0;
            params.loopType = 0;
        }
        // A newly enabled in or out animation gets a default length from the adjust helpers.
        if (!params.hasInAnimation() && state == 0 && mode != 0) {
            adjustStartOffset(params);
        }
        if (!params.hasOutAnimation() && state == 1 && mode != 0) {
            adjustEndOffset(params);
        }
        /* Update views and animation params */
        if (state == 0) {
            // Mode 0 also zeroes the length, so a disabled side no longer adds to in+out.
            view.selectInItem(params.inItemIndex(mode));
            if (mode == 0) {
                params.inDuration = 0;
            }
            params.inType = mode;
        }
        if (state == 1) {
            view.selectOutItem(params.outItemIndex(mode));
            if (mode == 0) {
                params.outDuration = 0;
            }
            params.outType = mode;
        }
    }

    private void applySpeedChange(int mode, AnimationParams params) {
        // Choosing mode 0 when no loop is set changes nothing.
        if (!params.hasLoopAnimation() && mode == 0) {
            return;
        }

        // A loop clears both in and out types and the out length.
        params.inType = 0;
        params.outType = 0;
        params.outDuration = 0;
        if (!params.hasLoopAnimation() && mode != 0) {
            // Default loop length is the smaller of 5 s and the clip: a 3 s clip gives 3,000,000
            // µs, an 8 s clip 5,000,000.
            params.inDuration = Math.min(TimeUnit.MILLISECONDS.toMicros(5000L), currentItem.getDuration());
        }
        view.selectLoopItem(params.loopItemIndex(mode));
        if (mode == 0) {
            params.inDuration = 0;
        }
        params.loopType = mode;
    }

    /**
     * Clips of 2 s or more get a 1 s in part, and the out part shrinks so in+out fits; e.g. 2.5 s
     * with out 2 s gives in 1 s and out 1.5 s. Shorter clips split in half: 1.2 s gives in 0.6 s
     * and caps out at 0.6 s.
     */
    private void adjustStartOffset(AnimationParams params) {
        if (currentItem.getDuration() >= TimeUnit.MILLISECONDS.toMicros(2000L)) {
            params.inDuration = Math.min(TimeUnit.MILLISECONDS.toMicros(1000L), currentItem.getDuration());
            if (params.outDuration + params.inDuration > currentItem.getDuration()) {
                params.outDuration = currentItem.getDuration() - params.inDuration;
            }
        } else {
            params.inDuration = currentItem.getDuration() / 2L;
            if (params.outDuration > currentItem.getDuration() / 2L) {
                params.outDuration = currentItem.getDuration() / 2L;
            }
        }
    }

    /**
     * Mirror of adjustStartOffset with the roles of in and out swapped.
     */
    private void adjustEndOffset(AnimationParams params) {
        if (currentItem.getDuration() >= TimeUnit.MILLISECONDS.toMicros(2000L)) {
            params.outDuration = Math.min(TimeUnit.MILLISECONDS.toMicros(1000L), currentItem.getDuration());
            if (params.inDuration + params.outDuration > currentItem.getDuration()) {
                params.inDuration = currentItem.getDuration() - params.outDuration;
            }
        } else {
            params.outDuration = currentItem.getDuration() / 2L;
            if (params.inDuration > currentItem.getDuration() / 2L) {
                params.inDuration = currentItem.getDuration() / 2L;
            }
        }
    }

    // Player Interface -----------------------------------------------------------------

    @Override
    public void onStateChanged(int state, int width, int height, int rotation) {
        // State 1 and every state after release are ignored; state 3 starts the ticker, 2 and 4
        // stop it.
        if (state == 1 || released) {
            return;
        }
        super.onStateChanged(state, width, height, rotation);
        switch (state) {
            case 3:
                schedulePositionTicker();
                break;
            case 2:
            case 4:
                stopPositionTicker();
                break;
        }
        view.onPlayerStateChanged(state, width, height, rotation);
    }

    private void schedulePositionTicker() {
        // The null check keeps the ticker from being posted twice.
        if (positionTicker == null) {
            positionTicker = createPositionTicker();
            mainHandler.post(positionTicker);
        }
    }

    public void onScrubStart() {
        // Clears any pending auto-pause so that releasing the drag does not trigger it.
        scrubbing = true;
        needResume = false;
        player.pause();
    }

    public void onScrubEnd(long position) {
        scrubbing = false;
        // The drag position is clip-relative.
        player.seekTo(-1, toAbsoluteTime(position), true);
    }

    @Override
    protected boolean isSameItem(PipItem oldClip, PipItem newClip) {
        // Two items count as the same when their animation params are equal, whatever else
        // differs.
        return oldClip != null && newClip != null
                && oldClip.getAnimationParams().equals(newClip.getAnimationParams());
    }

    private void stopPositionTicker() {
        if (positionTicker != null) {
            mainHandler.removeCallbacks(positionTicker);
            positionTicker = null;
        }
    }

    @Override
    public boolean canSwitch() {
        super.canSwitch();
        // released is set before seeking so that position and state callbacks caused by the seek
        // are ignored. The position is read before the range is reset.
        released = true;
        long time = player.getCurrentPosition();
        resetPlaybackRange();
        if (currentItem == null) {
            return false;
        }
        commitClip();
        seekInClip(time);
        notifyClipsChanged(false);
        return true;
    }

    private void resetPlaybackRange() {
        player.pause();
        audioManager.setEnabled(true);
        // Widens playback back to the whole timeline, undoing restorePlayback's clip-only range.
        player.setPlaybackRange(0, Long.MAX_VALUE);
    }

    private void seekInClip(long offset) {
        long time = offset;
        // Example: clip 2,000,000–6,000,000 µs and time 7,000,000 clamp to 5,999,999, and the
        // result is also kept below the total duration.
        time = Math.max(currentItem.getStartTime(), Math.min(currentItem.getEndTime() - 1, time));
        time = Math.min(time, clipManager.getTotalDuration() - 1);
        ClipPosition position = locate(time);
        // locate maps the absolute time to a clip index and offset; -1 means no clip was found, so
        // no seek happens.
        if (position.index != -1) {
            player.seekTo(position.index, position.startTime, true);
            view.updateClipPosition(position.index , position.startTime);
        }
    }

    private void initSpeedCurve() {
        VideoClip2 cb = currentItem.getMediaClip();
        // The scaler maps percents against this clip's duration.
        durationScaler = new DurationScaler(currentItem.getDuration());
        view.setClip(cb);
        view.setDuration(currentItem.getDuration());
    }

    public AnimationParams getAnimationParams() {
        // Never returns null: without an item a fresh object is returned, so edits made then are
        // not kept.
        return currentItem == null ? new AnimationParams() : currentItem.getAnimationParams();
    }

    private void startPlayback(boolean asFast) {
        AnimationParams params = getAnimationParams();
        if (params == null) {
            return;
        }
        // reset  & ensure resume start
        stopPositionTicker();
        // Cleared first, then set only for the from-start case, so the tail preview never
        // auto-pauses.
        needResume = false;
        if (asFast) {
            // play from the start and pause once the in part is done
            needResume = true;
            seekToStart();
        } else {
            // play the tail covered by the out part
            long offset = currentItem.getEndTime() - params.outDuration;
            long minimumWindow = getDuration();
            if (offset < minimumWindow) {
                player.seekTo(-1, offset, true);
            } else {
                seekToStart();
            }
        }

        VideoSpeedPresenter3 that = this;
        // The start is posted rather than run directly, so it runs after the seek has been issued.
        ThreadUtils.post(that::startPlayerIfNeeded);
    }

    // limit playback to the clip and seek to the start position
    private void restorePlayback() {
        if (currentItem == null) {
            return;
        }
        player.pause();
        // End − 1 keeps the range inside the clip, as the clamps elsewhere do.
        player.setPlaybackRange(currentItem.getStartTime(), currentItem.getEndTime() - 1);
        long time = clampStartPosition();
        view.updateProgress(time);
        player.seekTo(-1, time, true);
    }

    private long clampStartPosition() {
        // Example: startPosition −1 with a clip starting at 2,000,000 gives 2,000,000; a value
        // past the end gives endTime − 1.
        return Math.max(currentItem.getStartTime(), Math.min(startPosition, currentItem.getEndTime() - 1));
    }


}

/*
 * Drives the clip animation screen. On create it builds a TimelineScale from the edited clip's
 * timeline duration, loads that clip alone into the player, and fetches the animation list to pick
 * the starting category. Slider percentages are converted to microsecond durations through
 * timelineScale and written straight into the clip's AnimationParams. Choosing an animation
 * rewrites those params, previews them from the clip start or from the outro start, and saves a
 * draft. During playback a 15 ms main-handler loop pushes positions to the view and pauses an
 * intro preview at the intro's end; pendingAutoPause and progressRunnable are the state these
 * paths share.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.history.ResourceIds;
import app.mvp.view2.TrackView2;
import app.settings.ClipAnimationInfoLoader;
import app.settings.MediaInfo;
import app.util.Logger;
import app.util.ThreadUtils;
import app.util3.TimelineScale;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ClipAnimationPresenter extends SingleClipEditPresenter<TrackView2> {

    /**
     * Null until initTimeline runs, and processCreate skips that when there is no clip; the
     * percent helpers below dereference it.
     */
    private TimelineScale timelineScale;


    /**
     * Set by startDragging and cleared by stopDragging; while true, supportsRestore returns false.
     */
    private boolean isDragging;

    /**
     * Non-null only while the polling loop is scheduled; while it is set, onPositionChanged stops
     * forwarding positions so the tick alone drives the view.
     */
    private Runnable progressRunnable;

    /**
     * Set only when previewAnimation starts from the clip start; cleared by the tick at the
     * intro's end, or by a drag, a new selection or a new preview.
     */
    private boolean pendingAutoPause;

    public ClipAnimationPresenter(TrackView2 view) {
        super(view);
    }

    public boolean isMediaInfoValid(MediaInfo mediaInfo) {
        return mediaInfo != null;
    }

    @Override
    public String getPresenterTag() {
        return "ClipAnimationPresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle viewIntentExtra) {
        super.processCreate(intent, savedInstanceState, viewIntentExtra);
        // On this early return, timelineScale stays null and no animation list is requested.
        if (getClip() == null) {
            Logger.error("ClipAnimationPresenter", "onPresenterCreated failed: currentClip == null");
            return;
        }
        // Must come before any progress getter runs, because it creates timelineScale.
        initTimeline();

        loadAnimations();

    }

    @Override
    protected boolean isClipChanged(VideoClip currentClip, VideoClip snapshotClip) {
        // A null on either side counts as unchanged.
        if (currentClip == null || snapshotClip == null)
            return false;

        return currentClip.getTransitionInfo().equals(snapshotClip.getTransitionInfo());
    }

    @Override
    public boolean canApply() {
        super.canApply();

        // Lifts any playback range limit before the screen is left.
        player.setPlaybackRange(0, Long.MAX_VALUE);
        view.setTimelineEnabled(false);

        promptIfChanged(false);

        // Pauses, removes the clip at its index, seeks to the clamped target position and selects
        // the clip in the view.
        refreshEditedClip(editedClipIndex);

        if (player != null) {
            if (player.isPlaying())
                player.pause();
            player.setPreviewEnabled(false);
        }

        // Reports true whatever super.canApply returned.
        return true;
    }

    @Override
    public boolean supportsRestore() {
        return super.supportsRestore() && !isDragging;
    }

    @Override
    protected int getResultCode() {
        return ResourceIds.CLIP_ANIMATION;
    }

    @Override
    public void onRangeChanged(int playState, int rangeStart, int rangeEnd, int rangeDuration) {
        super.onRangeChanged(playState, rangeStart, rangeEnd, rangeDuration);
        // States 2 and 4 stop the polling loop and 3 starts it; any other state leaves the loop as
        // it is.
        switch (playState) {
            case 2:
                cancelProgressRunnable();
                break;
            case 3:
                startProgressRunnable();
                break;
            case 4:
                cancelProgressRunnable();
                break;
        }
        view.onRangeChanged(playState, rangeStart, rangeEnd, rangeDuration);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Stops the handler from re-posting ticks after teardown.
        cancelProgressRunnable();
    }

    @Override
    public void onPositionChanged(long positionUs) {
        super.onPositionChanged(positionUs);
        if (progressRunnable == null) {
            view.setCurrentPosition(positionUs);
        }
    }

    public String formatProgress(float percentage) {
        // Percent becomes a fraction, then microseconds, then seconds with one decimal; if
        // fractionToDuration(0.5) gives 1,500,000 µs, the text is "1.5s".
        return String.format("%.1fs", timelineScale.fractionToDuration(percentage / 100) / 1E6f);
    }

    private void initTimeline() {
        timelineScale = new TimelineScale(currentClip.getTimelineDuration());
        view.setTimelineClip(currentClip);
        view.setTimelineDuration(currentClip.getTimelineDuration());
        // Converts the saved timeline position to a clip-relative one; the -1 "unset" value, or
        // any position before the clip, clamps to 0.
        view.setCurrentPosition(Math.max(0, restorePosition - currentClip.getStartOffset()));
        // Puts only the edited clip into player slot 0.
        prepareClip(editedClipIndex);
    }

    public AnimationParams getAnimationParams() {
        // The fresh params keep callers non-null, but edits to them are stored on no clip.
        if (currentClip == null) {
            return new AnimationParams();
        }
        return currentClip.getTransitionInfo();
    }

    private void loadAnimations() {
        // Params are captured now and used when the list arrives.
        AnimationParams animationParams = getAnimationParams();
        ClipAnimationInfoLoader.INSTANCE.getAnimations(
                context,
                ClipAnimationPresenter::ignoreResult,
                list -> onAnimationListLoaded(animationParams, list));
    }

    private static void ignoreResult(Boolean ignored) {
    }

    private void onAnimationListLoaded(
            AnimationParams animationParams, List<MediaInfo> animationList) {
        view.setAnimations(animationList);
        int category;
        // Filter-type params select category 3, an intro/overlay or the absence of any outro
        // selects 0, and only an outro on its own selects 1.
        if (animationParams.isFilterType()) {
            category = 3;
        } else if (animationParams.hasIntroOrOverlay() || !animationParams.hasOutroAny()) {
            category = 0;
        } else {
            category = 1;
        }
        view.setCategory(category);
    }

    public float getIntroProgress() {
        AnimationParams animationParams = getAnimationParams();
        if (animationParams != null && animationParams.isFilterType())
            return timelineScale.durationToFraction(animationParams.introDuration) * 100;

        return 0;
    }

    public float getIntroOverlayProgress() {
        AnimationParams animationParams = getAnimationParams();
        if (animationParams != null && animationParams.hasIntroOrOverlay())
            return timelineScale.durationToFraction(animationParams.introDuration) * 100;

        return 0;
    }

    public float getOutroProgress() {
        AnimationParams animationParams = getAnimationParams();
        // The outro length is stored in comboDuration.
        if (animationParams != null && animationParams.hasOutroAny())
            return timelineScale.durationToFraction(animationParams.comboDuration) * 100;

        return 0;
    }

    public void setAnimationProgress(float intro, float combo, boolean isIntro) {
        AnimationParams animationParams = getAnimationParams();
        if (animationParams == null) {
            return;
        }
        // Only one argument is used: intro writes introDuration, otherwise combo writes
        // comboDuration, the outro length.
        if (isIntro)
            animationParams.introDuration = timelineScale.fractionToDuration(intro / 100);
        else
            animationParams.comboDuration = timelineScale.fractionToDuration(combo / 100);
    }

    public void pauseIfPlaying() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public void startPreview(boolean fromStart) {
        if (player != null)
            player.pause();

        previewAnimation(fromStart);
    }

    /**
     * Takes a 0–1 fraction, not a percent: 0.25 of a 4,000,000 µs clip gives 1,000,000 µs.
     */
    public long progressToTime(float progress) {
        if (currentClip == null) {
            return 0;
        }
        return (long) (progress * currentClip.getTimelineDuration());
    }

    public void seekPlayer(long timeUs) {
        player.seek(-1, timeUs, false);
    }

    public void applyAnimationSelection(int position, int viewCategory) {
        player.pause();
        // The user's choice replaces any pending intro auto-pause.
        pendingAutoPause = false;

        AnimationParams animationParams = getAnimationParams();
        if (animationParams == null) {
            return;
        }

        // Categories 0 and 1 change intro/outro, 3 changes the combo; any other value changes no
        // params but still previews or stops and saves.
        if (viewCategory == 0 || viewCategory == 1) {
            applyAnimationTypeChange(position, viewCategory, animationParams);
        }

        if (viewCategory == 3) {
            applyComboTypeChange(position, animationParams);
        }

        // Selecting type 0, or leaving no animation at all, stops playback; categories 0 and 3
        // preview from the start, 1 from the outro.
        if (isAnimationActive(animationParams, position)) {
            previewAnimation(isIntroOrCombo(viewCategory));
        } else {
            player.stop();
        }

        view.setCategory(viewCategory);
        // Persists after every selection.
        saveDraft();
    }

    private boolean isIntroOrCombo(int category) {
        return category == 0 || category == 3;
    }

    public void startDragging() {
        isDragging = true;
        // Prevents the tick from pausing the player on its own after the drag.
        pendingAutoPause = false;
        player.pause();
    }

    public void stopDragging(long position) {
        isDragging = false;
        player.seek(-1, position, true);
    }

    public float timeToProgress(long timeUs) {
        if (currentClip == null) {
            return 0;
        }

        // Inverse of progressToTime; a zero-length clip gives a non-finite result.
        return timeUs / (float) currentClip.getTimelineDuration();
    }

    private boolean isAnimationActive(AnimationParams params, int selectedType) {
        return params.hasAnyAnimation() && selectedType != 0;
    }

    private void previewAnimation(boolean fromStart) {
        AnimationParams animationParams = getAnimationParams();
        if (animationParams == null) {
            return;
        }

        // A fresh loop starts when the player reports state 3 again.
        cancelProgressRunnable();

        pendingAutoPause = false;
        // From the start, the tick pauses at introDuration; otherwise a 5,000,000 µs clip with a
        // 1,000,000 µs outro is sought to 4,000,000 µs.
        if (fromStart) {
            pendingAutoPause = true;
            resetPlayer();
        } else {
            // Preview only the tail of the clip where the outro animation plays.
            player.seek(
                    -1,
                    currentClip.getTimelineDuration() - animationParams.comboDuration,
                    true);
        }

        // Posted so playback begins after the seek or reset; startPlayback checks isPlaying, so
        // repeated posts don't restart it.
        ThreadUtils.runOnMainThread(this::startPlayback);
    }

    private void startPlayback() {
        if (!player.isPlaying()) {
            player.start();
        }
    }

    private void applyAnimationTypeChange(int animationType, int category, AnimationParams params) {
        // Choosing "none" when neither intro nor outro is set changes nothing.
        if (!params.hasIntro() && !params.hasOutro() && animationType == 0) {

            return;
        }

        // Intro/outro and combo exclude each other, so an active combo is cleared along with its
        // length kept in introDuration.
        if (params.isFilterType()) {
            params.introDuration = 0;
            params.comboType = 0;
        }

        // A newly added intro or outro gets a default length, and the other side shrinks to fit.
        if (!params.hasIntroOrOverlay() && category == 0 && animationType != 0) {
            adjustIntroTime(params);
        }

        if (!params.hasOutroAny() && category == 1 && animationType != 0) {
            adjustOutroTime(params);
        }

        if (category == 0) {

            // The view is told before introType is overwritten, so the comparison still sees the
            // old type.
            view.setIntroEffect(params.isIntroTypeChanged(animationType));
            if (animationType == 0) {
                params.introDuration = 0;
            }
            params.introType = animationType;

        }

        if (category == 1) {
            view.setOutroEffect(params.isOutroTypeChanged(animationType));
            if (animationType == 0)
                params.comboDuration = 0;
            params.outroType = animationType;
        }
    }

    private void applyComboTypeChange(int comboType, AnimationParams animationParams) {
        // Choosing "none" when no combo is active changes nothing.
        if (!animationParams.isFilterType() && comboType == 0) {
            return;
        }

        // A combo replaces intro and outro, so both types and the outro length are cleared.
        animationParams.introType = 0;
        animationParams.outroType = 0;
        animationParams.comboDuration = 0;

        if (!animationParams.isFilterType() && comboType != 0) {

            // A new combo defaults to 5 s or the whole clip if shorter: a 3 s clip gets 3,000,000
            // µs. An existing combo keeps its length.
            animationParams.introDuration = Math.min(TimeUnit.MILLISECONDS.toMicros(5000), currentClip.getTimelineDuration());
        }

        // Compared before comboType is overwritten.
        view.setComboEffect(animationParams.isComboTypeChanged(comboType));

        if (comboType == 0) {
            animationParams.introDuration = 0;
        }

        animationParams.comboType = comboType;
    }

    // Gives the intro a default length and shortens the outro so both fit into the clip.
    private void adjustIntroTime(AnimationParams params) {

        // On a 2.2 s clip the intro becomes 1 s, and a 1.5 s outro is cut to 1.2 s. Below 2 s, a
        // 1.5 s clip gets a 0.75 s intro and an outro capped at 0.75 s.
        if (currentClip.getTimelineDuration() >= TimeUnit.MILLISECONDS.toMicros(2000)) {

            params.introDuration = Math.min(TimeUnit.MILLISECONDS.toMicros(1000), currentClip.getTimelineDuration());
            if (params.comboDuration + params.introDuration > currentClip.getTimelineDuration()) {

                params.comboDuration = currentClip.getTimelineDuration() - params.introDuration;
            }
        } else {

            params.introDuration = currentClip.getTimelineDuration() / 2;
            if (params.comboDuration > currentClip.getTimelineDuration() / 2) {

                params.comboDuration = currentClip.getTimelineDuration() / 2;
            }
        }
    }

    // Gives the outro a default length and shortens the intro so both fit into the clip.
    private void adjustOutroTime(AnimationParams params) {

        // Mirror of adjustIntroTime with the roles swapped: the outro gets the default and the
        // intro is trimmed.
        if (currentClip.getTimelineDuration() >= TimeUnit.MILLISECONDS.toMicros(2000)) {

            params.comboDuration = Math.min(TimeUnit.MILLISECONDS.toMicros(1000), currentClip.getTimelineDuration());
            if (params.introDuration + params.comboDuration > currentClip.getTimelineDuration()) {

                params.introDuration = currentClip.getTimelineDuration() - params.comboDuration;
            }
        } else {

            params.comboDuration = currentClip.getTimelineDuration() / 2;
            if (params.introDuration > currentClip.getTimelineDuration() / 2) {

                params.introDuration = currentClip.getTimelineDuration() / 2;
            }
        }
    }

    private void cancelProgressRunnable() {
        if (progressRunnable != null) {
            mainHandler.removeCallbacks(progressRunnable);
            // Nulling it lets startProgressRunnable schedule a new loop and lets onPositionChanged
            // forward positions again.
            progressRunnable = null;
        }
    }

    private void startProgressRunnable() {
        // The guard keeps at most one loop scheduled.
        if (progressRunnable == null) {
            progressRunnable = createProgressRunnable();
            mainHandler.post(progressRunnable);
        }
    }

    private Runnable createProgressRunnable() {
        return () -> onProgressTick();
    }

    private void onProgressTick() {
        long currentPosition = player.getCurrentPosition();
        view.setCurrentPosition(currentPosition);
        updatePlaybackPosition(currentPosition);
        // Re-posts itself every 15 ms until cancelProgressRunnable removes it.
        mainHandler.postDelayed(progressRunnable, 15);
    }

    private void updatePlaybackPosition(long currentPosition) {
        AnimationParams animationParams = getAnimationParams();
        if (animationParams == null)
            return;
        // Stop the intro preview once playback reaches the end of the intro (15 ms tolerance).
        if (pendingAutoPause &&
                currentPosition - animationParams.introDuration >= -TimeUnit.MILLISECONDS.toMicros(15)) {
            pendingAutoPause = false;
            player.pause();
        }
    }
}

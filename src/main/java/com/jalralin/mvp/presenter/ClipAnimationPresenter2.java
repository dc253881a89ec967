/*
 * Edits and previews the intro, outro and combo animation of one picture-in-picture clip on the
 * shared player. processCreate reads the start position, builds a TimelineScale over the clip
 * duration, limits playback to the clip's range, seeks there, and loads the animation list, whose
 * callback picks the first tab. applyAnimationType edits the clip's AnimationParams in place and
 * replays the preview. A main-thread runnable polls every 15 ms to move the progress bar and, when
 * flagged, pauses after the intro. canApply sets isLeaving, which from then on mutes range and
 * position callbacks and restore.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.graphicsconfig.GraphicsConfigStore;
import app.history.ResourceIds;
import app.mvp.view2.VideoEditView;
import app.settings.ClipAnimationInfoLoader;
import app.settings.MediaInfo;
import app.util.ThreadUtils;
import app.util3.TimelineScale;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ClipAnimationPresenter2 extends PipBaseVideoPresenter<VideoEditView> {
    /**
     * True between beginSeek and endSeek; while set, supportsRestore returns false.
     */
    private boolean isSeeking;
    /**
     * Set by canApply and never cleared here; afterwards onRangeChanged and onPositionChanged drop
     * their callbacks and supportsRestore returns false.
     */
    private boolean isLeaving = false;

    /**
     * Microseconds from the creation bundle, -1 when absent; clampPosition pulls it into the clip
     * range, so -1 becomes the range start.
     */
    private long startPositionUs = -1L;

    /**
     * Set only by playAnimation(true); pauseAtEnd clears it and pauses the player once the intro
     * has played.
     */
    private boolean waitingForPlayback;
    private TimelineScale timeScale;
    /**
     * Non-null exactly while a poll is queued, which is the only thing that stops scheduleProgress
     * from posting a second loop.
     */
    private Runnable progressRunnable;

    public ClipAnimationPresenter2(VideoEditView editView) {
        super(editView);
    }

    /**
     * Hands the edited clip back to the player and records its animation in GraphicsConfigStore;
     * canApply runs it before reseeking.
     */
    private void resetClipAnimation() {
        player.setPipClip(editingClip);
        GraphicsConfigStore.clearStickerAnimation(context, editingClip.getAnimation());
    }

    private Runnable createProgressRunnable() {
        return this::updateProgress;
    }

    /**
     * Converts a clip-relative time to player time, e.g. 200000 with a range start of 1000000
     * gives 1200000; toClipTime is its inverse.
     */
    public long toAbsoluteTime(long clipTime) {
        return clipTime + editingClip.getRangeStart();
    }

    /**
     * Runs on destroy: selects all items again and redraws the view.
     */
    private void enableAnimationMode() {
        itemManager.setAllItemsSelected(true);
        ((VideoEditView) view).refreshView();
    }

    private long readPlaybackPosition(Bundle bundle) {
        if (bundle != null) {
            return bundle.getLong("Key.Player.Current.Position", -1);
        }
        return -1;
    }

    /**
     * Types 0 and 3 replay from the clip start through playAnimation(true); any other type jumps
     * to the outro instead.
     */
    private boolean isPlayingType(int type) {
        return type == 0 || type == 3;
    }

    /**
     * Index 0 never plays, even if some animation is set, so applyAnimationType stops the player
     * for it.
     */
    private boolean shouldPlay(AnimationParams animation, int type) {
        return animation.hasAnyAnimation() && type != 0;
    }

    /**
     * Reposts itself on mainHandler every 15 ms until stopProgress removes it; each tick updates
     * the view and checks whether to pause after the intro.
     */
    private void updateProgress() {
        long position = player.getCurrentPosition();
        ((VideoEditView) view).setProgress(position);
        pauseAtEnd(position);
        mainHandler.postDelayed(progressRunnable, 15L);
    }

    private static void ignoreResult(Boolean result) {
    }

    /**
     * Picks the first tab: 3 for the filter type, 1 when only an outro is present, otherwise 0.
     */
    private void applyLoadedClips(AnimationParams info, List items) {
        ((VideoEditView) view).setAnimationItems(items);
        int type = 0;

        if (info.isFilterType()) {
            type = 3;
        } else if (!info.hasIntroOrOverlay() && info.hasOutroAny()) {
            type = 1;
        }
        ((VideoEditView) view).setAnimationTab(type);
    }

    /**
     * Starting also begins progress polling; if the player is already playing, neither happens.
     */
    private void startPlayerIfNeeded() {
        if (!player.isPlaying()) {
            player.start();
            scheduleProgress();
        }
    }

    private void loadClipAnimations() {
        AnimationParams info = getCurrentAnimationInfo();
        // The info is captured before the asynchronous load, so the callback chooses the tab from
        // the values at load time.
        ClipAnimationInfoLoader.INSTANCE.getAnimations(context, result -> ignoreResult(result),
                list -> applyLoadedClips(info, list));
    }

    private void pauseAtEnd(long position) {
        AnimationParams info = getCurrentAnimationInfo();
        if (info == null) {
            return;
        }
        // With introDuration 500000 µs the tolerance of 15000 µs pauses once the clip-relative
        // position reaches 485000, so polling jitter does not overshoot the intro end.
        if (waitingForPlayback && toClipTime(position) - info.introDuration >= -TimeUnit.MILLISECONDS.toMicros(15)) {
            waitingForPlayback = false;
            player.pause();
        }
    }

    /**
     * Takes 0 to 100 and divides by 100 before scaling; isIn writes introDuration, otherwise the
     * out value is stored in comboDuration.
     */
    public void setAnimationDuration(float inPercent, float outPercent, boolean isIn) {
        AnimationParams info = getCurrentAnimationInfo();
        if (info == null) {
            return;
        }

        if (isIn) {
            info.introDuration = timeScale.fractionToDuration(inPercent / 100.0f);
        } else {
            info.comboDuration = timeScale.fractionToDuration(outPercent / 100.0f);
        }
    }

    public void pauseIfPlaying() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public String formatSeconds(float minFraction) {
        // If the scale maps 50 to 1500000 µs, the microseconds are divided by 1E6 and the result
        // is "1.5s".
        float min = timeScale.fractionToDuration(minFraction / 100.0f) / 1E6f;
        return String.format("%.1fs", min);
    }

    @Override
    public void onRangeChanged(int seekType, int clipIndex, long clipPosition, long absolutePosition) {
        // Type 1 and any callback after canApply are dropped. Types 2 and 4 stop the polling and
        // type 3 restarts it. The view hears about every type that gets past the first check.
        if (seekType == 1 || isLeaving) {
            return;
        }
        super.onRangeChanged(seekType, clipIndex, clipPosition, absolutePosition);
        if (seekType == 2) {
            stopProgress();
        } else if (seekType == 3) {
            scheduleProgress();
        } else if (seekType == 4) {
            stopProgress();
        }
        ((VideoEditView) view).onRangeChanged(seekType, clipIndex, clipPosition, absolutePosition);
    }

    public long toClipTime(long absoluteTime) {
        return absoluteTime - editingClip.getRangeStart();
    }

    public void playAnimationPreview(boolean play) {
        playAnimation(play);
    }

    public void seekPreview(long time) {
        player.seekToClip(-1, toAbsoluteTime(time), false);
    }

    /**
     * Pauses and clears the pending intro pause first. Types 0 and 1 edit the intro or outro and
     * type 3 edits the combo. The index then decides between play and stop, and the type decides
     * whether playback replays from the start or jumps to the outro.
     */
    public void applyAnimationType(int index, int type) {
        player.pause();
        waitingForPlayback = false;

        AnimationParams info = getCurrentAnimationInfo();
        if (info == null) {
            return;
        }
        if (type == 0 || type == 1) {
            applyAnimationChange(index, type, info);
        }
        if (type == 3) {
            applyGroupChange(index, info);
        }
        if (shouldPlay(info, index)) {
            playAnimation(isPlayingType(type));
        } else {
            player.stop();
        }

        ((VideoEditView) view).setAnimationTab(type);

        updateAnimationState();
    }

    public void beginSeek() {
        isSeeking = true;
        waitingForPlayback = false;
        player.pause();
    }

    /**
     * Seeking to the clip-relative time also ends the drag, so restore is allowed again.
     */
    public void endSeek(long clipTime) {
        isSeeking = false;
        player.seekToClip(-1, toAbsoluteTime(clipTime), true);
    }

    public AnimationParams getCurrentAnimationInfo() {
        // Never returns null: without a clip, a fresh AnimationParams is returned, and edits to it
        // belong to no clip.
        if (editingClip == null) {
            return new AnimationParams();
        }
        return editingClip.getAnimation();
    }

    public float getInPercent() {
        AnimationParams info = getCurrentAnimationInfo();
        // A value is reported only for the filter type; otherwise this returns 0.
        if (info != null && info.isFilterType()) {
            return timeScale.durationToFraction(info.introDuration) * 100.0f;
        }
        return 0.0F;
    }

    public long getOutDuration() {
        AnimationParams info = getCurrentAnimationInfo();
        if (info == null) {
            return 0L;
        }
        return info.comboDuration;
    }

    public float getOutPercent() {
        AnimationParams info = getCurrentAnimationInfo();
        // Reports introDuration, not comboDuration, as a percentage when the info has an intro or
        // overlay, and 0 otherwise.
        if (info != null && info.hasIntroOrOverlay()) {
            return timeScale.durationToFraction(info.introDuration) * 100.0f;
        }
        return 0.0F;
    }

    public float getMidPercent() {
        AnimationParams info = getCurrentAnimationInfo();
        if (info != null && info.hasOutroAny()) {
            return timeScale.durationToFraction(info.comboDuration) * 100.0f;
        }
        return 0.0F;
    }

    public long getInDuration() {
        AnimationParams info = getCurrentAnimationInfo();
        // Special type A reports 0 regardless of the stored introDuration.
        if (info == null || info.isSpecialTypeA()) {
            return 0L;
        }
        return info.introDuration;
    }

    @Override
    protected boolean isClipEqual(PipItem clip1, PipItem clip2) {
        // Only the animation params are compared; a null on either side counts as a change.
        if (clip1 == null || clip2 == null) {
            return false;
        }

        return clip1.getAnimation().equals(clip2.getAnimation());
    }

    @Override
    public void onPositionChanged(long time) {
        if (editingClip == null) {
            return;
        }
        // Negative times and any callback after canApply are ignored.
        if (time >= 0 && !isLeaving) {
            super.onPositionChanged(time);
        }
    }

    @Override
    public boolean canApply() {
        // The position is read before pausePlayback widens the range to the whole timeline, so
        // seekInClip can put the playhead back where the preview stood. Without a clip this
        // returns false after pausing.
        super.canApply();
        isLeaving = true;
        long position = player.getCurrentPosition();
        pausePlayback();
        if (editingClip == null) {
            return false;
        }
        resetClipAnimation();
        seekInClip(position);
        promptIfChanged(false);
        return true;
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        stopProgress();
        enableAnimationMode();
    }

    @Override
    protected int getResultCode() {
        return ResourceIds.CLIP_ANIMATION;
    }

    public boolean hasAnimationItem(MediaInfo info) {
        return info != null;
    }

    @Override
    public String getPresenterTag() {
        return "ClipAnimationPresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.processCreate(intent, bundle, bundle2);

        // The position must be read before prepareAnimationPreview, which clamps it and seeks to
        // it.
        startPositionUs = readPlaybackPosition(bundle);

        initTimeScale();
        prepareAnimationPreview();
        loadClipAnimations();
    }

    @Override
    public boolean supportsRestore() {
        return !isLeaving && super.supportsRestore() && !isSeeking;
    }

    private void initTimeScale() {

        // Expects editingClip to be set, because it is dereferenced directly.
        VideoClip videoClip = editingClip.getClip();
        timeScale = new TimelineScale(editingClip.getDuration());

        ((VideoEditView) view).setVideoClip(videoClip);
        ((VideoEditView) view).setTotalDuration(editingClip.getDuration());
    }

    private void prepareAnimationPreview() {
        if (editingClip == null) {
            return;
        }

        player.pause();

        // The end is exclusive by one microsecond: a range of 1000000 to 3000000 plays up to
        // 2999999.
        player.setPlaybackRange(editingClip.getRangeStart(), editingClip.getRangeEnd() - 1L);

        long startTimeUs = clampPosition();
        ((VideoEditView) view).setProgress(startTimeUs);
        player.seekToClip(-1, startTimeUs, true);
    }

    private void scheduleProgress() {
        if (progressRunnable == null) {
            progressRunnable = createProgressRunnable();
            mainHandler.post(progressRunnable);
        }
    }

    /**
     * With replay true, playback starts over and the intro pause is armed. Otherwise playback
     * seeks to the last comboDuration of the range, or starts over when that point is not before
     * the total duration. The start is posted to the main thread.
     */
    private void playAnimation(boolean replay) {
        AnimationParams info = getCurrentAnimationInfo();
        if (info == null) {
            return;
        }
        stopProgress();
        waitingForPlayback = false;

        if (replay) {
            waitingForPlayback = true;
            resetPlayer();
        } else {
            // With rangeEnd 5000000 and comboDuration 1000000, the preview starts at 4000000.
            long startTime = editingClip.getRangeEnd() - info.comboDuration;
            if (startTime < getDurationUs()) {
                player.seekToClip(-1, startTime, true);
            } else {
                resetPlayer();
            }
        }
        ThreadUtils.postToMain(this::startPlayerIfNeeded);
    }

    private void applyAnimationChange(int animationIndex, int type, AnimationParams info) {
        // Choosing "none" when no intro or outro exists changes nothing.
        if (!info.hasIntro() && !info.hasOutro() && animationIndex == 0) {
            return;
        }
        // Filter and special type A clear the intro duration and combo, so an intro or outro does
        // not inherit their timing.
        if (info.isFilterType() || info.isSpecialTypeA()) {
            info.introDuration = 0;
            info.comboType = 0;
        }
        // The first non-zero pick seeds both durations to fit the clip.
        if (!info.hasIntroOrOverlay() && type == 0 && 0 != animationIndex) {
            clampInDuration(info);
        }
        if (!info.hasOutroAny() && type == 1 && 0 != animationIndex) {
            clampOutDuration(info);
        }
        if (type == 0) {
            ((VideoEditView) view).setInSelectedIndex(info.isIntroTypeChanged(animationIndex));
            // Index 0 means none, so its duration is zeroed too.
            if (animationIndex == 0) {
                info.introDuration = 0;
            }
            info.introType = animationIndex;
        }
        if (type == 1) {
            ((VideoEditView) view).setOutSelectedIndex(info.isOutroTypeChanged(animationIndex));
            if (animationIndex == 0) {
                info.comboDuration = 0;
            }
            info.outroType = animationIndex;
        }
    }

    /**
     * Clears the intro, outro and combo durations. On a non-filter clip, the first pick seeds
     * introDuration with the smaller of 5 s and the clip length, and index 0 zeroes it.
     */
    private void applyGroupChange(int animationIndex, AnimationParams info) {
        if (!info.isFilterType() && animationIndex == 0) {
            return;
        }
        info.introType = 0;
        info.outroType = 0;
        info.comboDuration = 0;

        if (!info.isFilterType() && 0 != animationIndex) {
            info.introDuration = Math.min(TimeUnit.MILLISECONDS.toMicros(5000), editingClip.getDuration());
        }
        ((VideoEditView) view).setComboSelectedIndex(info.isComboTypeChanged(animationIndex));

        if (animationIndex == 0) {
            info.introDuration = 0;
        }
        info.comboType = animationIndex;
    }

    /**
     * Clips of at least 2 s get a 1 s intro, and the combo is cut so both fit; e.g. length 2500000
     * with combo 2000000 becomes intro 1000000 and combo 1500000. Shorter clips get half the
     * length for the intro, and the combo is capped at half.
     */
    private void clampInDuration(AnimationParams info) {
        if (editingClip.getDuration() >= TimeUnit.MILLISECONDS.toMicros(2000)) {
            info.introDuration = Math.min(TimeUnit.MILLISECONDS.toMicros(1000), editingClip.getDuration());
            if (info.comboDuration + info.introDuration <= editingClip.getDuration()) {
                return;
            }
            info.comboDuration = editingClip.getDuration() - info.introDuration;
            return;
        }
        info.introDuration = editingClip.getDuration() / 2;
        if (info.comboDuration <= editingClip.getDuration() / 2) {
            return;
        }
        info.comboDuration = editingClip.getDuration() / 2;
    }

    /**
     * Mirrors clampInDuration: the combo takes 1 s or half the length, and the intro is cut to
     * fit.
     */
    private void clampOutDuration(AnimationParams info) {
        if (editingClip.getDuration() >= TimeUnit.MILLISECONDS.toMicros(2000)) {
            info.comboDuration = Math.min(TimeUnit.MILLISECONDS.toMicros(1000), editingClip.getDuration());
            if (info.introDuration + info.comboDuration <= editingClip.getDuration()) {
                return;
            }
            info.introDuration = editingClip.getDuration() - info.comboDuration;
            return;
        }
        info.comboDuration = editingClip.getDuration() / 2;
        if (info.introDuration <= editingClip.getDuration() / 2) {
            return;
        }
        info.introDuration = editingClip.getDuration() / 2;
    }

    private long clampPosition() {
        // Keeps the value in [rangeStart, rangeEnd - 1]; -1 becomes rangeStart.
        return Math.max(editingClip.getRangeStart(), Math.min(startPositionUs, editingClip.getRangeEnd() - 1L));
    }

    private void stopProgress() {
        if (progressRunnable != null) {
            mainHandler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    private void pausePlayback() {
        player.pause();
        itemManager.setAllItemsSelected(true);
        // Removes the clip-only range set by prepareAnimationPreview before leaving.
        player.setPlaybackRange(0, Long.MAX_VALUE);
    }

    private void seekInClip(long position) {
        // Clamps to the clip range and then to the last microsecond of the whole timeline.
        position = Math.min(Math.max(editingClip.getRangeStart(), Math.min(editingClip.getRangeEnd() - 1L, position)),
                clipManager2.getTotalDuration() - 1L);
        SeekInfo seekInfo = buildSeekInfo(position);
        // A clipIndex of -1 means no clip matched, so nothing is sought.
        if (seekInfo.clipIndex != -1) {
            player.seekToClip(seekInfo.clipIndex, seekInfo.clipPosition, true);
            ((VideoEditView) view).setClipPosition(seekInfo.clipIndex, seekInfo.clipPosition);
        }
    }
}

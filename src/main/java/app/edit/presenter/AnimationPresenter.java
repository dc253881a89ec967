/*
 * Drives the clip animation editor. It reads the first timeline clip's transition parameters,
 * loads the animation list and tells the view which mode, animation and progress to show, then
 * writes the user's choices back to every timeline clip. Each clip's AnimationParams holds two
 * sides: startTime with inAnimationType, and duration with outAnimationType. Both times are
 * converted to and from percentages through a DurationScaler built from the first clip's timeline
 * duration. Several methods read clip and timeMapper, which onCreate sets only when a first clip
 * exists. Applying a change pauses the player, rewrites the params, seeks to zero and restarts
 * playback.
 */
package app.edit.presenter;

import android.content.Intent;
import android.os.Bundle;

import presenter.BasePresenter;
import app.util2.DurationScaler;
import app.image.GlLog;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.torsavia.slideshow.edit.loaddata.AnimationLoader;
import com.torsavia.slideshow.edit.loaddata.data.AnimationData;

import java.util.List;

import app.edit.view.AnimationView;
import io.reactivex.functions.Consumer;
import strings.StringDecoder;

public class AnimationPresenter extends BasePresenter<AnimationView> {
    private final String tag = AnimationPresenter.class.getName();
    protected VideoClipItem clip;
    private MediaPlayerWrapper player;

    private DurationScaler timeMapper;

    public AnimationPresenter(AnimationView view) {
        super(view);
    }

    /**
     * Called from applyModeChange only with option 0 or 1, so each call reaches at least one
     * applyEffectRange. For mode 0 on a clip that has any effect, applyEffectRange runs twice with
     * the same arguments.
     */
    private void applyClipMode(int mode, int option, AnimationParams clip) {
        // Mode 0 with an existing effect: apply the effect range first
        if (mode == 0 && (clip.hasAnyOutEffect() || clip.hasAnyEffect())) {
            applyEffectRange(mode, option);
        }

        if (option == 0) {
            applyEffectRange(mode, option);
        } else if (option == 1) {
            applyEffectRange(mode, option);
        }
    }

    /**
     * Picks one effect time from the first clip and copies it to every timeline clip, on the side
     * selected by option. Option 0 writes startTime and inAnimationType, and option 1 writes
     * duration and outAnimationType. Setting one side zeroes the other side if it had an effect,
     * so a clip does not keep both.
     */
    private void applyEffectRange(int mode, int option) {
        // Determine effect time (use transition duration or timeline duration as fallback)
        long effectTime = clip.getTransitionInfo().startTime;
        // Fallback chain: startTime; else duration; else, or when longer than the clip, the full
        // timeline duration. Example: startTime 0, duration 500000 and timeline 3000000 give
        // 500000, while a duration of 4000000 would be capped to 3000000.
        if (effectTime == 0) {
            effectTime = clip.getTransitionInfo().duration;
        }
        if (effectTime == 0 || effectTime > clip.getTimelineDuration()) {
            effectTime = clip.getTimelineDuration();
        }
        // For mode 0, zeroing the time here together with resetting both types in the loop is what
        // removes the effect.
        if (mode == 0) {
            // If mode is 0, use zero effect time
            effectTime = 0;
        }

        // Apply the effect range to all timeline clips
        int clipCount = TimelineManager.getInstance(context).getClipCount();
        // The TimelineManager instance is looked up for each clip, and clips whose transition info
        // is null are skipped.
        for (int i = 0; i < clipCount; i++) {
            AnimationParams transitionInfo = TimelineManager.getInstance(context)
                    .getClip(i)
                    .getTransitionInfo();
            if (transitionInfo != null) {
                if (option == 0) {
                    if (transitionInfo.hasAnyOutEffect()) {
                        transitionInfo.duration = 0;
                        transitionInfo.outAnimationType = 0;
                    }
                    transitionInfo.startTime = effectTime;
                    transitionInfo.inAnimationType = mode;
                } else if (option == 1) {
                    if (transitionInfo.hasAnyEffect()) {
                        transitionInfo.startTime = 0;
                        transitionInfo.inAnimationType = 0;
                    }
                    transitionInfo.duration = effectTime;
                    transitionInfo.outAnimationType = mode;
                }
                // Reset both types if mode is 0
                if (mode == 0) {
                    transitionInfo.inAnimationType = mode;
                    transitionInfo.outAnimationType = mode;
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the animation list load that onCreate started.
        AnimationLoader.INSTANCE.cancelLoad();
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle state) {
        super.onCreate(intent, savedInstanceState, state);

        player = MediaPlayerWrapper.getInstance();

        // Only the first timeline clip supplies the displayed settings. With no clip, nothing is
        // loaded and timeMapper stays null.
        clip = TimelineManager.getInstance(context).getClip(0);
        if (clip == null) return;

        // The scaler is sized to this clip's timeline duration, so the percentages applied to
        // other clips are mapped against the first clip's length.
        timeMapper = new DurationScaler(clip.getTimelineDuration());
        AnimationLoader.INSTANCE.loadAnimationList(context, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {

            }
        }, new Consumer<List<AnimationData>>() {
            @Override
            public void accept(List<AnimationData> list) {
                // Returns early if the view was detached by the time the list arrives.
                if (view.isDetached()) return;
                AnimationParams params = getCurrentClip();
                // Mode selection: 3 for a special category, 1 when only an out effect exists, and
                // otherwise 0, which covers a clip with both effects or with neither.
                int mode;
                if (params.isSpecialCategory()) {
                    mode = 3;
                } else if (!params.hasAnyEffect() && params.hasAnyOutEffect()) {
                    mode = 1;
                } else {
                    mode = 0;
                }
                // Modes 0 and 1 preselect the stored animation type (0 if none) and the matching
                // progress percentage; mode 3 selects -1 with progress 0.
                int selectedAnim;
                float progressLevel = 0.0f;
                if (mode == 0) {
                    selectedAnim = params.hasInAnimation() ? params.inAnimationType : 0;
                    progressLevel = getSpeedProgress();
                } else if (mode == 1) {
                    selectedAnim = params.hasOutAnimation() ? params.outAnimationType : 0;
                    progressLevel = getTimeProgress();
                } else {
                    selectedAnim = -1;
                }

                view.showAnimations(list, mode, selectedAnim, progressLevel);
            }
        });
    }

    /**
     * Converts a percentage of the clip's duration minus its overlap into a formatted string.
     *
     * @param percent1 The percentage, divided by 100 before scaling.
     * @return The formatted duration.
     */
    public String formatDuration(float percent1) {
        // The base is the timeline duration minus the overlap time; for example, 4000000 minus
        // 1000000 gives 3000000. The scaled value is divided by 1,000,000 before formatting, so
        // 1500000 is shown as 1.5.
        long overlapDuration = clip.getOverlapInfo().getEffectiveTimeUs() ;
        long activeDuration = timeMapper.scaleMicros(
                percent1 / 100f,
                clip.getTimelineDuration() - overlapDuration
        );
        // A negative scaled value is clamped to zero, so the formatted time is never negative.
        if (activeDuration < 0) activeDuration = 0L;
        return String.format(
                StringDecoder.decode("", ""),
                activeDuration / 1_000_000f
        );
    }


    /**
     * Returns the AnimationParams for the currently active clip,
     * or a default instance if no clip is active.
     *
     * @return The current clip's transition info or a default AnimationParams instance.
     */
    public AnimationParams getCurrentClip() {
        return clip == null ? new AnimationParams() : clip.getTransitionInfo();
    }

    /**
     * Computes speed progress as a percentage.
     */
    public float getSpeedProgress() {
        AnimationParams info = getCurrentClip();
        if (info != null && info.hasAnyEffect()) {
            // Returns the startTime side as a percentage of the first clip's scale, or 0 when the
            // clip has no such effect.
            return timeMapper.toFraction(info.startTime) * 100f;
        }
        return 0.0f;
    }

    /**
     * Computes time progress as a percentage.
     */
    public float getTimeProgress() {
        AnimationParams info = getCurrentClip();
        if (info != null && info.hasAnyOutEffect()) {
            // Same as getSpeedProgress, but for the duration side.
            return timeMapper.toFraction(info.duration) * 100f;
        }
        return 0.0f;
    }

    /**
     * Writes the same percentage-derived time to every clip: selectedMode 0 sets startTime and any
     * other value sets duration. The time comes from the first clip's scaler, so it is not
     * rescaled for each clip.
     */
    public void setSpeedForClips(float progress, int selectedMode) {
        int clipCount = TimelineManager.getInstance(context).getClipCount();
        for (int i = 0; i < clipCount; i++) {
            AnimationParams info = TimelineManager.getInstance(context).getClip(i).getTransitionInfo();
            if (info != null) {
                long effectTime = timeMapper.fractionToMicros(progress / 100f);

                if (selectedMode == 0) {
                    info.startTime = effectTime;
                } else {
                    info.duration = effectTime;
                }
                GlLog.logMessage("" + StringDecoder.decode("", "") + info.startTime + StringDecoder.decode("", "") + info.duration);
            }
        }
    }


    // Pause the player if it's currently playing
    public void pausePlayback() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public void releasePlayer() {
        // Does nothing until onCreate has set the player; otherwise it pauses and then restarts
        // playback.
        if (player != null) {
            player.pause();
            player.restartPlayback();
        }
    }


    // Apply the user's chosen animation mode and playhead option
    public void applyModeChange(int currentMode, int currentOption) {
        // Steps run in this order: pause, rewrite the params, seek to the start, refresh the
        // view's progress from the updated first clip, and restart playback, so the preview
        // replays from 0 with the new effect.
        player.pause();
        AnimationParams clip = getCurrentClip();
        // If no params are available, the method returns with the player still paused.
        if (clip == null) return;

        if (currentOption == 0 || currentOption == 1) {
            applyClipMode(currentMode, currentOption, clip);
        }

        player.seekTo(0, 0, false);
        // Progress is read after the change is applied, so option 0 shows the new startTime
        // percentage, option 1 shows the new duration percentage and any other option shows 0.
        float progress = currentOption == 0 ? getSpeedProgress() : currentOption == 1 ? getTimeProgress() : 0.0f;
        view.updateProgress(currentOption, currentMode, progress);
        player.restartPlayback();
    }

}

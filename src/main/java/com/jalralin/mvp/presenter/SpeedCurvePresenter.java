/*
 * Drives the editing of the current clip's AnimationParams (in, out and loop types, startTime,
 * duration) from tab and slider input, and plays the affected part back. onCreate builds a
 * DurationScaler over the clip duration, seeks the player to the clip and loads items for the
 * view. While the player reports state 3, a Runnable on mainHandler pushes the position to the
 * view every 15 ms and can pause once playback nears startTime. States 2 and 4 and onResume stop
 * that Runnable. canSwitch restores the full time range and returns to the clip before leaving.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.editor.playback.AnalyticsEvent;
import app.export.ClipInfo;
import app.export.ColorRepository;
import app.mvp.view.TrackView2;
import app.util.AppLog;
import app.util.ThreadUtils;
import app.util2.DurationScaler;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.videoengine.VideoClip2;
import strings.StringDecoder;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SpeedCurvePresenter extends BasePresenter<TrackView2> {
    private static final String TAG = StringDecoder.decode("", "");
    private        boolean        isDragging;
    /**
     * Maps between microseconds and fractions of the current clip; it is created in initCurve, so
     * the percent methods rely on onCreate having found a clip.
     */
    private        DurationScaler speedCurve;
    /**
     * Set when playback restarts from the beginning; pauseAtEnd pauses once near startTime and
     * clears it.
     */
    private        boolean        pausedAtEnd;
    /**
     * Non-null only while the ticker is scheduled; onPositionChanged relies on this to avoid a
     * second source of progress.
     */
    private        Runnable       progressRunnable;

    public SpeedCurvePresenter(TrackView2 trackView) {
        super(trackView);
    }

    /**
     * The loading-state callback from fetchColors is ignored.
     */
    private static void onCurveLoaded(Boolean success) {
    }

    private Runnable createProgressTicker() {
        return () -> onProgressTick();
    }

    private void cancelProgressTicker() {
        if (progressRunnable != null) {
            mainHandler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    //Tick method
    private void onProgressTick() {
        long position = player.getCurrentPosition();
        view.setProgress(position);
        pauseAtEnd(position);
        // Reposting keeps the tick running every 15 ms until cancelProgressTicker removes it.
        mainHandler.postDelayed(progressRunnable, 15);
    }

    private boolean isEdgeMode(int curveTab) {
        return curveTab == 0 || curveTab == 3;
    }

    private boolean isSpeedAdjustable(AnimationParams speed, int type) {
        return speed.hasAnyAnimation() && type != 0;
    }

    private void pauseAtEnd(long position) {
        AnimationParams speed = getCurrentSpeedItem();
        // Pauses from 15,000 µs before startTime onward: with startTime 1,000,000, a position of
        // 985,000 pauses and 980,000 does not.
        if (speed != null && pausedAtEnd && position - speed.startTime >= -TimeUnit.MILLISECONDS.toMicros(15)) {
            pausedAtEnd = false;
            player.pause();
        }
    }

    private void startProgressTicker() {
        if (progressRunnable == null) {
            progressRunnable = createProgressTicker();
            mainHandler.post(progressRunnable);
        }
    }

    private void loadCurveData() {
        AnimationParams speed = getCurrentSpeedItem();
        ColorRepository.INSTANCE.fetchColors(context, SpeedCurvePresenter::onCurveLoaded, list -> updateCurveItems(speed, (List)list));
    }

    private void updateCurveItems(AnimationParams speed, List list) {
        view.setAnimationItems(list);
        // Tab 3 for a loop, tab 1 when only an out animation is set, otherwise tab 0, including
        // when both in and out are set.
        int tabPos = 0;
        if (speed.hasLoopAnimation()) {
            tabPos = 3;
        } else if (!speed.hasInAnimation() && speed.hasOutAnimation()) {
            tabPos = 1;
        }
        view.selectTab(tabPos);
    }

    private void applyConstantSpeed(int category, AnimationParams speed) {
        // Nothing changes when there is no loop and category 0 is chosen. Otherwise in/out types
        // and duration are cleared. A non-zero category without a loop puts startTime at 5,000 ms
        // capped by clip length, e.g. 3,000,000 µs for a 3 s clip; category 0 resets it to 0.
        if (speed.hasLoopAnimation() || category != 0) {
            speed.inAnimationType = 0;
            speed.outAnimationType = 0;
            speed.duration = 0L;
            if (!speed.hasLoopAnimation() && category != 0) {
                speed.startTime = Math.min(TimeUnit.MILLISECONDS.toMicros(5000), currentClip.getDuration());
            }
            view.setLoopSelection(speed.getLoopSelection(category));
            if (category == 0) {
                speed.startTime = 0L;
            }
            speed.category = category;
        }
    }

    private void updateSegmentEdge(int edge, int type, AnimationParams speed) {
        // Choosing edge 0 does nothing when neither an in type nor an out type is set.
        if (!speed.isInTypeSet() && !speed.isOutTypeSet() && edge == 0) return;
        if (speed.hasLoopAnimation()) {
            speed.startTime = 0L;
            speed.category = 0;
        }
        // A non-zero edge on a side with no animation yet gets a default segment before its type
        // is stored.
        if (!speed.hasInAnimation() && type == 0 && edge != 0) {
            clampStartSegment(speed);
        }
        if (!speed.hasOutAnimation() && type == 1 && edge != 0) {
            clampEndSegment(speed);
        }
        if (type == 0) {
            view.setInSelection(speed.getInSelection(edge));
            if (edge == 0) {
                speed.startTime = 0L;
            }
            speed.inAnimationType = edge;
        }
        if (type == 1) {
            view.setOutSelection(speed.getOutSelection(edge));
            if (edge == 0) {
                speed.duration = 0L;
            }
            speed.outAnimationType = edge;
        }
    }

    private void clampStartSegment(AnimationParams speed) {
        // Example: a 4,000,000 µs clip with duration 3,500,000 gets startTime 1,000,000; the
        // segment would end at 4,500,000, so duration becomes 3,000,000. A 1,500,000 µs clip gets
        // startTime 750,000 and a duration of at most 750,000.
        if (currentClip.getDuration() >= TimeUnit.MILLISECONDS.toMicros(2000)) {
            speed.startTime = Math.min(TimeUnit.MILLISECONDS.toMicros(1000), currentClip.getDuration());
            if (speed.startTime + speed.duration > currentClip.getDuration()) {
                speed.duration = currentClip.getDuration() - speed.startTime;
            }
        } else {
            speed.startTime = currentClip.getDuration() / 2;
            if (speed.duration > currentClip.getDuration() / 2) {
                speed.duration = currentClip.getDuration() / 2;
            }
        }
    }

    private void clampEndSegment(AnimationParams speed) {
        // Example: on a 3,000,000 µs clip with startTime 2,500,000, duration 1,000,000 would run
        // past the end, so startTime moves to 2,000,000. Shorter clips get half their length as
        // duration, and startTime is capped at that half.
        if (currentClip.getDuration() >= TimeUnit.MILLISECONDS.toMicros(2000)) {
            speed.duration = Math.min(TimeUnit.MILLISECONDS.toMicros(1000), currentClip.getDuration());
            if (speed.startTime + speed.duration > currentClip.getDuration()) {
                speed.startTime = currentClip.getDuration() - speed.duration;
            }
        } else {
            speed.duration = currentClip.getDuration() / 2;
            if (speed.startTime > currentClip.getDuration() / 2) {
                speed.startTime = currentClip.getDuration() / 2;
            }
        }
    }

    private void initCurve() {
        speedCurve = new DurationScaler(currentClip.getDuration());
        view.setClip(currentClip);
        view.setDuration(currentClip.getDuration());
        // startTime is -1 when the arguments carried none, so the difference goes negative and is
        // clamped to 0.
        view.setProgress(Math.max(0L, startTime - currentClip.getStartTime()));
        resetClipAndSeek(currentIndex);
    }

    @Override
    public void onPositionChanged(long position) {
        super.onPositionChanged(position);
        // While the ticker runs, it is the only thing that updates progress.
        if (progressRunnable == null) {
            view.setProgress(position);
        }
    }

    private void startPlayback() {
        if (!player.isPlaying()) {
            player.start();
        }
    }

    private void playFromCurrent(boolean restart) {
        AnimationParams speed = getCurrentSpeedItem();
        if (speed == null) return;
        cancelProgressTicker();
        pausedAtEnd = false;
        // A restart sets pausedAtEnd and releases the player. Otherwise playback seeks to where
        // the out segment begins, e.g. 4,000,000 µs for a 5,000,000 µs clip with duration
        // 1,000,000. In both cases playback is then started through ThreadUtils.post.
        if (restart) {
            pausedAtEnd = true;
            releasePlayer();
        } else {
            player.seekTo(-1, currentClip.getDuration() - speed.duration, true);
        }
        ThreadUtils.post(() -> startPlayback());
    }

    public boolean isValidItem(ClipInfo info) {
        return info != null;
    }

    public AnimationParams getCurrentSpeedItem() {
        // Without a current clip, a fresh AnimationParams is returned, and edits to it are not
        // stored on any clip.
        return currentClip == null ? new AnimationParams() : currentClip.getAnimationParams();
    }

    public float getInPercent() {
        AnimationParams speed = getCurrentSpeedItem();
        // Each percent getter reads its own field under its own condition: in reads startTime when
        // a loop is set, out reads startTime when an in animation is set, and curve reads duration
        // when an out animation is set. Each returns 0 otherwise and is scaled by speedCurve to
        // 0..100.
        return speed != null && speed.hasLoopAnimation() ? speedCurve.toFraction(speed.startTime) * 100.0F : 0.0F;
    }

    public float getOutPercent() {
        AnimationParams speed = getCurrentSpeedItem();
        return speed != null && speed.hasInAnimation() ? speedCurve.toFraction(speed.startTime) * 100.0F : 0.0F;
    }

    public float getCurvePercent() {
        AnimationParams speed = getCurrentSpeedItem();
        return speed != null && speed.hasOutAnimation() ? speedCurve.toFraction(speed.duration) * 100.0F : 0.0F;
    }

    public String formatDuration(float percent) {
        long micros = speedCurve.fractionToMicros(percent / 100.0f);
        // Microseconds are divided by 1,000,000 to give seconds, e.g. 2,500,000 becomes 2.5,
        // before formatting.
        return String.format(StringDecoder.decode("", ""), micros / 1E06F);
    }

    public long percentToTime(float percent) {
        // The argument is multiplied directly by the clip duration: 0.25 of a 4,000,000 µs clip
        // gives 1,000,000. timeToPercent maps back to the same 0..1 scale.
        return currentClip == null ? 0L : (long) (percent * (float) currentClip.getDuration());
    }

    public float timeToPercent(long time) {
        return currentClip == null ? 0.0f : (float) time / (float) currentClip.getDuration();
    }

    public void setSpeedPercent(float in, float out, boolean isIn) {
        AnimationParams speed = getCurrentSpeedItem();
        if (speed == null) return;
        // Only one value is applied per call, chosen by isIn, after dividing by 100 and mapping
        // through speedCurve.
        if (isIn) speed.startTime = speedCurve.fractionToMicros(in / 100.0f);
        else speed.duration = speedCurve.fractionToMicros(out / 100.0f);
    }

    public void pauseIfPlaying() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public void pauseAndApply(boolean start) {
        if (player != null) player.pause();
        playFromCurrent(start);
    }

    public void seekPlayback(long time) {
        player.seekTo(-1, time, false);
    }

    public void applySpeedChange(int edge, int type) {
        player.pause();
        pausedAtEnd = false;
        AnimationParams speed = getCurrentSpeedItem();
        if (speed == null) return;
        if (type == 0 || type == 1) {
            updateSegmentEdge(edge, type, speed);
        }
        if (type == 3) {
            applyConstantSpeed(edge, speed);
        }
        // The edge is passed as isSpeedAdjustable's type argument. Playback resumes only when some
        // animation is set and edge is not 0, restarting from the beginning for tabs 0 and 3;
        // otherwise the player stops.
        if (isSpeedAdjustable(speed, edge)) {
            playFromCurrent(isEdgeMode(type));
        } else {
            player.stop();
        }
        view.selectTab(type);
        // commitChanges runs last, after the view has switched to the edited tab.
        commitChanges();
    }

    public void beginDragging() {
        isDragging = true;
        pausedAtEnd = false;
        player.pause();
    }

    public void endDragging(long time) {
        isDragging = false;
        player.seekTo(-1, time, true);
    }

    @Override
    public boolean supportsSeek() {
        // While dragging, this override refuses seeks; endDragging then seeks once to the drop
        // position.
        return super.supportsSeek() && !isDragging;
    }

    @Override
    protected int getEventId() {
        return AnalyticsEvent.VIDEO_ANIMATION;
    }

    @Override
    protected boolean isClipChanged(VideoClip2 oldClip, VideoClip2 newClip) {
        // Returns true only when both clips exist and their animation params are equal; if either
        // clip is missing it returns false.
        if (oldClip != null && newClip != null) {

            return oldClip.getAnimationParams().equals(newClip.getAnimationParams());
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        cancelProgressTicker();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onStateChanged(int state, int what, int extra1, int extra2) {
        super.onStateChanged(state, what, extra1, extra2);
        // State 3 starts the ticker, states 2 and 4 stop it, and every state is passed on to the
        // view.
        if (state != 2) {
            if (state == 3) {
                startProgressTicker();
            } else if (state == 4) {
                cancelProgressTicker();
            }
        } else {
            cancelProgressTicker();
        }
        view.updatePlaybackState(state, what, extra1, extra2);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // Without a current clip, nothing is initialised and speedCurve stays null.
        if (getCurrentClip() == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
        } else {
            // initCurve runs first because it creates speedCurve and seeks the player before the
            // items are requested.
            initCurve();
            loadCurveData();
        }
    }

    @Override
    public boolean canSwitch() {
        // The base result is not used. This always returns true after the player is reset to the
        // whole timeline, the clip is sought again and autoplay is turned off.
        super.canSwitch();

        player.setTimeRange(0L, Long.MAX_VALUE);
        view.setControlsEnabled(false);
        notifyClipsChanged(false);
        seekToClip(currentIndex);

        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.setAutoPlay(false);
        }
        return true;
    }
}

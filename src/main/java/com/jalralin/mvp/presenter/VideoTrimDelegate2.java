/*
 * Base controller for trim-style editing of one clip. The constructor takes the player, view,
 * clips and saved overlap info from the host, and the clip managers from their getInstance calls.
 * It then runs initCurrentClipInfo to record the ratios and index, and when restoring it narrows
 * the player to the current clip. Seeks go through seekPlayerToClipTime, which turns a
 * clip-relative offset into a source time for the host. Subclasses supply onEnter, onExit, apply
 * and enterCut, and the cut state goes into a Bundle under fixed keys.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;

import app.util.Logger;

import app.mvp.view2.OpacityView;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.common.TimeUtils;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.SmoothVideoInfo;
import com.jalralin.instashot.videoengine.TimeInfo;
import com.jalralin.instashot.videoengine.VideoClip;

public abstract class VideoTrimDelegate2 {
    Context context;
    /**
     * -1 means no position has been reported; computeSeekTime then falls back to the host's
     * position.
     */
    long pendingPositionUs = -1;
    int currentClipIndex;
    VideoPlayer player;
    VideoEditHost host;
    OpacityView view;
    MediaClipManager timeline;
    PipClipManager audioManager;
    EditableClip tempClip;
    EditableClip currentClip;
    SmoothVideoInfo timelineState;
    /**
     * Overlap info taken from the host; restoreOriginalClip puts these back onto the current clip
     * and the clip before it.
     */
    TimeInfo originalProperty;
    TimeInfo previousProperty;
    long cutStartTime = 0;
    long cutEndTime = 0;
    /**
     * The cut point as an absolute time, not an offset within the clip.
     */
    long cutPositionUs = 0L;
    long seekPositionUs = 0L;

    boolean playbackEnabled = true;
    float originalStartRatio = 0f;
    float originalEndRatio = 0f;
    float cutStartRatio = 0f;
    float cutEndRatio = 0f;

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            view.setTotalDuration(timeline.getTotalDuration());
        }
    };

    VideoTrimDelegate2(Context context, VideoEditHost host, boolean restore) {
        this.context = context;
        this.host = host;
        this.view = host.getOpacityView();
        this.player = host.getPlayer();
        this.tempClip = host.getTempClip();
        this.currentClip = host.getCurrentClip();
        this.originalProperty = host.getOriginalProperty();
        this.previousProperty = host.getPreviousProperty();
        this.timelineState = host.getTimelineState();
        this.timeline = MediaClipManager.getInstance(context);
        this.audioManager = PipClipManager.getInstance(context);

        // initCurrentClipInfo can be overridden and runs during construction, so an override sees
        // the base fields set above but not its own class's field initialisers.
        initCurrentClipInfo();

        if (restore) {
            applyClipSettings(currentClipIndex);
        }
    }

    private void seekToClip(long timeUs) {
        // The offset is relative to the current clip's trimmed start. The clip holding the
        // absolute time may be a different one, and its index and clamped local time drive the
        // seek and the view.
        long timelineUs = timeline.getTrimmedStartTime(currentClipIndex) + timeUs;
        EditableClip clip = timeline.getClipAtTime(timelineUs);
        int clipIndex = timeline.indexOfClip(clip);
        long clipTimeUs = clampClipTime(clipIndex, timelineUs);
        host.seekClipTo(clipIndex, clipTimeUs, true, true);
        view.setCurrentTime(timelineUs);
        view.setTotalDuration(timeline.getTotalDuration());
        view.setClipPosition(clipIndex, clipTimeUs);
    }

    private void releaseAudioHandles() {
        for (EditableClip clip : timeline.getClipList()) {
            if (clip.getOverlapInfo().hasSpeedInfo()) {
                player.removeVideoClip(clip.getOverlapInfo().getSpeedInfo());
            }
        }
    }

    private void applyClipSettings(int index) {
        // setClipIndex is called for every index except the kept one, from the highest down,
        // before the player is cleared and the kept clip is loaded at slot 0 with its overlap set
        // to zero.
        for (int i = timeline.getClipCount() - 1; i >= 0; i--) {
            if (index != i) {
                player.setClipIndex(i);
            }
        }
        player.clearClips();
        player.setMode(4);
        VideoClip clip = timeline.getClipAt(index);
        if (clip != null) {
            VideoClipProperty property = clip.toClipProperty();
            property.overlapDuration = 0;
            property.noTrackCross = false;
            player.setClipProperty(0, property);
        }
    }

    void notifyClipIndex(int index) {
        if (host != null) {
            host.onClipIndexChanged(index);
            view.setClipProgress(index, 0L);
        }
    }

    void seekHost(int clip, long timeUs, boolean userAction, boolean syncRange) {
        if (host != null) {
            host.seekClipTo(clip, timeUs, userAction, syncRange);
        }
    }

    void seekPlayerToClipTime(long timeUs, boolean updateSurface, boolean userAction) {
        // timeUs comes in as an offset from the current clip's start and is made absolute before
        // toSourceTime converts it.
        timeUs = currentClip.getStartTime() + timeUs;
        timeUs = currentClip.toSourceTime(timeUs);
        if (host != null) {
            host.seekTo(timeUs, updateSurface, userAction);
        }
    }

    public void onScrubStart(float ratio) {
        view.setInteractive(false);
        view.setScrubEnabled(false);
    }

    public abstract void onExit();

    void updateSeekProgress(float ratio) {
        // Example: a ratio of 0.25 with an output length of 4000000 gives 1000000; ratios outside
        // 0..1 are clamped first.
        long time = (long) (Math.max(0.0f, Math.min(1.0f, ratio)) * currentClip.getOutputLength());
        view.setPosition(time);
    }

    void setViewPosition(long position) {
        view.setPosition(position);
    }

    void setViewCutPosition(long position) {
        view.setCutPosition(position);
    }

    public void onPause() {
        player.pause();
    }

    public void onStop() {
        player.pause();
    }

    public void setPlaybackEnabled(boolean active) {
        playbackEnabled = active;
    }

    public void onPlayCompleted() {
    }

    public void togglePlayback() {
        if (player.isReady()) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        // Both branches set playbackEnabled back to true.
        playbackEnabled = true;
    }

    /**
     * Both bounds are inclusive. The speed handles of all clips are removed first; clips that come
     * back as null are skipped.
     */
    void refreshClipRange(int first, int last) {
        releaseAudioHandles();
        for (int i = first; i <= last; i++) {
            VideoClip clip = timeline.getClipAt(i);
            if (clip != null) {
                player.setClipProperty(i, clip.toClipProperty());
            }
        }
    }

    public abstract void onEnter();

    public abstract void apply();

    void applyCutRange(int index, float start, float end) {
        // start and end are fractions of the trim span. The start and end progress values are
        // written back only when trimClip reports success.
        long cStartTime = clipTimeAtProgress(currentClip, start);
        long cEndTime = clipTimeAtProgress(currentClip, end);
        player.pause();
        if (timeline.trimClip(currentClip, cStartTime, cEndTime, true)) {
            currentClip.setStartProgress(cutStartRatio);
            currentClip.setEndProgress(cutEndRatio);
            timeline.refreshTimeline();
        }
        // The current index is skipped in the per-clip update and pushed as a property instead;
        // its two neighbours are reloaded afterwards.
        refreshTracks(currentClipIndex);
        refreshClipRange(index - 1, index + 1);
    }

    long clampClipTime(int index, long timeUs) {
        // -1 returns the absolute time unchanged.
        if (index == -1) {
            return timeUs;
        }
        long clipStart = timeline.getTrimmedStartTime(index);
        timeUs = timeUs - clipStart;
        VideoClip clip = timeline.getClipAt(index);
        // keep the position strictly inside the clip
        if (clip != null && timeUs >= clip.getTimelineDuration()) {
            // Example: start 5000000, duration 2000000 and time 7000000 give a local 2000000,
            // which is trimmed to 1999999; a time of 4000000 gives -1000000, which becomes 0.
            timeUs = Math.min(timeUs - 1, clip.getTimelineDuration() - 1);
        }
        return Math.max(0, timeUs);
    }

    public void resetCut() {
        if (currentClip == null) {
            return;
        }
        player.pause();
        clearTempClip();
        currentClip.setRangeStart(getCurrentClipOrTemp().getRangeStart());
        currentClip.setRangeEnd(getCurrentClipOrTemp().getRangeEnd());
        // The seek time is worked out before the range is restored, while currentClip still has
        // its edited start.
        long time = computeSeekTime(currentClip, getCurrentClipOrTemp());
        restoreClipRange(getCurrentClipOrTemp().getStartTime(), getCurrentClipOrTemp().getEndTime());
        seekToClip(time);
    }

    void restoreClipRange(long cStartTime, long cEndTime) {
        player.pause();
        player.reset();
        // false is passed here, unlike the true used in applyCutRange.
        timeline.trimClip(currentClip, cStartTime, cEndTime, false);
        restoreOriginalClip();
        refreshTracks(-1);
    }

    protected float progressOfClip(EditableClip clip, float ratio) {
        long time = clipTimeAtProgress(clip, ratio);
        // The time is taken at a fraction of the trim span but measured against the range span,
        // then clamped to 0..1.
        long duration = clip.getRangeEnd() - clip.getRangeStart();
        return Math.max(0.0f, Math.min(1.0f,
                (time - clip.getRangeStart()) * 1.0f / duration));
    }

    protected long clipTimeAtProgress(EditableClip clip, float ratio) {
        // Example: a ratio of 1.5 is clamped to 1 and returns trimEnd.
        ratio = Math.max(0.0f, Math.min(ratio, 1.0f));
        long time = TimeUtils.interpolateTime(clip.getTrimStart(), clip.getTrimEnd(), ratio);
        return time;
    }

    protected float clipProgressAtTime(EditableClip clip, long time) {
        // The time is clamped into the trim bounds before it is normalised.
        float ratio = TimeUtils.normalizeProgress(
                Math.max(clip.getTrimStart(), Math.min(time, clip.getTrimEnd())),
                clip.getTrimStart(),
                clip.getTrimEnd()
        );
        return Math.max(0.0f, Math.min(1.0f, ratio));
    }

    public void onSeek(float ratio, boolean dragging) {
        view.setInteractive(false);
        view.setScrubEnabled(false);
    }

    void clearTempClip() {
        if (tempClip != null) {
            player.setClipIndex(1);
            tempClip = null;
            host.setTempClip(tempClip);
        }
    }

    public abstract void enterCut();

    public void onRefresh() {
        float progress = view.getProgress();
        host.setProgress(progress);
    }

    public long getCutDurationMs(float start, float end) {
        return 0;
    }

    VideoClip getCurrentClipOrTemp() {
        // Returns the host's editing clip, whatever tempClip holds.
        return host.getEditingClip();
    }

    void initCurrentClipInfo() {
        // Cut and original ratios both start from the clip's stored progress, so a reset can
        // return to them.
        cutStartRatio = currentClip.getStartProgress();
        cutEndRatio = currentClip.getEndProgress();
        originalStartRatio = currentClip.getStartProgress();
        originalEndRatio = currentClip.getEndProgress();
        currentClipIndex = timeline.indexOfClip(currentClip);
        Logger.info("VideoTrimDelegate", "initCurrentClipInfo mCurrentCutStartTimeRatio = " + cutStartRatio);
    }

    public void restoreState(Bundle savedInstanceState) {
        // The index defaults to -1 when it was never saved.
        currentClipIndex = savedInstanceState.getInt("mCurrentCutClipIndex", -1);
        cutStartTime = savedInstanceState.getLong("mCurrentCutStartTime");
        cutEndTime = savedInstanceState.getLong("mCurrentCutEndTime");
        cutPositionUs = savedInstanceState.getLong("mCurrentCutPositionUs");
        seekPositionUs = savedInstanceState.getLong("mCurrentSeekPositionUs");
        cutStartRatio = savedInstanceState.getFloat("mCurrentCutStartTimeRatio");
        cutEndRatio = savedInstanceState.getFloat("mCurrentCutEndTimeRatio");
    }

    public void saveState(Bundle outState) {
        outState.putInt("mCurrentCutClipIndex", currentClipIndex);
        outState.putLong("mCurrentCutStartTime", cutStartTime);
        outState.putLong("mCurrentCutEndTime", cutEndTime);
        outState.putLong("mCurrentCutPositionUs", cutPositionUs);
        outState.putLong("mCurrentSeekPositionUs", seekPositionUs);
        outState.putFloat("mCurrentCutStartTimeRatio", cutStartRatio);
        outState.putFloat("mCurrentCutEndTimeRatio", cutEndRatio);
    }

    public void onRangeChanged(EditableClip clip, int index, int scale, int start, int end) {
    }

    public void onPositionChanged(EditableClip clip, long time) {
        setPendingPosition(time);
    }

    long rangeTimeAtProgress(EditableClip clip, float ratio) {
        return TimeUtils.interpolateTime(clip.getRangeStart(), clip.getRangeEnd(), ratio);
    }

    private void setPendingPosition(long value) {
        pendingPositionUs = value;
    }

    long computeSeekTime(VideoClip oldClip, VideoClip newClip) {
        // Without a reported position, the host's offset from the current clip's start is
        // converted to a source time.
        if (pendingPositionUs == -1) {
            long position = host.getPosition();
            position = currentClip.getStartTime() + position;
            return currentClip.toSourceTime(position);
        }
        // shift the pending position by the start offset, scaled by the playback speed
        double amount = (newClip.getStartTime() - oldClip.getStartTime());
        amount /= newClip.getPlaybackSpeed();
        long time = (long) Math.min(
                newClip.getTimelineDuration(),
                Math.max(0, pendingPositionUs - amount)
        );
        return time;
    }

    public void startPlayback() {
        seekPlayerToClipTime(0L, true, true);
        player.start();
        playbackEnabled = true;
    }

    void refreshTracks(int changedIndex) {
        // Speed info is added for every clip. changedIndex and tempClip are skipped by updateClip;
        // changedIndex gets its full property after the audio items are added.
        for (int i = 0; i < timeline.getClipCount(); i++) {
            VideoClip clip = timeline.getClipAt(i);
            if (clip.getOverlapInfo().hasSpeedInfo()) {
                player.addVideoClip(clip.getOverlapInfo().getSpeedInfo());
            }
            if (changedIndex == i || clip == tempClip) {
                continue;
            }
            player.updateClip(clip, i);
        }
        for (PipItem clip : audioManager.getClips()) {
            player.addAudioClip(clip);
        }
        // With -1, or any index that has no clip, nothing more is pushed.
        VideoClip clip = timeline.getClipAt(changedIndex);
        if (clip != null) {
            VideoClipProperty property = clip.toClipProperty();
            player.setClipProperty(changedIndex, property);
        }
    }

    void restoreOriginalClip() {
        int prevClipIndex = currentClipIndex - 1;
        VideoClip prevClip = timeline.getClipAt(prevClipIndex);
        currentClip.setOverlapInfo(originalProperty);
        currentClip.setSubClipInfo(getCurrentClipOrTemp().getSubClipInfo());
        // The previous clip gets its overlap info back only when both it and previousProperty
        // exist.
        if (previousProperty != null && prevClip != null) {
            prevClip.setOverlapInfo(previousProperty);
        }
        timeline.refreshClipAt(currentClipIndex);
    }
}

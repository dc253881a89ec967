/*
 * Runs a clip-editing screen that swaps among three playback handlers by mode: 0 gives
 * VideoTrimPresenter3, 1 gives CurveSpeedPresenter and 2 gives VideoDurationPresenter. On a fresh
 * start, onCreate resolves the current clip and takes snapshots of its overlap info, the previous
 * clip's overlap info and its speed config, then creates the handler for the current mode. Most
 * public actions are passed to that handler only when both the handler and the clip exist. The
 * snapshots, the base item, speed, mode and last position are saved to the instance-state bundle
 * as JSON and primitives and read back in onRestoreInstanceState. canSwitch validates the clips
 * before it calls the handler's onCreate and reports success.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.editor.playback.AnalyticsEvent;
import app.util.AppLog;
import app.util2.AppToast;
import app.mvp.view.SpeedView;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoTrackItem;
import com.jalralin.instashot.videoengine.TrimInfo;
import com.google.gson.Gson;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class VideoEditPresenter extends VideoPlaybackPresenter<SpeedView> implements VideoEditView {
    private final String tag = StringDecoder.decode("", "");
    /**
     * Snapshots taken in loadTracks: the current clip's overlap info, the previous clip's overlap
     * info, and the current speed config. They are exposed through getSourceAttributes,
     * getTargetAttributes and getMediaSource.
     */
    private TrimInfo primaryAudio;
    private TrimInfo secondaryAudio;
    private VideoTrackItem extraAudio;
    private VideoClipItem project;
    private VideoClipItem timeline;
    private VideoClip2 clip;
    private PlaybackHandler playbackHandler;
    private boolean isPaused = false;
    /**
     * -1 until onCreate derives it or a restore reads it; getSavedPosition returns it.
     */
    private long lastTime = -1;
    /**
     * -1 until the one-argument setVolume stores a ratio here; it is saved and restored with the
     * instance state.
     */
    private float speed = -1.0F;
    /**
     * Defaults to 0, so a fresh screen starts with the trim handler.
     */
    private int mode = 0;
    /**
     * Set in onStateChanged; while it is false, position updates are not passed on to the handler.
     */
    private boolean inPreview;

    public VideoEditPresenter(SpeedView view) {
        super(view);
        // The instance returned here is not kept.
        SmoothVideoCache.getInstance(context);
    }

    /**
     * The recovery flag is passed through unchanged. Any mode other than 0, 1 or 2 returns null,
     * which makes every handler-guarded method do nothing.
     */
    private PlaybackHandler createHandler(int mode, boolean recovery) {
        switch (mode) {
            case 1:
                return new CurveSpeedPresenter(context, this, recovery);
            case 2:
                return new VideoDurationPresenter(context, this, recovery);
            case 0:
                return new VideoTrimPresenter3(context, this, recovery);
        }

        return null;
    }

    /**
     * Source duration is compared as a float and timeline duration as a long against the same
     * 200000 threshold, so, for example, 250000 makes the matching limit tip show.
     */
    private boolean isOverLimit() {
        return project.getSourceDuration() > 200000.0f;
    }

    private boolean isTooLong() {
        return project.getTimelineDuration() > 200000L;
    }

    /**
     * Codes 6404 and 6406 each get their own string; any other code gets the general one.
     */
    private String getErrorText(int warnCode) {
        int errorStringId;
        switch (warnCode) {
            case 6404:
                errorStringId = R.string.o2;
                break;
            case 6406:
                errorStringId = R.string.o1;
                break;
            default:
                errorStringId = R.string.o3;
        }
        return context.getString(errorStringId);
    }

    /**
     * Picks a decode pair from the view's selected mode (0, 1 or anything else) for the log line
     * written in canSwitch.
     */
    private String getLogText() {
        String prefix;
        String highlight;
        if (this.view.getSelectedMode() == 0) {
            prefix = "";
            highlight = "";
        } else if (this.view.getSelectedMode() == 1) {
            prefix = "";
            highlight = "";
        } else {
            prefix = "";
            highlight = "";
        }

        return StringDecoder.decode(prefix, highlight);
    }

    /**
     * A missing bundle gives -1, which onCreate still passes through toClipTime.
     */
    private long readSavedPosition(Bundle extras) {
        return extras != null ? extras.getLong(StringDecoder.decode("", ""), -1L) : -1L;
    }

    private void loadTracks() {
        // For the first clip this asks for index -1; secondaryAudio becomes null only when getClip
        // returns null.
        int previousClipIndex = this.getCurrentIndex() - 1;
        VideoClip2 previousClip = this.mClipManager.getClip(previousClipIndex);

        // Called only on a fresh start, before any handler exists. On a restore, these three
        // fields come from the saved JSON instead.
        this.primaryAudio = this.project.getOverlapInfo().copy();
        this.secondaryAudio = previousClip != null ? previousClip.getOverlapInfo().copy() : null;
        this.extraAudio = this.project.getSpeedConfig().copy();
    }

    private void logLimits() {
        this.view.showLimitTip(1, this.isOverLimit());
        this.view.showLimitTip(2, this.isTooLong());
    }

    /**
     * Shows the toast only when the snapshot's speed config was valid and the clip's current one
     * is not, meaning the edit since loadTracks made it invalid.
     */
    private void showFreeTip() {
        if (this.extraAudio != null) {
            if (this.extraAudio.isValid() && !this.project.getSpeedConfig().isValid()) {
                String msg = this.context.getString(R.string.t0);
                AppToast.showTextCompat(this.context, msg);
            }

        }
    }

    /**
     * Returns null for empty input or any Throwable from Gson, so bad saved JSON never aborts a
     * restore.
     */
    private VideoClip2 parseClip(String json) {
        VideoClip2 result = null;

        try {
            if (!TextUtils.isEmpty(json)) {
                result = (new Gson()).fromJson(json, VideoClip2.class);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    private VideoTrackItem parseConfig(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                return (new Gson()).fromJson(json, VideoTrackItem.class);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Empty or unreadable data falls back to a fresh item
        return new VideoTrackItem();
    }

    private TrimInfo parseAudio(String json) {
        TrimInfo result = null;

        try {
            if (!TextUtils.isEmpty(json)) {
                result = (new Gson()).fromJson(json, TrimInfo.class);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onPositionChanged(long posUs) {
        super.onPositionChanged(posUs);
        // Position updates reach the handler only in the preview state set by onStateChanged.
        if (this.inPreview && this.playbackHandler != null && this.project != null) {
            this.playbackHandler.onClipSeek(getVideoClip(), posUs);
        }
    }

    /**
     * This two-argument overload goes to the handler's onScrollStop; the one-argument overload
     * only stores speed.
     */
    public void setVolume(float volume, boolean writeKey) {
        if (this.playbackHandler != null && this.project != null) {
            this.playbackHandler.onScrollStop(volume, writeKey);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Applies the handler's edit, then checks whether the speed config became invalid. The
        // trim handler also pauses at the current position. Returns true in every case.
        if (this.playbackHandler != null && this.project != null) {
            this.playbackHandler.applyEdit();
            this.showFreeTip();
        }

        if (this.playbackHandler instanceof VideoTrimPresenter3) {
            this.pauseAtCurrent();
        }

        AppLog.error(this.tag, StringDecoder.decode("", ""));
        return true;
    }

    @Override
    public VideoPlayer getPlayer() {
        return this.player;
    }

    /**
     * Acts only on a real change and when a clip exists. The mode is stored before the handler is
     * built, with recovery false, unlike the true used in onCreate.
     */
    public void setMode(int mode) {
        if (this.mode != mode && this.project != null) {
            this.mode = mode;
            this.playbackHandler = this.createHandler(mode, false);
            if (this.playbackHandler != null) {
                this.playbackHandler.onUpdate();
            }
        }

    }

    public void stopPlayback() {
        if (this.playbackHandler != null && this.project != null) {
            this.playbackHandler.updateVolume();
        }
    }

    @Override
    public TrimInfo getTargetAttributes() {
        return this.secondaryAudio;
    }

    public PlaybackHandler getPlaybackHandler() {
        return this.playbackHandler;
    }

    @Override
    public VideoClipItem getTransitionClip() {
        return this.timeline;
    }

    @Override
    public VideoTrackItem getMediaSource() {
        return this.extraAudio;
    }

    @Override
    protected int getErrorCode() {
        // Only the duration handler reports DURATION_EDIT; the trim and curve-speed handlers, and
        // a null handler, report CLIP_EDIT.
        return this.playbackHandler instanceof VideoDurationPresenter ? AnalyticsEvent.DURATION_EDIT : AnalyticsEvent.CLIP_EDIT;
    }

    /**
     * After the handler's onPrepare, the limit tips are recomputed from the clip's current
     * durations.
     */
    public void rewind() {
        if (this.playbackHandler != null && this.project != null) {
            this.playbackHandler.onPrepare();
            if (this.playbackHandler instanceof VideoTrimPresenter3) {
                this.pauseAtCurrent();
            }

            this.logLimits();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaPlayerWrapper mp = this.player;
        if (mp != null) {
            // Turns frame hold and the filter back on; onCreate turned both off for editing.
            mp.setFrameHold(true);
            mp.setFilterEnabled(true);
        }
    }

    public void seekTo(float position) {
        if (this.playbackHandler != null && this.project != null) {
            this.playbackHandler.onSeekFinished(position);
        }
    }

    @Override
    public String getLogTag() {
        return this.tag;
    }

    public boolean isPlayerPaused() {
        return this.isPaused;
    }

    @Override
    public void onCreate(Intent intent, Bundle tempData, Bundle savedData) {
        super.onCreate(intent, tempData, savedData);
        // With no current clip, only a log is written and no handler is created, so the guarded
        // actions stay inert.
        this.project = this.getCurrentClip();
        if (this.project == null) {
            AppLog.error(this.tag, StringDecoder.decode("", ""));
        } else {
            // Fresh start only: the saved position from the extras is converted to clip-relative
            // time by toClipTime, then to playback time by toPlaybackTime, and stored in lastTime.
            if (savedData == null) {
                this.clip = this.project.toBaseItem();
                this.loadTracks();
                long savedPosition = this.readSavedPosition(tempData);
                long positionUs = this.toClipTime(this.getCurrentIndex(), savedPosition);
                this.lastTime = this.project.toPlaybackTime(positionUs);
            }

            this.logLimits();
            this.view.bindClip(this.project);
            this.view.setSelectedMode(this.mode);
            this.view.switchModeView(this.mode);
            // Frame hold and filter stay off while editing; onResume turns them on again.
            this.player.setFrameHold(false);
            this.player.setFilterEnabled(false);
            this.playbackHandler = this.createHandler(this.mode, true);
            if (this.playbackHandler != null) {
                // The handler reads its own saved state here, before its first onUpdate.
                if (savedData != null) {
                    this.playbackHandler.restoreState(savedData);
                }

                this.playbackHandler.onUpdate();
            }
        }
    }

    @Override
    protected boolean isClipUnchanged(VideoClip2 pipClip, VideoClip2 basePipClip) {
        // A clip counts as unchanged only under the trim handler, only when both clips are
        // non-null, and only when start, end and trim start all match.
        return pipClip != null && basePipClip != null && !(this.playbackHandler instanceof VideoDurationPresenter) && !(this.playbackHandler instanceof CurveSpeedPresenter) && pipClip.getStartTime() == basePipClip.getStartTime() && pipClip.getEndTime() == basePipClip.getEndTime() && pipClip.getTrimStart() == basePipClip.getTrimStart();
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (this.playbackHandler != null) {
            this.playbackHandler.restoreState(state);
        }

        // state is dereferenced, so it must be non-null. A missing mode key gives -1, which
        // createHandler maps to null.
        this.primaryAudio = this.parseAudio(state.getString(StringDecoder.decode("", "")));
        this.secondaryAudio = this.parseAudio(state.getString(StringDecoder.decode("", "")));
        this.extraAudio = this.parseConfig(state.getString(StringDecoder.decode("", "")));
        this.clip = this.parseClip(state.getString(StringDecoder.decode("", "")));
        this.speed = state.getFloat(StringDecoder.decode("", ""), -1.0F);
        this.mode = state.getInt(StringDecoder.decode("", ""), -1);
        this.lastTime = state.getLong(StringDecoder.decode("", ""), -1L);
    }

    public void pausePlayer() {
        this.isPaused = true;
        if (this.playbackHandler != null && this.project != null) {
            this.playbackHandler.pausePlayer();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.playbackHandler != null) {
            this.playbackHandler.saveState(outState);
        }

        // The four JSON strings are written only when a clip exists. They share one try, so an
        // exception skips the remaining puts but keeps those already written.
        if (this.clip != null) {
            try {
                outState.putString(StringDecoder.decode("", ""), (new Gson()).toJson(this.clip));
                outState.putString(StringDecoder.decode("", ""), (new Gson()).toJson(this.primaryAudio));
                outState.putString(StringDecoder.decode("", ""), (new Gson()).toJson(this.secondaryAudio));
                outState.putString(StringDecoder.decode("", ""), (new Gson()).toJson(this.extraAudio));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        outState.putFloat(StringDecoder.decode("", ""), this.speed);
        // Saves the view's selected mode, not the mode field.
        outState.putInt(StringDecoder.decode("", ""), this.view.getSelectedMode());
        outState.putLong(StringDecoder.decode("", ""), this.lastTime);
    }

    public void pausePlayerAndUpdate() {
        this.isPaused = true;
        if (this.playbackHandler != null && this.project != null) {
            this.playbackHandler.pausePlayerAndUpdate();
        }
    }

    /**
     * Clears the paused flag and passes the loop choice to the handler's setAutoPlay.
     */
    public void finishPlayback(boolean loop) {
        this.isPaused = false;
        if (this.playbackHandler != null && this.project != null) {
            this.playbackHandler.setAutoPlay(loop);
        }
    }

    /**
     * Clears the paused flag and calls the handler's onStart.
     */
    public void cancelPlayback() {
        this.isPaused = false;
        if (this.playbackHandler != null && this.project != null) {
            this.playbackHandler.onStart();
        }
    }

    public void reloadTracks() {
        if (this.playbackHandler != null && this.project != null) {
            this.playbackHandler.onDestroy();

            if (this.playbackHandler instanceof VideoTrimPresenter3) {
                this.pauseAtCurrent();
            }

            this.logLimits();
        }
    }

    public void onPlaybackRestart() {
        if (this.playbackHandler != null && this.project != null) {
            this.playbackHandler.restartPlayback();
        }
    }

    @Override
    public boolean isPaused() {
        return this.isPaused;
    }

    @Override
    public void setTransitionClip(VideoClipItem item) {
        this.timeline = item;
    }

    /**
     * Passes the clip index and ignoreCallback to the player; force is not read.
     */
    @Override
    public void seekClip(int clipIndex, long offsetUs, boolean force, boolean ignoreCallback) {
        this.player.seekTo(clipIndex, offsetUs, ignoreCallback);
    }

    @Override
    public VideoClip2 getClip() {
        return this.clip;
    }

    @Override
    public float getSpeed() {
        return this.speed;
    }

    @Override
    public void setClip(VideoClip2 clip) {
        this.clip = clip;
    }

    @Override
    public void togglePlay() {
        if (this.playbackHandler != null && this.project != null) {
            this.playbackHandler.togglePlay();
        }
    }

    @Override
    public void onStateChanged(int oldPos, int oldType, int newPos, int newType) {
        super.onStateChanged(oldPos, oldType, newPos, newType);
        // True only when the old state is 3.
        this.inPreview = oldPos == 3;
        if (this.playbackHandler != null) {
            this.playbackHandler.onClipChanged(getVideoClip(), oldPos, oldType, newPos, newType);
        }
    }

    /**
     * Uses clip index -1, where seekClip passes a real clip index.
     */
    @Override
    public void seekTo(long offsetUs, boolean force, boolean seek) {
        this.player.seekTo(-1, offsetUs, seek);
    }

    @Override
    public TrimInfo getSourceAttributes() {
        return this.primaryAudio;
    }

    @Override
    public SpeedView getSpeedView() {
        return this.view;
    }

    @Override
    public VideoClipItem getVideoClip() {
        return this.project;
    }

    @Override
    public void setVolume(float ratio) {
        this.speed = ratio;
    }

    /**
     * Seeks to offset 0 of that clip and moves the view's seek marker to the same spot.
     */
    @Override
    public void setCurrentClipIndex(int popRecoder) {
        this.player.seekTo(popRecoder, 0L, true);
        this.view.updateSeekPosition(popRecoder, 0L);
    }

    /**
     * Pauses and validates the clips. Code 0 runs the handler's onCreate, shows the speed tip,
     * pauses at the current position, logs and returns true. Code 6405 shows an inline error, and
     * any other code shows dialog 4114; both return false.
     */
    @Override
    public boolean canSwitch() {
        super.canSwitch();
        this.pausePlayback2();
        int errorCode = this.checkClipsValid();
        switch (errorCode) {
            case 0:
                if (this.playbackHandler != null && this.project != null) {
                    this.playbackHandler.onCreate();
                    this.showFreeTip();
                }

                this.pauseAtCurrent();
                AppLog.error(this.tag, StringDecoder.decode("", "") + this.getLogText());
                return true;
            case 6405:
                this.view.showError(errorCode, this.getStatusText(errorCode));
                return false;
            default:
                this.view.showErrorDialog(4114, errorCode, this.getStatusText(errorCode));
                return false;
        }
    }

    @Override
    public long getSavedPosition() {
        return this.lastTime;
    }
}

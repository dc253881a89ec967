/*
 * Previews and applies a voice-change effect for the clip selected in ClipManager, playing that
 * clip alone on a private VideoPlayer. onCreate reads the clip, builds the player and requests the
 * voice-change list; the list callback fills the view and highlights the clip's current effect.
 * updateClip applies a chosen config, loading its noise file first when it names one, and
 * applyClipEdit then rewrites the player's single audio clip and restarts playback. While started,
 * a 10 ms main-thread loop keeps the position inside the clip's trimmed range, applies fade gain
 * by hand and loops back at the end. A backup copy of the clip survives instance-state saves and
 * decides whether applyChanges records a history entry.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.report.CrashReporter;
import io.reactivex.disposables.Disposable;
import app.presenter.BasePresenter;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.FadeCalculator;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VoiceChangeConfig;
import com.jalralin.instashot.common.MaterialCenter;
import com.jalralin.instashot.player.AudioClipProperty;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;
import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import app.util.AppLog;
import playback.VideoPlayer;
import strings.StringDecoder;
import app.util2.AppUtils;
import app.util2.ClipStateResetter;
import app.mvp.view.ClipEditView;

import java.util.List;

public class AudioVolumePresenter extends BasePresenter<ClipEditView> implements VideoPlayer.Listener {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Snapshot taken on the first copyClip call; isClipChanged compares audio effects against it,
     * and it is written to and read from the saved instance state as JSON.
     */
    private VideoClip mBackupClip;
    private final Gson mGson;
    private int mCurrentIndex;
    private VideoClip mCurrentClip;
    private VideoPlayer mAudioPlayer;
    private long mLastTime = 0;
    private ClipManager mClipManager;
    private TimelineManager mTrackManager;
    /**
     * Id of the effect shown as selected; updateClip returns early when a config has this id.
     * Starting at -2 lets the first config through unless its id is -2.
     */
    private int mCurrentClipId = -2;
    /**
     * Last fade gain sent to the player. Starting at 10 means the first tick sets the volume
     * unless the computed gain falls within 0.01 of 10.
     */
    private float mCurrentVolume = 10f;
    /**
     * Pending noise-file load from updateClip. It is disposed before a new load starts and in
     * onDestroy, so a late result from an older config is dropped.
     */
    private Disposable mLoadTask;


    /**
     * Playback tick posted on the main handler from onStart and removed in onPause. It stops
     * rescheduling itself once the view is gone or the player or clip is null.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isNotReady()) {
                mainHandler.removeCallbacks(mProgressRunnable);
                return;
            }

            // The next tick is queued before any work is done, so the 10 ms cadence does not
            // depend on how the volume or loop steps turn out.
            mainHandler.postDelayed(mProgressRunnable, 10L);

            // Example: with start 1,000,000 and end 3,000,000 and the player at 3,200,000, the
            // clamp gives 3,000,000, which checkLoopEnd treats as the end and seeks back to
            // 1,000,000.
            long currentPosition = getClampedPosition();

            updateVolumeAt(currentPosition);

            checkLoopEnd(currentPosition);
        }
    };


    /**
     * Resets shared clip state on creation; applyChanges later calls restoreAll on the same
     * helper. The Gson from GsonFactory.createGson serves only the backup clip in the saved state.
     */
    public AudioVolumePresenter(ClipEditView baseView) {
        super(baseView);
        ClipStateResetter.resetAll(context);
        mGson = GsonFactory.createGson(context);
        mClipManager = ClipManager.getInstance(context);
        mTrackManager = TimelineManager.getInstance(context);
    }


    /**
     * Player position is clamped between the clip's absolute start and end, so a tick outside the
     * trimmed range is treated as the nearest edge.
     */
    private long getClampedPosition() {
        long currentPosition = mAudioPlayer.getCurrentPosition();
        long start = getClipStartPosition();
        long end = getClipEndPosition();
        return Math.min(end, Math.max(start, currentPosition));
    }


    /**
     * Stores the current clip's audio-effect id and pushes it to the view as the selection. This
     * also makes updateClip ignore a repeat pick of that effect.
     */
    private void syncClipId() {
        VideoClip effect = this.mCurrentClip;
        if (effect == null) {
            return;
        }

        this.mCurrentClipId = effect.getAudioEffect().mId;
        this.view.selectClip(mCurrentClipId);
    }


    /**
     * Asks MaterialCenter for the voice-change items. Loading flags drive the progress indicator,
     * and the list arrives in onVoiceChangeListLoaded.
     */
    private void observeEvents() {
        MaterialCenter.getInstance().fetchItems(context, loading -> onLoadingStateChanged(loading), list -> onVoiceChangeListLoaded(list));
    }


    /**
     * Creates and prepares the player only once, then clears it and loads a copy of the current
     * clip as audio clip 0, paused at the clip's absolute start. It needs mCurrentClip to be set,
     * which onCreate does first.
     */
    private void setupAudioPlayer() {
        if (mAudioPlayer == null) {
            mAudioPlayer = new VideoPlayer();
            mAudioPlayer.setListener(this);
            mAudioPlayer.prepare();
        }
        mAudioPlayer.clear();


        // A copy is edited so that the volume and property changes made here do not touch the clip
        // held in ClipManager; copyClip also takes the backup snapshot on first use.
        VideoClip copiedClip = copyClip();
        copiedClip.setVolume(2.0f);
        float originalVolume = mCurrentClip.getVolume();

        AudioClipProperty property = copiedClip.getAudioProperty();
        property.startTime = copiedClip.getStartTime();
        property.endTime = copiedClip.getEndTime();
        property.startTimeInTrack = 0;
        // Fades are zeroed because the progress tick applies the fade gain itself through
        // updateVolumeAt.
        property.fadeInDuration = 0;
        property.fadeInStartOffsetUs = 0;
        property.fadeOutDuration = 0;
        property.fadeOutEndOffsetUs = 0;
        property.noiseReduceInfo = copiedClip.getNoiseReduceInfo();
        mAudioPlayer.addAudioClip(0, copiedClip.getPath(), property);

        long startPosition = getClipStartPosition();
        mAudioPlayer.pause();
        // Player volume is half the clip volume, the same halving that setPlayerVolume applies on
        // every fade update; a clip volume of 1.0 gives 0.5.
        mAudioPlayer.setVolume(0.5f * originalVolume);
        mAudioPlayer.seekTo(startPosition);

        AppLog.info(TAG, StringDecoder.decode("", "") + startPosition + StringDecoder.decode("", "") + copiedClip.getName());
    }


    /**
     * Applies a config to the live clip: stores its voice-change info, re-adds the track to
     * VoicePlayerWrapper without seeking, then replaces player clip 0 with the clip's property and
     * plays from the clip start. Does nothing when the player, the clip or the config is null.
     */
    private void applyClipEdit(VoiceChangeConfig voiceChangeConfig) {
        if (mAudioPlayer == null) {
            return;
        }
        if (mCurrentClip == null) {
            return;
        }

        if (voiceChangeConfig != null) {
            mCurrentClip.setVoiceChangeInfo(voiceChangeConfig.toVoiceChangeInfo());
        } else {
            return;
        }

        // false: the track is re-added to VoicePlayerWrapper but its position is left as it is.
        refreshPlayback(false);

        // These are the same overrides as in setupAudioPlayer, written this time into the live
        // clip's property, so the in-track start stays at 0 and fades are left to the tick.
        AudioClipProperty property = mCurrentClip.getAudioProperty();
        property.startTimeInTrack = 0;
        property.volume = 2f;
        property.startTime = mCurrentClip.getStartTime();
        property.endTime = mCurrentClip.getEndTime();
        property.fadeInDuration = 0;
        property.fadeInStartOffsetUs = 0;
        property.fadeOutDuration = 0;
        property.fadeOutEndOffsetUs = 0;

        mAudioPlayer.getCurrentPosition();
        mAudioPlayer.pause();
        mAudioPlayer.updateAudioClip(0, 0, property);
        // Restarting from the clip start plays the new effect from the beginning; the tick then
        // loops it as before.
        mAudioPlayer.seekTo(getClipStartPosition());
        mAudioPlayer.play();

    }


    /**
     * Re-adds the clip's track to the shared VoicePlayerWrapper. With isKeepPlay it also seeks
     * that player to its own current position.
     */
    private void refreshPlayback(boolean isKeepPlay) {
        if (mCurrentClip == null) {
            return;
        }

        VoicePlayerWrapper.getInstance().addAudioTrack(mCurrentClip);

        if (isKeepPlay) {
            long time = VoicePlayerWrapper.getInstance().getCurrentPosition();
            VoicePlayerWrapper.getInstance().seekTo(-1, time, true);
        }
    }


    /**
     * Guard for the tick: true when the view is gone, the player is released, or no clip is
     * selected.
     */
    private boolean isNotReady() {
        return !view.isViewAlive()
                || mAudioPlayer == null
                || mCurrentClip == null;
    }


    /**
     * The trimmed start point is converted to absolute player time by the clip; the end position
     * below uses the same conversion.
     */
    private long getClipStartPosition() {
        return this.mCurrentClip.toAbsolute(this.mCurrentClip.getStartPoint());
    }


    private long getClipEndPosition() {
        return this.mCurrentClip.toAbsolute(this.mCurrentClip.getEndPoint());
    }


    /**
     * Fade gain comes from FadeCalculator, using the clip duration and the offset from the clip
     * start. It is pushed only when it moves by more than 0.01, so steady stretches do not call
     * setVolume every 10 ms. Example: a gain of 0.5 on a clip of volume 1.0 sends 0.5 to
     * setPlayerVolume, which sets 0.25.
     */
    private void updateVolumeAt(long time) {
        long videoStartTime = getClipStartPosition();
        VideoClip videoClipEffect = this.mCurrentClip;
        long videoTime = videoClipEffect.getDuration();
        long startOffset = time - videoStartTime;

        float newVolume = FadeCalculator.computeFadeGain(videoClipEffect, videoTime, startOffset);
        float threshold = Math.abs(newVolume - this.mCurrentVolume);

        if (threshold > 0.01d) {
            float clipVolume = this.mCurrentClip.getVolume();
            setPlayerVolume(newVolume * clipVolume);
            this.mCurrentVolume = newVolume;
        }
    }


    /**
     * Takes the gain-scaled clip volume and halves it for the player; does nothing once the player
     * is released.
     */
    private void setPlayerVolume(float clipVolume) {
        if (this.mAudioPlayer != null) {
            this.mAudioPlayer.setVolume(clipVolume * 0.5f);
        }
    }


    /**
     * Nulling the field makes the tick guard and the other player checks stop working on it after
     * release.
     */
    private void releasePlayer() {
        if (this.mAudioPlayer != null) {
            this.mAudioPlayer.release();
            this.mAudioPlayer = null;
        }
    }


    /**
     * Loops playback: at or past the absolute end point, the player seeks back to the start and
     * plays.
     */
    private void checkLoopEnd(long currentTime) {
        if (this.mAudioPlayer == null || this.mCurrentClip == null) {
            return;
        }

        long effectStartTime = getClipStartPosition();
        long effectEndTime = getClipEndPosition();

        if (currentTime >= effectEndTime) {
            seekPlayer(effectStartTime);
        }
    }


    /**
     * Seek is followed by play, so a loop restart also resumes a paused player.
     */
    private void seekPlayer(long timeSeek) {
        if (this.mAudioPlayer != null) {
            this.mAudioPlayer.seekTo(timeSeek);
            this.mAudioPlayer.play();
        }
    }


    /**
     * Returns a fresh VideoClip copied from the current clip. The first call with a clip present
     * also clones that clip into mBackupClip. Later calls keep the first snapshot, so edits made
     * since then never become the baseline. A failed clone only prints the trace and leaves the
     * backup null.
     */
    private VideoClip copyClip() {
        VideoClip effectClip = new VideoClip(null);
        effectClip.copyFrom(this.mCurrentClip);

        if (this.mCurrentClip != null && this.mBackupClip == null) {
            try {
                this.mBackupClip = (VideoClip) this.mCurrentClip.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return effectClip;
    }


    /**
     * Clips count as the same when their audio effects are equal; a null on either side counts as
     * different.
     */
    protected boolean isSameClip(VideoClip clip1, VideoClip clip2) {
        if (clip1 == null || clip2 == null) {
            return false;
        }
        return clip1.getAudioEffect().equals(clip2.getAudioEffect());
    }


    /**
     * With isAll, every clip in ClipManager is compared against the single backup, and the first
     * mismatch returns true; with no clips the result is false. Otherwise only the current clip is
     * compared.
     */
    protected boolean isClipChanged(boolean isAll) {
        if (isAll) {
            for (int i = 0; i < this.mClipManager.getClipCount(); i++) {
                VideoClip clip = this.mClipManager.getClip(i);
                if (!isSameClip(clip, this.mBackupClip)) {
                    return true;
                }
            }
            return false;
        }
        return !isSameClip(this.mCurrentClip, this.mBackupClip);
    }


    /**
     * Records a history entry titled by getTitleRes when isClipChanged reports a change.
     */
    protected void showTipIfChanged(boolean isAll) {
        if (isClipChanged(isAll)) {
            HistoryManager.getInstance(context).recordAction(getTitleRes());
        }
    }


    /**
     * Commits the edit: restores shared clip state, records history if the effect changed,
     * releases the player and reports the effect. When no clip is selected it returns false and
     * does none of this.
     */
    public boolean applyChanges() {
        if (this.mCurrentClip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return false;
        }
        ClipStateResetter.restoreAll(this.context);
        showTipIfChanged(false);
        releasePlayer();
        reportAudioEvent();
        return true;
    }


    /**
     * Logs one event chosen by where the clip file lives: under the sticker directory, under the
     * export directory, or anywhere else. Skipped when the effect is the default.
     */
    private void reportAudioEvent() {
        VideoClip effectClip = this.mCurrentClip;
        if (effectClip == null || effectClip.getAudioEffect().isDefault()) {
            return;
        }

        String stickerDir = AppUtils.getStickerDir(this.context);
        String exportDir = AppUtils.getExportDir(this.context);

        if (this.mCurrentClip.getPath().startsWith(stickerDir)) {
            CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (this.mCurrentClip.getPath().startsWith(exportDir)) {
            CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else {
            CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }


    protected int getTitleRes() {
        return AnalyticsEvent.VOICE_CHANGE;
    }


    /**
     * Loop end signalled by the player: seeks back to the clip start and plays, the same restart
     * that checkLoopEnd does from the tick.
     */
    @Override
    public void onLoopEnd() {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        seekPlayer(getClipStartPosition());
    }


    /**
     * The order matters: the clip must be read from ClipManager before setupAudioPlayer, which
     * dereferences it.
     */
    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle result) {
        super.onCreate(intent, savedInstanceState, result);

        this.mCurrentIndex = mClipManager.getCurrentIndex();
        this.mCurrentClip = mClipManager.getClip(this.mCurrentIndex);

        setupAudioPlayer();

        observeEvents();
    }


    @Override
    public String getLogTag() {
        return TAG;
    }


    /**
     * The backup is restored only when a non-empty JSON string was saved, which matches
     * onSaveInstanceState writing it only when a backup exists.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String backupJson = savedInstanceState.getString(StringDecoder.decode("", ""));
        if (!TextUtils.isEmpty(backupJson)) {
            this.mBackupClip = mGson.fromJson(backupJson, VideoClip.class);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.mBackupClip != null) {
            outState.putString(StringDecoder.decode("", ""), this.mGson.toJson(this.mBackupClip));
        }
    }


    /**
     * Stops the tick and pauses the player; onStart restarts both.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.mainHandler.removeCallbacks(this.mProgressRunnable);
        if (this.mAudioPlayer != null) {
            this.mAudioPlayer.pause();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        this.mainHandler.post(this.mProgressRunnable);
        if (this.mAudioPlayer != null) {
            this.mAudioPlayer.play();
        }
    }


    /**
     * Disposes any pending noise-file load so that its callback cannot apply a config after
     * teardown, then releases the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mLoadTask != null && !this.mLoadTask.isDisposed()) {
            this.mLoadTask.dispose();
        }
        this.mLoadTask = null;
        releasePlayer();
    }


    /**
     * No-op callback handed to the asset loader for its Boolean result.
     */
    private static void ignoreResult(Boolean result) {
    }

    /**
     * Runs once the noise file is resolved. An empty path drops the config; otherwise the path is
     * set on the config and the config is applied.
     */
    private void applyText(VoiceChangeConfig voiceChangeConfig, String str) {
        if (!TextUtils.isEmpty(str)) {
            voiceChangeConfig.setNoisePath(str);
            applyClipEdit(voiceChangeConfig);
        }
    }

    private void onLoadingStateChanged(Boolean loading) {
        view.showProgress(loading);
    }

    /**
     * Ignored once the view is gone; otherwise it shows the list and then marks the current clip's
     * effect in it.
     */
    private void onVoiceChangeListLoaded(List list) {
        if (!view.isViewAlive()) {
            return;
        }
        view.setVoiceChangeList(list);
        syncClipId();
    }

    /**
     * Entry point for a chosen config. It is skipped when the player, the clip or the config is
     * null, or when the config's id is already selected. A config that names a noise file is
     * applied after an async asset load; one without a noise file is applied at once.
     */
    public void updateClip(final VoiceChangeConfig voiceChangeConfig) {
        if (mAudioPlayer == null) {
            return;
        }

        if (mCurrentClip == null) {
            return;
        }

        if (voiceChangeConfig == null) {
            return;
        }

        if (this.mCurrentClipId == voiceChangeConfig.getId()) {
            return;
        }


        // Only the latest request's load should land, so an unfinished load is disposed first.
        if (mLoadTask != null && !mLoadTask.isDisposed()) {
            mLoadTask.dispose();
        }
        if (!TextUtils.isEmpty(voiceChangeConfig.getNoiseFileName())) {
            mLoadTask = new AssetPathLoader(context).loadAssetPathAsync(voiceChangeConfig.getNoiseFileName(), "", AudioVolumePresenter::ignoreResult, filePath -> applyText(voiceChangeConfig, filePath));
        } else {
            applyClipEdit(voiceChangeConfig);
        }

        // The id is stored right away, before an async load finishes, so picking the same config
        // again while it loads is ignored.
        this.mCurrentClipId = voiceChangeConfig.getId();
    }
}

/*
 * Previews voice-change effects on the currently selected audio clip through a private AudioPlayer
 * that is separate from the main preview player. processCreate takes the clip at the manager's
 * current index, loads a fade-free copy into the player and requests the effect groups.
 * applyVoiceEffect writes the chosen effect onto the live clip and swaps it into the player,
 * fetching a noise file asynchronously first when the effect names one. While resumed, a runnable
 * reposts itself every 10 ms to apply fade volume and to loop playback inside the trimmed range.
 * The first copy of the clip is kept, and survives instance-state saving as JSON, so that
 * applyVoiceChange can tell whether the effect differs and only then pass the voice-change id to
 * BackForwardManager.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.analytics2.ToastUtils2;

import app.history.BackForwardManager;
import app.history.ResourceIds;

import app.mvp.view2.SpeedView;

import app.util.Logger;

import app.util3.AppUtils;
import app.util3.PlayerSync;

import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.FadeUtils;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.MaterialCenter;
import com.jalralin.instashot.common.ResourceGroup;
import com.jalralin.instashot.common.VoiceChangeConfig;
import com.jalralin.instashot.player.AudioClipProperty;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;

import java.util.List;

import presenter.BasePresenter;

import audio.AudioPlayer;

public class AudioVoiceChangePresenter extends BasePresenter<SpeedView> implements AudioPlayer.Listener {
    private ClipManager audioClipManager;
    private VideoClip currentClip;
    /**
     * Id of the effect last applied or read from the clip; applyVoiceEffect skips a selection
     * whose id equals it, and updateVoiceChangeId resets it from the clip once the effect groups
     * arrive.
     */
    private int currentVoiceId;
    private final Gson gson;
    private int clipIndex;
    /**
     * First clone of the clip taken in cloneCurrentClip; it is never retaken while set, so
     * hasVoiceChanged compares against the state before any effect was chosen.
     */
    private VideoClip originalClip;
    /**
     * Pending noise-file fetch, disposed before a new selection starts one and on destroy so that
     * a late result cannot apply an outdated effect.
     */
    private Disposable pendingTask;
    private AudioPlayer audioPlayer;
    private MediaClipManager trackManager;
    /**
     * Holds the last fade factor applied; the start value of 10 lies outside the fade range, so
     * the first update always sets the volume.
     */
    private float lastFadeFactor;
    private long playbackTime;
    private final Runnable progressRunnable;

    public AudioVoiceChangePresenter(SpeedView speedView) {
        super(speedView);
        this.playbackTime = 0L;
        this.currentVoiceId = -2;
        this.lastFadeFactor = 10.0f;
        this.progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Polling stops while the view is loading or there is no player or clip; because
                // the repost comes after this check, only processResume starts the loop again.
                if (AudioVoiceChangePresenter.this.isPlayerNotReady()) {
                    AudioVoiceChangePresenter.this.mainHandler.removeCallbacks(AudioVoiceChangePresenter.this.progressRunnable);
                    return;
                }
                // Reposting before the work keeps the 10 ms loop alive.
                AudioVoiceChangePresenter.this.mainHandler.postDelayed(AudioVoiceChangePresenter.this.progressRunnable, 10L);
                // The position is clamped into the trim range, so it equals the end time once the
                // player runs past it, which lets checkLoopEnd detect that.
                long playerPosition = AudioVoiceChangePresenter.this.getCurrentPlayPosition();
                AudioVoiceChangePresenter.this.updateVolumeByProgress(playerPosition);
                AudioVoiceChangePresenter.this.checkLoopEnd(playerPosition);
            }
        };
        PlayerSync.resetVoiceEffects(this.context);
        this.gson = GsonFactory.createGson(this.context);
        this.audioClipManager = ClipManager.getInstance(this.context);
        this.trackManager = MediaClipManager.getInstance(this.context);
    }

    private boolean isPlayerNotReady() {
        return this.view.isLoading() || this.audioPlayer == null || this.currentClip == null;
    }

    private void checkLoopEnd(long position) {
        if (this.audioPlayer == null || this.currentClip == null) {
            return;
        }
        long clipStartTime = getClipStartTime();
        // Reaching the trim end seeks back to the trim start; seekPlayer also resumes, giving a
        // continuous loop.
        if (position >= getClipEndTime()) {
            seekPlayer(clipStartTime);
        }
    }

    private long getCurrentPlayPosition() {
        // Clamps the player position into the trimmed span in source time, e.g. start 1,000,000,
        // end 3,000,000 and player at 3,200,000 gives 3,000,000.
        return Math.min(getClipEndTime(), Math.max(getClipStartTime(), this.audioPlayer.getPosition()));
    }

    private void reportVoiceChangeUsage() {
        VideoClip audioClip = this.currentClip;
        // Only a non-default effect is reported, and the category comes from the clip path: the
        // record directory, the sound directory, or anything else as imported.
        if (audioClip == null || audioClip.getVoiceChangeInfo().isDefault()) {
            return;
        }
        String recordDir = AppUtils.getRecordDir(this.context);
        String soundDir = AppUtils.getSoundDir(this.context);
        if (this.currentClip.getPath().startsWith(recordDir)) {
            ToastUtils2.showNotification(this.context, "voicechanger_used", "record");
        } else if (this.currentClip.getPath().startsWith(soundDir)) {
            ToastUtils2.showNotification(this.context, "voicechanger_used", "music");
        } else {
            ToastUtils2.showNotification(this.context, "voicechanger_used", "import_files");
        }
    }

    private void updateVoiceChangeId() {
        if (this.currentClip == null) {
            return;
        }
        int voiceId = this.currentClip.getVoiceChangeInfo().mId;
        this.currentVoiceId = voiceId;
        this.view.setCurrentVoiceId(voiceId);
    }

    private void subscribeToStoreChanges() {
        MaterialCenter.getInstance().fetchItems(this.context,
                 this::onStoreResult,
                 this::onMediaResult);
    }

    /**
     * Requires currentClip to be non-null, since its volume is read directly; the player is
     * created once and reused, and stop() clears it before the clip is added.
     */
    private void setupPlayer() {
        if (this.audioPlayer == null) {
            this.audioPlayer = new AudioPlayer();
            this.audioPlayer.setListener(this);
            this.audioPlayer.prepare();
        }
        this.audioPlayer.stop();
        VideoClip cloneCurrentClip = cloneCurrentClip();
        // The copy carries a fixed volume of 2.0, while the user's volume reaches playback only
        // through the player volume, set to clip volume times 0.5 here and in setPlayerVolume.
        cloneCurrentClip.setVolume(2.0f);
        float volume = this.currentClip.getVolume();
        AudioClipProperty audioProperty = cloneCurrentClip.getAudioProperty();
        audioProperty.startTime = cloneCurrentClip.getStartTime();
        audioProperty.endTime = cloneCurrentClip.getEndTime();
        // Track offset and all fades are zeroed so the engine plays the plain trimmed clip; fades
        // are applied by updateVolumeByProgress instead, through the player volume.
        audioProperty.startTimeInTrack = 0L;
        audioProperty.fadeInDuration = 0L;
        audioProperty.fadeInStartOffsetUs = 0L;
        audioProperty.fadeOutDuration = 0L;
        audioProperty.fadeOutEndOffsetUs = 0L;
        audioProperty.noiseReduceInfo = cloneCurrentClip.getNoiseReduceInfo();
        this.audioPlayer.addClip(0, cloneCurrentClip.getPath(), audioProperty);
        long clipStartTime = getClipStartTime();
        // The player is left paused at the trim start; playback begins when processResume resumes
        // it.
        this.audioPlayer.pause();
        this.audioPlayer.setVolume(volume * 0.5f);
        this.audioPlayer.seekTo(clipStartTime);
        Logger.info("AudioVoiceChangePresenter", "setupPlayer seekPos = " + clipStartTime + ", totalDuration = " + cloneCurrentClip.getSourceDuration());
    }

    private void applyClipToPlayer(VoiceChangeConfig voiceEffectItem) {
        if (this.audioPlayer == null || this.currentClip == null || voiceEffectItem == null) {
            return;
        }
        // The effect is written to the live clip rather than the player copy, so the selection is
        // what applyVoiceChange later compares and keeps.
        this.currentClip.setVoiceChangeInfo(voiceEffectItem.toVoiceChangeInfo());
        // Removes the clip from the main MediaPlayerWrapper without seeking it.
        syncPlayerState(false);
        AudioClipProperty audioProperty = this.currentClip.getAudioProperty();
        audioProperty.startTimeInTrack = 0L;
        audioProperty.volume = 2.0f;
        audioProperty.startTime = this.currentClip.getStartTime();
        audioProperty.endTime = this.currentClip.getEndTime();
        audioProperty.fadeInDuration = 0L;
        audioProperty.fadeInStartOffsetUs = 0L;
        audioProperty.fadeOutDuration = 0L;
        audioProperty.fadeOutEndOffsetUs = 0L;
        this.audioPlayer.getPosition();
        this.audioPlayer.pause();
        // The rebuilt property replaces slot 0 and playback restarts from the trim start, so each
        // newly chosen effect is heard from the beginning.
        this.audioPlayer.replaceClip(0, 0, audioProperty);
        this.audioPlayer.seekTo(getClipStartTime());
        this.audioPlayer.resume();
    }

    private void syncPlayerState(boolean seekToCurrent) {
        if (this.currentClip == null) {
            return;
        }
        MediaPlayerWrapper.getInstance().removeVideoClip(this.currentClip);
        if (seekToCurrent) {
            long currentPosition = MediaPlayerWrapper.getInstance().getCurrentPosition();
            MediaPlayerWrapper.getInstance().seekTo(-1, currentPosition, true);
        }
    }

    private void updateVolumeByProgress(long position) {
        long clipStartTime = getClipStartTime();
        // The fade factor is computed for the offset from the trim start, not for the raw player
        // position.
        float computeFadeFactor = FadeUtils.computeFadeFactor(this.currentClip, this.currentClip.getDuration(), position - clipStartTime);
        // Volume changes only when the factor moves by more than 0.01, e.g. after 0.50 a new 0.505
        // is skipped and 0.52 is applied.
        if (Math.abs(computeFadeFactor - this.lastFadeFactor) > 0.01d) {
            setPlayerVolume(this.currentClip.getVolume() * computeFadeFactor);
            this.lastFadeFactor = computeFadeFactor;
        }
    }

    private void setPlayerVolume(float volume) {
        AudioPlayer audioPlayer = this.audioPlayer;
        if (audioPlayer != null) {
            audioPlayer.setVolume(volume * 0.5f);
        }
    }

    private VideoClip cloneCurrentClip() {
        // Returns a fresh copy for the player; as a side effect it records the first clone in
        // originalClip, which stays null if cloning throws, and hasVoiceChanged then reports a
        // change.
        VideoClip audioClip = new VideoClip(null);
        audioClip.copyFrom(this.currentClip);
        VideoClip audioClip2 = this.currentClip;
        if (audioClip2 != null && this.originalClip == null) {
            try {
                this.originalClip = (VideoClip) audioClip2.clone();
            } catch (CloneNotSupportedException e10) {
                e10.printStackTrace();
            }
        }
        return audioClip;
    }

    private static void ignoreResult(Boolean bool) {
    }

    private void applyAudioText(VoiceChangeConfig voiceEffectItem, String str) {
        // An empty path leaves the effect unapplied.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        voiceEffectItem.setNoisePath(str);
        applyClipToPlayer(voiceEffectItem);
    }

    private void onStoreResult(Boolean success) {
        // The view is made interactive only when the store reports no success.
        view.setInteractive(!success);
    }

    private void onMediaResult(List<ResourceGroup> items) {
        // Results that arrive while the view is loading are dropped; otherwise the groups are
        // shown and the clip's current effect is marked.
        if (view.isLoading()) return;
        view.setGroups(items);
        updateVoiceChangeId();
    }

    private long getClipEndTime() {
        // Trim points are converted to source time because the player and its positions work in
        // the clip's source timeline.
        return this.currentClip.toSourceTime(this.currentClip.getTrimEnd());
    }

    private long getClipStartTime() {
        return this.currentClip.toSourceTime(this.currentClip.getTrimStart());
    }

    private void releasePlayer() {
        if (this.audioPlayer != null) {
            this.audioPlayer.release();
            this.audioPlayer = null;
        }
    }

    private void seekPlayer(long seekPos) {
        if (this.audioPlayer != null) {
            this.audioPlayer.seekTo(seekPos);
            this.audioPlayer.resume();
        }
    }

    public void applyVoiceEffect(VoiceChangeConfig voiceEffectItem) {
        // Does nothing without a player or clip, or when the chosen id is already the current one.
        if (this.audioPlayer == null || this.currentClip == null || voiceEffectItem == null || this.currentVoiceId == voiceEffectItem.getId()) {
            return;
        }
        if (this.pendingTask != null && !this.pendingTask.isDisposed()) {
            this.pendingTask.dispose();
        }
        // Effects without a noise file apply immediately; others apply only once the async fetch
        // returns a path.
        if (TextUtils.isEmpty(voiceEffectItem.getNoiseFileName())) {
            applyClipToPlayer(voiceEffectItem);
        } else {
            VoiceChangeAudioAsset voiceChangeAudioAsset = new VoiceChangeAudioAsset(this.context);
            String downloadPath = voiceEffectItem.getNoiseFileName();
            this.pendingTask = voiceChangeAudioAsset.getInfoAsync(downloadPath, "",
                    AudioVoiceChangePresenter::ignoreResult,
                    result -> applyAudioText(voiceEffectItem, result));
        }
        // The id is recorded at once, before any async fetch completes, so a repeated tap on the
        // same effect is ignored meanwhile.
        this.currentVoiceId = voiceEffectItem.getId();
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        if (this.pendingTask != null && !this.pendingTask.isDisposed()) {
            this.pendingTask.dispose();
        }
        this.pendingTask = null;
        releasePlayer();
    }

    @Override
    public String getPresenterTag() {
        return "AudioVoiceChangePresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle bundle1) {
        super.processCreate(intent, savedInstanceState, bundle1);
        // setupPlayer dereferences the clip, so it must be found at the manager's current index.
        this.clipIndex = this.audioClipManager.getCurrentIndex();
        this.currentClip = this.audioClipManager.getClip(this.clipIndex);
        setupPlayer();
        subscribeToStoreChanges();
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        String str = bundle.getString("mAudioClipClone");
        if (!TextUtils.isEmpty(str)) {
            // Restores the original clone so the change check survives recreation; once set,
            // cloneCurrentClip does not overwrite it.
            this.originalClip = this.gson.fromJson(str, VideoClip.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.originalClip != null) {
            bundle.putString("mAudioClipClone", this.gson.toJson(this.originalClip));
        }
    }

    @Override
    public void processPause() {
        super.processPause();
        // Stopping the polling loop here matters because it would otherwise keep reposting every
        // 10 ms.
        this.mainHandler.removeCallbacks(this.progressRunnable);
        if (this.audioPlayer != null) {
            this.audioPlayer.pause();
        }
    }

    @Override
    public void processResume() {
        super.processResume();
        this.mainHandler.post(this.progressRunnable);
        if (this.audioPlayer != null) {
            this.audioPlayer.resume();
        }
    }

    public boolean applyVoiceChange() {
        if (this.currentClip == null) {
            Logger.error("AudioVoiceChangePresenter", "processApply failed: currentClip == null");
            return false;
        } else {
            // notifyVoiceChanged compares the live clip with the original before the player is
            // released and usage is reported.
            PlayerSync.restoreEdits(this.context);
            notifyVoiceChanged(false);
            releasePlayer();
            reportVoiceChangeUsage();
            return true;
        }
    }

    protected int getApplyTaskId() {
        return ResourceIds.VOICE_CHANGE;
    }

    protected boolean isSameVoiceEffect(VideoClip audioClip1, VideoClip audioClip2) {
        if (audioClip1 != null && audioClip2 != null) {
            return audioClip1.getVoiceChangeInfo().equals(audioClip2.getVoiceChangeInfo());
        }
        return false;
    }

    @Override
    public void onPlaybackCompletion() {
        Logger.error("AudioVoiceChangePresenter", "onCompletion");
        // Playback that reaches the end of the source loops back to the trim start and resumes.
        seekPlayer(getClipStartTime());
    }

    protected boolean hasVoiceChanged(boolean z) {
        if (z) {
            // With the flag set, every clip in the manager is compared with the original, and any
            // difference counts; otherwise only the current clip is compared.
            for (int i = 0; i < this.audioClipManager.getClipCount(); i++) {
                if (!isSameVoiceEffect(this.audioClipManager.getClip(i), this.originalClip)) {
                    return true;
                }
            }
            return false;
        }
        return !isSameVoiceEffect(this.currentClip, this.originalClip);
    }

    protected void notifyVoiceChanged(boolean z) {
        if (hasVoiceChanged(z)) {
            BackForwardManager.getInstance(this.context).applyTabState(getApplyTaskId());
        }
    }
}

/*
 * Edits one audio clip picked by index from ClipManager. processCreate builds the working
 * VideoClip clipInfo, keeps a clone of its state for change detection, loads a preview copy into
 * an AudioPlayer and fills the view. During playback updateRunnable reposts itself every 10 ms: it
 * reads the clamped play position, scales the volume by the fade factor, loops back to the cut
 * start at the end and moves the view's cursor. Trim, fade and speed calls write into clipInfo.
 * applyEdit posts clipInfo as a TrackSelection and records a history step only if the clip differs
 * from the clone, while deleteAudio posts a CountValue; once either runs, the other is refused.
 * Instance state round-trips clipInfo and the clone through Gson.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.history.BackForwardManager;
import app.history.ResourceIds;
import app.model.CountValue;
import app.model.TrackSelection;
import app.mvp.view2.AudioEditView;
import app.util.Logger;
import app.util.TimeUtils;
import app.util3.PlayerSync;
import app.util3.ToastHelper;

import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.FadeUtils;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.player.AudioClipProperty;
import com.jalralin.instashot.videoengine.VideoClip;

import com.google.gson.Gson;

import presenter.BasePresenter;

import slideshow.videomaker.music.photoslideshow.R;

import audio.AudioPlayer;

import java.util.concurrent.TimeUnit;

/**
 * Presenter for the audio clip edit screen; previews the trimmed clip with {@link AudioPlayer}.
 */
public class EditAudioPresenter extends BasePresenter<AudioEditView>
        implements AudioPlayer.Listener {

    private static final String TAG = "EditAudioPresenter";
    /**
     * Argument key read by readSelectedIndex; when absent, the index comes from ClipManager's
     * current selection.
     */
    private static final String KEY_SELECTED_AUDIO_INDEX = "Key.Selected.Audio.Index";

    /**
     * Keys for onSaveInstanceState and onRestoreInstanceState; KEY_CLIP_INDEX and KEY_CLIP_INFO
     * also label the log lines.
     */
    private static final String KEY_CLIP_INFO = "mClipInfo";
    private static final String KEY_CLIP_INFO_CLONE = "mClipInfoClone";
    private static final String KEY_CLIP_INDEX = "mClipIndex";
    private static final String KEY_DELETE_AUDIO = "mIsClickedDeleteAudio";
    private static final String KEY_APPLY_AUDIO = "mIsClickedApplyAudio";

    /**
     * -1 means no clip chosen yet; initClipInfo reads the selection only while the index is still
     * -1.
     */
    private int clipIndex = -1;
    /**
     * Working copy that every trim, fade and speed call writes into; applyEdit hands it on as the
     * result.
     */
    private VideoClip clipInfo;
    /**
     * State before editing, filled once by cloneClipForEdit or from the saved bundle;
     * shouldSaveChanges compares clipInfo against it.
     */
    private VideoClip clipInfoClone;

    private AudioPlayer audioPlayer;
    /**
     * While true, getPlayPosition skips its lower clamp, so the cursor can sit before the cut
     * start during a drag.
     */
    private boolean seeking;
    /**
     * Holds the last fade factor updateVolume applied, not a speed; the start value 10 makes the
     * first comparison differ for any factor below 9.99.
     */
    private float lastSpeed= 10;

    private ClipManager clipManager;
    private MediaClipManager projectManager;

    /**
     * The two flags lock each other out: applyEdit refuses once delete was clicked, and
     * deleteAudio refuses once apply was clicked.
     */
    private boolean clickedDeleteAudio = false;
    private boolean clickedApplyAudio = false;

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the loop while the view is loading, after releasePlayer, or with no clip;
            // removeCallbacks also drops any copy already queued.
            if (isPlayerUnavailable()) {
                mainHandler.removeCallbacks(updateRunnable);
                return;
            }
            // Reposting first keeps the ticks going; processPause and setSeeking(false) break the
            // loop by removing this callback.
            mainHandler.postDelayed(updateRunnable, 10);

            long positionUs = getPlayPosition();
            updateVolume(positionUs);
            resetIfPastEnd(positionUs);

            view.setPositionUs(positionUs);
            // The ratio is over the full source, so 2,000,000 µs into an 8,000,000 µs source gives
            // 0.25.
            view.setRatio((float) positionUs / getDurationUs());
        }
    };

    public EditAudioPresenter(AudioEditView audioEditView) {
        super(audioEditView);
        // Voice effects are reset on entry; processDestroy and applyEdit call
        // PlayerSync.restoreEdits on the way out.
        PlayerSync.resetVoiceEffects(context);
        clipManager = ClipManager.getInstance(context);
        projectManager = MediaClipManager.getInstance(context);
    }

    /**
     * The index the arguments carry, else the track clip that the track panel selected before
     * opening this screen.
     */
    private int readSelectedIndex(Bundle args) {
        int selected = clipManager.getCurrentIndex();
        // Null args or a missing key both fall back to ClipManager's current index.
        return args != null ? args.getInt(KEY_SELECTED_AUDIO_INDEX, selected) : selected;
    }

    /**
     * Returns a fresh copy of clipInfo for the player to own. The first call also fills
     * clipInfoClone; if clone throws, the trace is printed and clipInfoClone stays null.
     */
    private VideoClip cloneClipForEdit() {
        VideoClip snapshot = new VideoClip(null);
        snapshot.copyFrom(clipInfo);
        if (clipInfo != null && clipInfoClone == null) {
            try {
                clipInfoClone = (VideoClip) clipInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return snapshot;
    }

    /**
     * Full source length, not the trimmed duration; ratioToTimeUs, progressToLayerRatio and the
     * view's cursor ratio are all relative to it.
     */
    private long getDurationUs() {
        return clipInfo.getSourceDuration();
    }

    private void initClipInfo(Bundle bundle) {
        if (clipIndex == -1) {
            clipIndex = readSelectedIndex(bundle);
        }
        if (clipIndex != -1 && clipInfo == null) {
            CopiedClip stored = clipManager.getClip(clipIndex);
            clipInfo = new VideoClip(stored);
        }
        // A trim end of 0 is read as unset and widened to the whole source.
        if (clipInfo.getTrimEnd() == 0L) {
            clipInfo.setTrimEnd(clipInfo.getSourceDuration());
        }
        logClipState();
    }

    private void setupPlayer() {
        // The player is built and prepared once, then reused by later calls.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
            audioPlayer.setListener(this);
            audioPlayer.prepare();
        }

        VideoClip snapshot = cloneClipForEdit();
        // Only the preview copy gets this volume; the edited clip keeps its own.
        snapshot.setVolume(2.0F);

        float baseVolume = clipInfo.getVolume();
        // The whole trim span plays from the start of the preview track; fades are applied live
        // by updateVolume.
        AudioClipProperty property = snapshot.getAudioProperty();
        property.startTime = snapshot.getTrimStart();
        property.endTime = snapshot.getTrimEnd();
        property.startTimeInTrack = 0L;
        property.fadeInDuration = 0L;
        property.fadeOutDuration = 0L;
        audioPlayer.addClip(0, snapshot.getPath(), property);

        // The preview is left paused at the cut start; processResume starts it. Every volume sent
        // to the player is half the clip volume, as in setPlayerVolume.
        long seekPos = getStartTimeUs();
        audioPlayer.pause();
        audioPlayer.setVolume(baseVolume * 0.5F);
        audioPlayer.seekTo(seekPos);
        Logger.info(TAG,
                "setupPlayer seekPos = " + seekPos + ", totalDuration = " + snapshot.getSourceDuration());
    }

    private void updateUi() {
        view.setClipInfo(clipInfo);
        view.setDuration(clipInfo.getDuration());
        updateClipTexts();
        view.setFadeInProgress(usToProgress(clipInfo.getFadeInDuration()));
        view.setFadeOutProgress(usToProgress(clipInfo.getFadeOutDuration()));
    }

    /**
     * Converts a ratio through getFractionOfSource and clamps it to no earlier than the trim
     * start: 1 s with a trim start of 2 s gives 2 s.
     */
    private long getMinTimeUs(float value) {
        long fromRatio = getTimeFromRatio(value);
        if (fromRatio < clipInfo.getTrimStart()) {
            fromRatio = clipInfo.getTrimStart();
        }
        return fromRatio;
    }

    private long getTimeFromRatio(float value) {
        return clipInfo.getFractionOfSource(value);
    }

    /**
     * Mirror of getMinTimeUs: the result never goes past the trim end.
     */
    private long getMaxTimeUs(float value) {
        long fromRatio = getTimeFromRatio(value);
        if (fromRatio > clipInfo.getTrimEnd()) {
            fromRatio = clipInfo.getTrimEnd();
        }
        return fromRatio;
    }

    /**
     * Progress is a percentage of the timeline duration: 25 on an 8,000,000 µs timeline gives
     * 2,000,000 µs.
     */
    private long progressToUs(int progress) {
        return (long) (clipInfo.getTimelineDuration() * (progress / 100.0F));
    }

    /**
     * Inverse of progressToUs, truncated toward zero; a fade stored as -1 maps back to 0 for any
     * timeline longer than 100 µs.
     */
    private int usToProgress(float us) {
        return (int) (us * 100.0F / clipInfo.getTimelineDuration());
    }

    /**
     * Fade length as a fraction of the full source: progress 50 on an 8 s timeline with a 10 s
     * source gives 4 s / 10 s = 0.4.
     */
    private float progressToLayerRatio(int progress) {
        long totalDuration = getDurationUs();
        return clipInfo.getTimelineDuration() * (progress / 100.0F) / totalDuration;
    }

    /**
     * Returns the fade-out length as a fraction of the source; updateClipTexts passes it to
     * setFadeOutRatio.
     */
    private float getStartRatio() {
        float fadeDuration = clipInfo.getFadeOutDuration();
        return fadeDuration * 1.0F / getDurationUs();
    }

    /**
     * Returns the fade-in length as a fraction of the source; updateClipTexts passes it to
     * setFadeInRatio.
     */
    private float getEndRatio() {
        float fadeDuration = clipInfo.getFadeInDuration();
        return fadeDuration * 1.0F / getDurationUs();
    }

    /**
     * Microseconds to seconds: 1,500,000 gives 1.5.
     */
    private float usToSeconds(float us) {
        return us / TimeUnit.SECONDS.toMicros(1L);
    }

    private String[] formatClipLabels() {
        float fadeInDuration = clipInfo.getFadeInDuration();
        // A duration of -1 means no fade and is shown as 0.0.
        float fadeInSeconds = fadeInDuration != -1 ? usToSeconds(clipInfo.getFadeInDuration()) : 0.0F;

        float fadeOutDuration = clipInfo.getFadeOutDuration();
        float fadeOutSeconds = fadeOutDuration != -1 ? usToSeconds(clipInfo.getFadeOutDuration()) : 0.0F;

        // String.format without a Locale follows the default locale, so the decimal separator
        // depends on it.
        String inLabel = String.format("%.1fS", fadeInSeconds);
        String outLabel = String.format("%.1fS", fadeOutSeconds);

        return new String[]{inLabel, outLabel};
    }

    private void updateClipTexts() {
        String[] labels = formatClipLabels();
        view.setFadeInLabel(labels[0]);
        view.setFadeOutLabel(labels[1]);
        view.setFadeInRatio(getEndRatio());
        view.setFadeOutRatio(getStartRatio());
    }

    private void updateUiAfterCut(float progress) {
        updateClipTexts();
        // Shows the time at the given ratio with tenths of a second, and the cut's new duration.
        long currentUs = ratioToUs(progress);
        Logger.error(TAG, "updateUiAfterCut progress = " + progress + ", currentUs = " + currentUs);
        view.setCurrentTime(TimeUtils.formatMicrosWithTenths(currentUs));
        view.setDuration(clipInfo.getDuration());
    }

    private boolean isPlayerUnavailable() {
        // Also true while the view is loading, which pauses the cursor updates.
        return view.isLoading() || audioPlayer == null || clipInfo == null;
    }

    private void logClipState() {
        Logger.error(TAG, KEY_CLIP_INDEX + "=" + clipIndex + ", " + KEY_CLIP_INFO + "=" + clipInfo);
    }

    /**
     * Clamps the player position into the cut: with a cut of 2–6 s, a player at 7 s reads 6 s, and
     * a player at 1 s reads 2 s unless seeking.
     */
    private long getPlayPosition() {
        if (audioPlayer == null) {
            return getStartTimeUs();
        }
        long position = audioPlayer.getPosition();
        long start = getStartTimeUs();
        if (!seeking) {
            position = Math.max(start, position);
        }
        return Math.min(getEndTimeUs(), position);
    }

    private void updateVolume(long positionUs) {
        long cutStart = getStartTimeUs();
        // Position is made relative to the cut start before FadeUtils computes the factor over the
        // cut duration.
        float factor = FadeUtils.computeFadeFactor(clipInfo, clipInfo.getDuration(), positionUs - cutStart);
        // The volume changes only when the factor moves more than 0.01, so a steady factor does
        // not trigger setVolume on every 10 ms tick.
        if (Math.abs(factor - lastSpeed) > 0.01) {
            setPlayerVolume(clipInfo.getVolume() * factor);
            lastSpeed = factor;
        }
    }

    private void setPlayerVolume(float volume) {
        if (audioPlayer != null) {
            audioPlayer.setVolume(volume  * 0.5F);
        }
    }

    private void resetIfPastEnd(long positionUs) {
        if (audioPlayer == null || clipInfo == null) return;
        long start = getStartTimeUs();
        long end = getEndTimeUs();
        // getPlayPosition caps positions at the end, so this triggers as soon as the player
        // reaches it and loops back to the start.
        if (positionUs >= end) {
            audioPlayer.seekTo(start);
            audioPlayer.resume();
        }
    }

    private long ratioToUs(float ratio) {
        return clipInfo.getFractionOfSource(ratio);
    }

    private long getStartTimeUs() {
        // Cut bounds come from the clip's start and end ratios mapped through getFractionOfSource.
        return clipInfo.getFractionOfSource(clipInfo.getStartRatio());
    }

    private long getEndTimeUs() {
        return clipInfo.getFractionOfSource(clipInfo.getEndRatio());
    }

    public void setFadeInProgress(int progress) {
        if (clipInfo != null) {
            // Progress 0 is stored as -1, which formatClipLabels treats as no fade.
            clipInfo.setFadeInDuration(progress == 0 ? -1L : progressToUs(progress));
        }
    }

    public void setFadeOutProgress(int progress) {
        if (clipInfo != null) {
            clipInfo.setFadeOutDuration(progress == 0 ? -1L : progressToUs(progress));
        }
    }

    public void setSpeed(float speed) {
        if (clipInfo != null) {
            clipInfo.setSpeed(speed);
        }
        // With the new speed set, the volume is recomputed for the current position at once
        // instead of on the next tick.
        long start = getStartTimeUs();
        long current = getPlayPosition();
        long delta = current - start;
        setPlayerVolume(FadeUtils.computeFadeFactor(clipInfo, clipInfo.getDuration(), delta) * clipInfo.getVolume());
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Edits are restored before the player is released; applyEdit runs the same pair.
        PlayerSync.restoreEdits(context);
        releasePlayer();
    }

    private void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
            // Nulling the field stops the polling loop through isPlayerUnavailable and makes later
            // player calls no-ops.
            audioPlayer = null;
        }
    }

    public void setSeeking(boolean seeking) {
        // Ending a seek pauses playback and stops the loop; stopCut then seeks and restarts both.
        if (!seeking) {
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
            mainHandler.removeCallbacks(updateRunnable);
        }
        this.seeking = seeking;
    }

    public void stopCut(float progress, int mode) {
        if (clipInfo == null) {
            return;
        }
        seeking = false;
        // Leaves seeking mode first so getPlayPosition clamps again, then plays from the chosen
        // cut point.
        long cutPoint = calcCutTime(progress, mode);
        Logger.info(TAG, "stopCut timeUs = " + cutPoint +
                ", startTimeRatio = " + clipInfo.getStartRatio() +
                ", endTimeRatio = " + clipInfo.getEndRatio());
        seekPlayer(cutPoint);

        // Restarts the loop that setSeeking(false) stopped, after 100 ms.
        mainHandler.postDelayed(updateRunnable, 100L);

        // Mode 2 leaves the fade bars as they are; other modes reset them from the stored fade
        // durations.
        if (mode != 2) {
            view.setFadeInProgress(usToProgress(clipInfo.getFadeInDuration()));
            view.setFadeOutProgress(usToProgress(clipInfo.getFadeOutDuration()));
        }
    }

    private void seekPlayer(long timeUs) {
        if (audioPlayer != null) {
            audioPlayer.seekTo(timeUs);
            audioPlayer.resume();
        }
    }

    private long calcCutTime(float progress, int mode) {
        long timeUs = ratioToTimeUs(progress);
        final long THREE_SEC_US = TimeUnit.SECONDS.toMicros(3L);

        // Mode 1 uses the cut end instead of the dragged point; the result is kept within 0 and
        // the source length.
        timeUs = Math.max(0, Math.min(mode == 1 ? getEndTimeUs() : timeUs, getDurationUs()));

        // Mode 1 starts the preview three seconds before the end of the cut.
        if (mode == 1 && clipInfo.getDuration() > THREE_SEC_US) {
            // With a cut end of 8 s and a 6 s cut, mode 1 previews from 5 s; a cut of 3 s or less
            // starts at the end itself, and resetIfPastEnd then loops to the start.
            timeUs -= THREE_SEC_US;
        }
        return timeUs;
    }

    @Override
    public String getPresenterTag() {
        return TAG;
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.processCreate(intent, args, savedInstanceState);

        // clipInfo must exist before setupPlayer builds the preview, and setupPlayer fills
        // clipInfoClone before any edit can change clipInfo.
        initClipInfo(args);

        setupPlayer();
        updateUi();
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        // The saved index always replaces the current one, while clipInfo is restored only if
        // unset and the clone only if it was saved.
        clipIndex = bundle.getInt(KEY_CLIP_INDEX, -1);
        if (clipInfo == null) {
            clipInfo = new Gson().fromJson(bundle.getString(KEY_CLIP_INFO), VideoClip.class);
        }

        String snapshotStr = bundle.getString(KEY_CLIP_INFO_CLONE, "");
        if (!TextUtils.isEmpty(snapshotStr)) {
            clipInfoClone = new Gson().fromJson(snapshotStr, VideoClip.class);
        }

        clickedDeleteAudio = bundle.getBoolean(KEY_DELETE_AUDIO, false);
        clickedApplyAudio  = bundle.getBoolean(KEY_APPLY_AUDIO, false);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        // Null clips are not written, so onRestoreInstanceState finds no entry for them.
        if (clipInfo != null) {
            bundle.putString(KEY_CLIP_INFO, new Gson().toJson(clipInfo));
        }

        if (clipInfoClone != null) {
            bundle.putString(KEY_CLIP_INFO_CLONE, new Gson().toJson(clipInfoClone));
        }

        bundle.putInt(KEY_CLIP_INDEX, clipIndex);
        bundle.putBoolean(KEY_DELETE_AUDIO, clickedDeleteAudio);
        bundle.putBoolean(KEY_APPLY_AUDIO, clickedApplyAudio);
    }

    public long ratioToTimeUs(float ratio) {
        // Plain multiplication over the source length, unlike ratioToUs, which goes through
        // getFractionOfSource.
        return (long) (ratio * getDurationUs());
    }

    @Override
    public void processPause() {
        super.processPause();
        // Stops the loop and pauses; processResume posts the loop again and resumes the player.
        mainHandler.removeCallbacks(updateRunnable);
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    public long ratioToTimeUsAlias(float ratio) {
        return ratioToTimeUs(ratio);
    }

    @Override
    public void processResume() {
        super.processResume();
        mainHandler.post(updateRunnable);
        if (audioPlayer != null) {
            audioPlayer.resume();
        }
    }

    public float getEndRatioValue() {
        return clipInfo.getEndRatio();
    }

    public float getStartRatioValue() {
        return clipInfo.getStartRatio();
    }

    public boolean applyEdit() {
        if (clickedDeleteAudio) {
            Logger.error(TAG, "You have clicked delete audio and cannot continue to apply edits");
            return false;
        }

        float minDurationSec = 1.0f;
        // Integer division by 100,000 counts whole tenths of a second: a 5 s source gives 50, an
        // 80,000 µs cut gives 0, so the edit is refused with a hint of "> 0.1s".
        if ((clipInfo.getSourceDuration() / 100000) >= minDurationSec && (clipInfo.getDuration() / 100000) < minDurationSec) {
            ToastHelper.showTextDuration(context,
                    context.getResources().getString(R.string.audio_too_short_after_cut_hint) + String.format(" > %.1fs", usToSeconds(100000F)),
                    0);
            return false;
        }

        clickedApplyAudio = true;
        Logger.error(TAG, "apply edit for audio clip, " + KEY_CLIP_INDEX + "=" + clipIndex);
        // Posts the result, restores PlayerSync and frees the player before the history step is
        // recorded.
        sessionManager.post(new TrackSelection(clipIndex, clipInfo, true));
        PlayerSync.restoreEdits(context);
        releasePlayer();
        saveIfChanged(false);

        return true;
    }

    public void changeFadeIn(int progress) {
        // Only previews the fade in the view while dragging; setFadeInProgress stores it. Progress
        // 25 on an 8 s timeline shows 2.0S.
        float fadeInDuration = progressToUs(progress);
        float layerProgress = progressToLayerRatio(progress);
        String ratio = String.format("%.1fS", usToSeconds(fadeInDuration));
        Logger.info(TAG, "changeFadeIn progress = " + progress + ", fadeInDuration = " + fadeInDuration + ", layerProgress = " + layerProgress);
        view.setFadeInLabel(ratio);
        view.setFadeInRatio(layerProgress);
    }

    public void changeFadeOut(int progress) {
        // Preview twin of changeFadeIn for the fade-out; setFadeOutProgress stores the value.
        float fadeOutDuration = progressToUs(progress);
        float layerProgress = progressToLayerRatio(progress);
        String ratio = String.format("%.1fS", usToSeconds(fadeOutDuration));
        Logger.info(TAG, "changeFadeOut progress = " + progress + ", fadeOutDuration = " + fadeOutDuration + ", layerProgress = " + layerProgress);
        view.setFadeOutLabel(ratio);
        view.setFadeOutRatio(layerProgress);
    }

    @Override
    public void onPlaybackCompletion() {
        if(clipInfo!=null) {
            long seekTime = getStartTimeUs();
            // seekPlayer also resumes, so the preview loops from the cut start.
            seekPlayer(seekTime);
        }
    }

    public void changeStartTime(float progress) {
        // The new start is clamped to the trim start, then the duration is recomputed as end minus
        // start.
        clipInfo.setStartTime(getMinTimeUs(progress));
        clipInfo.setDuration(clipInfo.getEndTime() - clipInfo.getStartTime());
        updateUiAfterCut(clipInfo.getEndRatio());
    }

    public void changeEndTime(float progress) {
        // The new end is clamped to the trim end; the cursor text then shows the time at the start
        // ratio.
        clipInfo.setEndTime(getMaxTimeUs(progress));
        clipInfo.setDuration(clipInfo.getEndTime() - clipInfo.getStartTime());
        updateUiAfterCut(clipInfo.getStartRatio());
    }

    public void deleteAudio() {
        // Set before the apply check, so applyEdit is refused afterwards even when this call
        // returns early.
        clickedDeleteAudio = true;

        if (clickedApplyAudio) {
            Logger.error(TAG, "You have clicked on application edit and cannot delete audio");
            return;
        }

        Logger.error(TAG, "delete audio clip, " + KEY_CLIP_INDEX + "=" + clipIndex);
        sessionManager.post(new CountValue(clipIndex));
    }

    protected int getSourceType() {
        // History tab that saveIfChanged applies.
        return ResourceIds.AUDIO_EDIT;
    }

    protected boolean isSameClip(VideoClip clip1, VideoClip clip2) {
        // Floats are compared with ==; fields such as the path are not compared.
        return clip1.isKeepOriginPitch() == clip2.isKeepOriginPitch()
                && clip1.getTrimStart() == clip2.getTrimStart()
                && clip1.getTrimEnd() == clip2.getTrimEnd()
                && clip1.getFadeInDuration() == clip2.getFadeInDuration()
                && clip1.getFadeOutDuration() == clip2.getFadeOutDuration()
                && clip1.getSpeed() == clip2.getSpeed()
                && clip1.getVolume() == clip2.getVolume();
    }



    protected boolean shouldSaveChanges(boolean force) {
        // Passing true skips saving; otherwise a save is needed only when clipInfo differs from
        // the clone.
        if (force) return false;
        return !isSameClip(clipInfo, clipInfoClone);
    }

    protected void saveIfChanged(boolean force) {
        if (!shouldSaveChanges(force)) {
            return;
        }
        BackForwardManager.getInstance(context).applyTabState(getSourceType());
    }
}

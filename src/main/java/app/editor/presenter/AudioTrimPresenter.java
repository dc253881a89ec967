/*
 * Runs an audio trim screen for one clip: loads it, plays the trimmed range, and keeps the view's
 * markers, time labels and fade bars in step. The clip comes either from saved state or from the
 * clip manager by index. processCreate must initialise the clip before setupPlayer and
 * applyClipToView read it. A Runnable on the main handler polls the player every 10 ms to clamp
 * the position, apply fade volume and loop back at the end. A snapshot, clipClone, is taken on the
 * first player setup and compared against the edited clip when changes are applied, which then
 * posts the result and releases the player.
 */
package app.editor.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.history.BackForwardManager;
import app.history.ResourceIds;
import app.model.TrackSelection;
import app.util.TimeUtils;
import app.util3.PlayerSync;
import app.util3.ToastHelper;

import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.ClipCopy;
import com.jalralin.instashot.common.FadeUtils;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.videoengine.VideoClip;

import views.AudioTrimView;

import presenter.BasePresenter;

import java.util.concurrent.TimeUnit;

import slideshow.videomaker.music.photoslideshow.R;

import playback.PlaybackController;

public class AudioTrimPresenter extends BasePresenter<AudioTrimView> implements PlaybackController.StateListener, PlaybackController.CompletionListener {
    /**
     * A value of -1 means there is no index. onRestoreInstanceState uses -1 as the default when
     * the key is missing.
     */
    private int clipIndex = 0;
    private VideoClip clip;
    /**
     * Snapshot of the clip, taken once in copyClip. isSameClip compares against it to detect
     * edits, and it is saved to state so the comparison survives recreation.
     */
    private VideoClip clipClone;
    /**
     * Holds the last fade factor applied, not a player volume. The initial 10 only serves as the
     * earlier value for the first comparison in updateVolume.
     */
    private float volume = 10.0F;
    private boolean deleteAudioClicked = false;
    private boolean applyAudioClicked = false;

    private PlaybackController playbackController;
    /**
     * True while the user drags. In that state getCurrentPosition skips the lower clamp to the
     * start time, so the position may fall before the trim start.
     */
    private boolean seeking;
    private AudioClipManager clipManager;

    public AudioTrimPresenter(AudioTrimView view) {
        super(view);
        clipManager = AudioClipManager.getInstance(context);
    }

    @Override
    public String getPresenterTag() {
        return "";
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.processCreate(intent, bundle, bundle2);
        ensureClipInitialized();
        setupPlayer();
        applyClipToView();
    }

    @Override
    public void onRestoreInstanceState(Bundle restoreState) {
        super.onRestoreInstanceState(restoreState);
        clipIndex = restoreState.getInt("mClipIndex", -1);
        // A clip already set is kept; the clip is only rebuilt from JSON when none exists.
        if (clip == null) {
            clip = VideoClip.fromJson(restoreState.getString("mClipInfo"));
        }

        String clipInfoClone = restoreState.getString("mClipInfoClone", "");
        // A missing key leaves clipClone null, so copyClip takes a fresh snapshot later.
        if (!TextUtils.isEmpty(clipInfoClone)) {
            clipClone = VideoClip.fromJson(clipInfoClone);
        }
        deleteAudioClicked = restoreState.getBoolean("mIsClickedDeleteAudio", false);
        applyAudioClicked = restoreState.getBoolean("mIsClickedApplyAudio", false);
    }

    @Override
    public void onSaveInstanceState(Bundle stateOutParams) {
        if (clip != null) {
            // Written in its toString form, which onRestoreInstanceState reads back with fromJson.
            stateOutParams.putString("mClipInfo", clip.toString());
        }
        if (clipClone != null) {
            stateOutParams.putString("mClipInfoClone", clipClone.toString());
        }
        stateOutParams.putInt("mClipIndex", clipIndex);
        stateOutParams.putBoolean("mIsClickedDeleteAudio", deleteAudioClicked);
        stateOutParams.putBoolean("mIsClickedApplyAudio", applyAudioClicked);
    }

    @Override
    public void processPause() {
        super.processPause();
        // Stops the polling loop before pausing. processResume posts it again.
        mainHandler.removeCallbacks(progressUpdater);
        if (playbackController != null) {
            playbackController.pause();
        }
    }

    @Override
    public void processResume() {
        super.processResume();
        mainHandler.post(progressUpdater);
    }

    private void seekPlaybackTo(long micros) {
        if (playbackController != null) {
            playbackController.seekTo(micros);
            playbackController.start();
        }
    }

    /**
     * Makes playback loop: once the polled position reaches the end time, it seeks to the start
     * time and plays again.
     */
    private void restartIfAtEnd(long currentPosition) {
        if (playbackController != null && clip != null) {
            long startTime = getStartTime();
            if (currentPosition >= getEndTime()) {
                // Seek back to start and resume playback
                playbackController.seekTo(startTime);
                playbackController.start(); // Start again
            }
        }
    }

    private long getCurrentPosition() {
        if (playbackController == null) {
            return getStartTime();
        }
        long currentTime = playbackController.getCurrentPosition();
        long startTime = getStartTime();
        // Example with start 1,000,000 and end 5,000,000: a player position of 200,000 gives
        // 1,000,000, and 6,000,000 gives 5,000,000. While seeking, 200,000 passes through
        // unchanged.
        return Math.min(getEndTime(), !seeking ? Math.max(startTime, currentTime) : currentTime);
    }

    public float getStartPosition() {
        return clip.getStartPosition();
    }

    public float getEndPosition() {
        return clip.getEndPosition();
    }

    public void setTrimStart(float next) {
        // The view position becomes a trim time clamped at the minimum cut point. The UI is then
        // refreshed from the clip's resulting start position rather than the raw input.
        clip.setStartTime(clampStartTrim(next));
        updateTrimPosition(clip.getStartPosition(), false);
    }

    private long getStartTime() {
        return clip.positionToTime(getStartPosition());
    }

    private long getEndTime() {
        return clip.positionToTime(getEndPosition());
    }

    public void setTrimEnd(float position) {
        // Clamped at the maximum cut point, mirroring setTrimStart.
        clip.setEndTime(clampEndTrim(position));
        updateTrimPosition(clip.getEndPosition(), true);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        PlayerSync.restoreEdits(context);
        releasePlayer();
    }

    public void setDragging(boolean dragging) {
        // Releasing the drag pauses playback and stops polling. Starting a drag only sets the
        // flag, and onDragSeek later resumes playback and polling.
        if (!dragging) {
            if (playbackController != null) {
                playbackController.pause();
            }
            mainHandler
                    .removeCallbacks(progressUpdater);
        }
        seeking = dragging;
    }

    public void onDragSeek(float progress, int trimTarget) {
        if (clip == null) {
            return;
        }
        // Clearing the flag restores the lower clamp in getCurrentPosition. seekPlaybackTo then
        // starts playback from the computed position.
        seeking = false;
        seekPlaybackTo(computeSeekPosition(progress, trimTarget));


        // Restarts the polling loop that setDragging(false) removed.
        mainHandler.postDelayed(progressUpdater, 100L);
    }

    // For the end marker, start playback three seconds before it when the clip is long enough.
    private long computeSeekPosition(float progress, int trimTarget) {
        long newPosition = ratioToMicros(progress);
        long maxOffset = TimeUnit.SECONDS.toMicros(3L);
        // Example: end marker (target 1), end time 8,000,000, timeline 10,000,000, clip duration
        // 6,000,000. Since 6,000,000 is more than 3,000,000, the seek lands at 5,000,000. Any
        // other target with progress 0.25 gives 2,500,000, clamped to the range from 0 to the
        // timeline duration.
        newPosition = Math.max(0L, Math.min(trimTarget == 1 ? getEndTime() : newPosition, getDurationMicros()));
        return trimTarget == 1 && clip.getDuration() > maxOffset ? newPosition - maxOffset : newPosition;
    }

    private long clampStartTrim(float next) {
        long newStart = getTrimMicros(next);
        // Only a lower bound is applied here; nothing caps the start against the end.
        return newStart < clip.getMinCutPoint() ? clip.getMinCutPoint() : newStart;
    }

    private long clampEndTrim(float position) {
        long end = getTrimMicros(position);

        if (end > clip.getMaxCutPoint()) {
            end = clip.getMaxCutPoint();
        }

        return end;
    }

    private long getTrimMicros(float progress) {
        return clip.positionToTrimTime(progress);
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The loop stops itself once the view is being removed, or when the player or clip is
            // gone.
            if (isPlayerNotReady()) {
                mainHandler.removeCallbacks(progressUpdater);
                return;
            }

            // Update every 10ms
            mainHandler.postDelayed(progressUpdater, 10);

            long currentPosition = getCurrentPosition();

            // Volume and the loop check both use the same position sample.
            updateVolume(currentPosition);
            restartIfAtEnd(currentPosition);

            view.setPlaybackPosition(currentPosition);
            view.setProgress((float) currentPosition / getDurationMicros());
        }
    };

    private void updateVolume(long currentPosition) {
        long startTime = getStartTime();

        // The fade is evaluated at the offset inside the trimmed range, that is, the position
        // minus the start time.
        float fadeFactor = FadeUtils.computeFadeFactor(clip, clip.getDuration(), currentPosition - startTime);
        // A new volume is pushed only when the factor moves by more than 0.01, so setVolume is not
        // called on every tick.
        if (Math.abs(fadeFactor - volume) > 0.01) {
            setPlayerVolume(clip.getVolume() * fadeFactor);
            volume = fadeFactor;
        }

    }

    private void setPlayerVolume(float value) {
        if (playbackController != null) {
            // The player always gets half the requested value, matching the halving in
            // setupPlayer.
            playbackController.setVolume(value * 0.5f);
        }
    }

    private void setupPlayer() {
        if (playbackController == null) {
            playbackController = new PlaybackController();
            playbackController.setStateListener(this);
            playbackController.init();
        }

        VideoClip clip = copyClip();
        // The data source is built from a copy with its volume forced to 2. The clip's real
        // volume, read on the next line, is applied afterwards through setVolume.
        clip.setVolume(2f);
        float volume = this.clip.getVolume();

        playbackController.setDataSource(
                clip.getPath(), clip.getStartPoint(), clip.getEndPoint(), clip.getSpeed(), CurveSpeedNode.toArray(clip.getCurveSpeed()),
                clip.getVolume(), clip.isKeepTone(), clip.getAudioEffect(), clip.getVoiceChange()
        );

        long startTime = getStartTime();
        // The order pause, set volume, seek to start, then start makes playback begin at the trim
        // start.
        playbackController.pause();
        playbackController.setVolume(volume * 0.5f);
        playbackController.seekTo(startTime);
        playbackController.setCompletionListener(this);

        playbackController.start();
    }

    private void applyClipToView() {
        view.setClip(clip);
        view.setDuration(clip.getDuration());
        view.setEndTime(getEndTime());
        view.setStartTime(getStartTime());
        updateTrimUi();
    }

    private VideoClip copyClip() {
        VideoClip clip = new VideoClip(null);
        // On the first call this also snapshots the clip into clipClone, unless a snapshot was
        // already restored.
        clip.copyFrom(this.clip);
        if (this.clip != null && clipClone == null) {
            try {
                clipClone = (VideoClip) this.clip.clone();
            } catch (CloneNotSupportedException e) {
                // If cloning fails, clipClone stays null.
                e.printStackTrace();
            }
        }
        return clip;
    }

    public void togglePlayback() {
        if (playbackController != null) {
            if (playbackController.isPlaying()) {
                playbackController.pause();
            } else {
                playbackController.start();
            }
        }
    }

    public long ratioToMicros(float ratio) {
        return (long) (ratio * getDurationMicros());
    }

    private void updateTrimPosition(float position, boolean end) {
        updateTrimUi();
        // The marker time and the time label both come from the clip's own position-to-time
        // conversion.
        long time = ratioToTime(position);

        if (end) {
            this.view.setEndTime(time);

        } else {
            this.view.setStartTime(time);
        }

        view.setTimeText(TimeUtils.formatMicrosWithTenths(time));

        view.setDuration(clip.getDuration());
    }

    private boolean isPlayerNotReady() {
        return view.isRemoving() || playbackController == null || clip == null;
    }

    private void ensureClipInitialized() {
        // Loads from the manager only when an index is known and no clip was restored.
        if (clipIndex != -1 && clip == null) {
            ClipCopy clipCopy = clipManager.getClip(clipIndex);
            clip = new VideoClip(clipCopy);
        }

        // An end point of 0 is treated as unset and replaced with the full source duration.
        if (clip.getEndPoint() == 0) {
            clip.setEndPoint(clip.getSourceDuration());
        }
    }

    protected void saveClipIfChanged(boolean isClose) {
        if (isClipChanged(isClose)) {
            int fragmentType = getFragmentType();

            // History state for this screen type is applied only when the clip differs from its
            // snapshot.
            BackForwardManager.getInstance(context).applyTabState(fragmentType);
        }

    }

    protected boolean isClipChanged(boolean isClose) {
        if (isClose) {
            // Closing always reports no change.
            return false;
        }
        return !isSameClip(clip, clipClone);
    }

    protected boolean isSameClip(VideoClip clip, VideoClip clip2) {
        // Only timeline start, cut points, fades, speed and volume are compared, and speed and
        // volume use exact equality.
        return clip.getTimelineStart() == clip2.getTimelineStart() && clip.getMinCutPoint() == clip2.getMinCutPoint() && clip.getMaxCutPoint() == clip2.getMaxCutPoint() && clip.getFadeInDuration() == clip2.getFadeInDuration() && clip.getFadeOutDuration() == clip2.getFadeOutDuration() && clip.getSpeed() == clip2.getSpeed() && clip.getVolume() == clip2.getVolume();
    }

    private long ratioToTime(float position) {
        return clip.positionToTime(position);
    }

    public String getSavedStateValue(Bundle bundle) {
        // Returns null for a null bundle or a missing key.
        return bundle != null ? bundle.getString("EWw012GW", null) : null;
    }

    protected int getFragmentType() {
        return ResourceIds.AUDIO_TRIM;
    }

    public boolean applyAudioChanges() {
        if (deleteAudioClicked){
            // Once delete has been clicked, applying does nothing and reports false.
            return false;
        }

        // Despite the names, startTime holds the source duration and endTime the trimmed duration.
        // Both are counted in whole 100 ms units, so 80,000 gives 0 and is rejected, while 100,000
        // gives 1 and passes.
        long startTime = clip.getSourceDuration();
        long endTime = clip.getDuration();

        long startMillis = startTime / 100000;
        long endMillis = endTime / 100000;

        // 1 means 100ms
        if (startMillis >= 1 && endMillis < 1) {
            String tip = context.getResources().getString(R.string.audio_too_short_after_cut_hint) +
                    String.format(" > %.1fs", microsToSeconds(100000));

            ToastHelper.showTextDuration(context,
                    tip, Toast.LENGTH_SHORT);
            return false;
        }

        applyAudioClicked = true;

        // The selection is posted before the player is released and history is saved.
        sessionManager.post(new TrackSelection(clipIndex, clip, true));

        PlayerSync.restoreEdits(context);
        releasePlayer();
        saveClipIfChanged(false);
        return true;
    }

    private float microsToSeconds(float micros) {
        return micros / TimeUnit.SECONDS.toMicros(1L);
    }

    private void releasePlayer() {
        if (playbackController != null) {
            playbackController.release();
            // The field is nulled after release, so later player calls in this class become
            // no-ops.
            playbackController.setCompletionListener(null);
            playbackController = null;
        }
    }

    @Override
    public void onCompletion() {
        if (clip != null) {
            // Completion loops back to the trim start and plays again.
            seekPlaybackTo(getStartTime());
        }
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            // States 2 and 5 show the paused look and 3 the playing look; all other states are
            // ignored.
            case 2:
                this.view.updatePlayState(false);
                break;
            case 3:
                this.view.updatePlayState(true);
                break;
            case 5:
                this.view.updatePlayState(false);
                break;
        }
    }

    private void updateTrimUi() {
        // The labels built by getTrimLabels are discarded here.
        getTrimLabels();

        // getEndRatio returns the fade-in share of the timeline and getStartRatio the fade-out
        // share. For example, a 1,000,000 fade over 10,000,000 gives 0.1.
        view.setFadeInProgress(getEndRatio());
        view.setFadeOutProgress(getStartRatio());
    }

    public long convertRatio(float position) {
        return ratioToMicros(position);
    }

    private float getStartRatio() {
        return (float) this.clip.getFadeOutDuration() * 1.f / getDurationMicros();
    }

    private float getEndRatio() {
        return (float) this.clip.getFadeInDuration() * 1.f / getDurationMicros();
    }

    private long getDurationMicros() {
        // This timeline duration is the denominator for every ratio in this class.
        return this.clip.getTimelineDuration();
    }

    private String[] getTrimLabels() {
        float startSec = 0f;
        // A fade of -1 counts as 0 seconds. For example, 1,500,000 is labelled "1.5S".
        if (clip.getFadeInDuration() != -1) {
            startSec = microsToSeconds(clip.getFadeInDuration());
        }

        float endSec = 0f;
        if (clip.getFadeOutDuration() != -1) {
            endSec = microsToSeconds(clip.getFadeOutDuration());
        }

        return new String[]{String.format("%.1fS", startSec), String.format("%.1fS", endSec)};
    }
}

/*
 * Presents volume editing for the clips of a video timeline. It covers selecting a clip, muting,
 * dragging a live volume, applying one volume to all clips, and extracting a clip's audio onto its
 * own audio track. On subscribe, the presenter snapshots the clip list into savedClips. That
 * snapshot drives change detection, redraws the track at the original volumes, and is kept as JSON
 * across instance-state saves. Extraction copies the clip directly unless it has speed points. In
 * that case a VideoExportTask renders the audio first, and onResult builds the track clip from the
 * exported file. Shared state includes currentIndex, hasChanges, the speedChanged flag set between
 * startVolumeEdit and finishVolumeEdit, and seekBlocked.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.exception.GetClipToSetVolumeException;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.common.VideoExportTask;
import com.jalralin.instashot.common.VideoInfoLoader;
import com.jalralin.instashot.fragment.video.VideoTrackFragment;
import com.jalralin.instashot.fragment.video.VideoVolumeFragment;
import com.jalralin.instashot.videoengine.AudioFileInfo;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.google.gson.Gson;

import app.util2.AppToast;
import app.util2.AppUtils;
import app.util2.SegmentedCurve;
import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import app.report.CrashReporter;
import slideshow.videomaker.music.photoslideshow.R;
import app.util.AppLog;
import app.util.BundleBuilder;
import app.util.DecimalValue;
import app.mvp.view.TransitionView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static strings.StringDecoder.decode;

/**
 * Also acts as the VideoInfoLoader.LoadCallback of the export task: onLoadBegin, onCancel,
 * onFailure and onResult switch the loading UI around it.
 */
public class VideoVolumePresenter extends VideoPlaybackPresenter<TransitionView> implements VideoInfoLoader.LoadCallback {

    private final String logTag = decode("", "");
    /**
     * Snapshot of clip infos taken in onCreate or restored from instance state; compared index by
     * index with the live clips.
     */
    private List<VideoClip2> savedClips;
    private VideoExportTask saveTask;
    private long savedPosition2 = -1L;
    /**
     * Once set by applyVolumeToAll or canSwitch, onPositionChanged ignores every update.
     */
    private boolean seekBlocked = false;
    private boolean hasChanges = false;
    /**
     * True while a live volume edit started by startVolumeEdit is active; positions are then
     * converted with toTimelineTime.
     */
    private boolean speedChanged = false;
    /**
     * Scratch copy of live volumes, used to restore them after the track is redrawn with
     * savedClips volumes.
     */
    private List<Float> savedVolumes = new ArrayList<>();
    private SegmentedCurve volumeMapper = new SegmentedCurve();

    /**
     * 1,000,000, the number of microseconds in one second, used by toMicros.
     */
    private static final long ONE_SECOND_MICROS = TimeUnit.SECONDS.toMicros(1);

    @Override
    public void onLoadBegin() {
        view.setPlayEnabled(false);
        view.setLoading(true);
    }

    @Override
    public void onPositionChanged(long position) {
        // Negative positions are dropped, as are all positions once seekBlocked is set.
        if (position < 0L || seekBlocked) {
            return;
        }
        if (speedChanged) {
            position = toTimelineTime(currentIndex, position);
        }
        super.onPositionChanged(position);
    }

    private float getCurrentVolume() {
        VideoClip2 clip = getCurrentClip();
        // A muted or absent clip reports 0 instead of its stored volume.
        return (clip != null && !clip.isMuted()) ? clip.getVolume() : 0f;
    }

    private boolean isVolumeOverride(float speed) {
        // Returns false for every speed, so it never disables controls in updateVolumeUi.
        return false;
    }

    /**
     * Extracts the current clip's audio to its own track clip. If the clip is missing the volume
     * fragment is closed. Clips shorter than 100000 microseconds (0.1 s) and clips without audio
     * only get a toast.
     */
    public void onVolumeButtonClicked() {
        VideoClipItem clip = getCurrentClip();
        if (clip == null) {
            view.removeFragment(VideoVolumeFragment.class);
            AppLog.error(logTag, decode("", ""));
            return;
        }

        if (clip.getTimelineDuration() < 100000L) {
            AppUtils.showAppToast(context);
            return;
        }

        if (!clip.getMediaInfo().hasAudio()) {
            AppToast.showTextAlt(context, context.getString(R.string.mq));
            return;
        }

        // A clip with speed points goes through exportAudio so the rendered audio follows the
        // curve; otherwise its source is referenced directly with its trim and speed.
        if (clip.hasSpeedPoints()) {
            exportAudio();
        } else {
            CopiedClip newCopiedClip = createClip(clip, currentIndex);
            if (tryAddClip(clip, newCopiedClip, currentIndex)) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.VOLUME_CHANGED);
            }
        }
    }

    /**
     * True when the current clip starts at a valid time and at least four picture-in-picture clips
     * already cover that start time; tryAddClip then refuses to add another.
     */
    private boolean hasEnoughKeyframes() {
        int index = getCurrentIndex();
        long timelineMicros = mClipManager.getStartTime(index);
        return timelineMicros >= 0
                && index >= 0
                && mPipManager.getClipsAtTime(timelineMicros).size() >= 4;
    }

    private void exportAudio() {
        VideoClipItem currentClip = getCurrentClip();
        if (currentClip == null) {
            return;
        }
        // This path only checks that one can be built; the task gets a newly built path with a new
        // timestamp.
        if (TextUtils.isEmpty(createOutputPath())) {
            return;
        }

        VideoExportTask saveTask = this.saveTask;
        // An unfinished earlier task is logged and its reference dropped without cancelling it
        // before the new task starts.
        if (saveTask != null && saveTask.getStatus() != android.os.AsyncTask.Status.FINISHED) {
            AppLog.error(logTag, decode("", "") + this.saveTask.getStatus());
            this.saveTask = null;
        }

        VideoClipItem newClip = currentClip.copyItem();
        // The export works on a copy at volume 1.0, so the current clip's volume is applied later
        // through the created clip instead of being rendered in.
        newClip.setVolume(1.0f);

        this.saveTask = new VideoExportTask(context, newClip, getFadeOutSeconds(), getFadeInSeconds(),
                newClip.getMediaSource(), createOutputPath(), false, true, this);
        this.saveTask.executeOnExecutor(VideoExportTask.EXECUTOR);
    }

    @Override
    public void onCancel() {
        view.setPlayEnabled(true);
        view.setLoading(false);
    }

    @Override
    public void onFailure() {
        view.setPlayEnabled(true);
        view.setLoading(false);
        AppToast.showText(context, context.getString(R.string.d7));
    }

    @Override
    public void onResult(AudioFileInfo audioFileInfo) {
        view.setPlayEnabled(true);
        view.setLoading(false);

        VideoClipItem currentClip = getCurrentClip();
        // Builds the clip only while the stored task exists and its status is not FINISHED;
        // otherwise only the loading UI is reset.
        if (saveTask == null || saveTask.getStatus() == android.os.AsyncTask.Status.FINISHED) {
            return;
        }

        CopiedClip copiedClip = createClipFromRecord(audioFileInfo);
        if (tryAddClip(currentClip, copiedClip, currentIndex)) {
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.VOLUME_CHANGED);
        }
    }

    private float getFadeInSeconds() {
        VideoClip2 clipItem = getCurrentClip();
        if (clipItem == null)
            return 0f;

        // The clip's trimmed length in seconds; for example, start 1,000,000 and end 3,500,000
        // give 2.5.
        long rawDuration = clipItem.getEndTime() - clipItem.getStartTime();
        return (float) microsToSeconds(rawDuration);
    }

    private float getFadeOutSeconds() {
        VideoClip2 currentClip = getCurrentClip();
        if (currentClip == null) {
            return 0f;
        }
        // The clip's start time in seconds minus the media info's start offset.
        double mediaDuration = microsToSeconds(currentClip.getStartTime());
        return (float) (mediaDuration - currentClip.getMediaInfo().getStartOffset());
    }

    private CopiedClip createClip(VideoClipItem clip, int index) {
        MediaInfo info = clip.getMediaInfo();
        if (info == null || !info.hasAudio()) {
            return null;
        }

        // Temporarily puts the savedClips volumes back, redraws the track with them, then returns
        // the live volumes; the same sequence appears in tryAddClip.
        saveVolumes();
        restoreOriginalVolumes();
        view.refreshTrack();
        restoreSavedVolumes();

        // Create clip
        CopiedClip copiedClipItem = new CopiedClip(null);

        copiedClipItem.setPath(clip.getMediaSource());
        copiedClipItem.setTimelineStart(mClipManager.getStartTime(index));
        // The copy keeps the clip's trim window, so duration is end minus start in the source.
        copiedClipItem.setDuration(clip.getEndTime() - clip.getStartTime());
        copiedClipItem.setSourceDuration(clip.getSourceDuration());
        copiedClipItem.setTrimStart(clip.getStartTime());
        copiedClipItem.setTrimEnd(clip.getEndTime());
        copiedClipItem.setStartTime(clip.getStartTime());
        copiedClipItem.setEndTime(clip.getEndTime());
        copiedClipItem.setReversed(false);
        copiedClipItem.setColor(Color.parseColor(decode("", "")));
        copiedClipItem.setVolume(clip.getVolume());
        copiedClipItem.setSpeed(clip.getSpeed());
        copiedClipItem.setName(getClipName(clip.getMediaUri()));
        // Speed curve points are converted to doubles and rebuilt as CurveSpeedNode entries so the
        // audio track follows the same curve.
        copiedClipItem.setSpeedPoints(CurveSpeedNode.fromArray(CurvePoint.toDoubleArray(clip.getCurveSpeedPoints())));
        copiedClipItem.setVisible(true);
        copiedClipItem.setVoiceChangeInfo(clip.getVoiceChangeInfo());
        copiedClipItem.setNoiseReduceInfo(clip.getNoiseReduceInfo());

        return copiedClipItem;
    }

    private CopiedClip createClipFromRecord(AudioFileInfo audioFileInfo) {
        VideoClip2 currentClip = getCurrentClip();
        if (currentClip == null) {
            return null;
        }

        CopiedClip copiedClipItem = new CopiedClip(null);

        copiedClipItem.setPath(audioFileInfo.getPath());
        copiedClipItem.setTimelineStart(mClipManager.getStartTime(currentIndex));
        // The exported file already holds only the clip's audio, so the new clip spans it whole
        // from 0 to its duration at speed 1.0.
        copiedClipItem.setSourceDuration((long) audioFileInfo.getDuration());
        copiedClipItem.setDuration(copiedClipItem.getSourceDuration());
        copiedClipItem.setTrimStart(0L);
        copiedClipItem.setTrimEnd(copiedClipItem.getSourceDuration());
        copiedClipItem.setStartTime(0L);
        copiedClipItem.setEndTime(copiedClipItem.getSourceDuration());
        copiedClipItem.setReversed(false);
        copiedClipItem.setColor(Color.parseColor(decode("", "")));
        copiedClipItem.setVolume(currentClip.getVolume());
        copiedClipItem.setSpeed(1.0f);
        copiedClipItem.setName(getClipTitle());
        copiedClipItem.setVisible(true);

        return copiedClipItem;
    }

    private String createOutputPath() {
        // Create output path
        String dir = AppUtils.getBackupDir(context);
        // The timestamp makes each call produce a different name, even for the same clip title.
        String fileName = AppUtils.encodeBase64(getClipTitle() + decode("", "") + System.currentTimeMillis());
        return dir + decode("", "") + fileName + decode("", "");
    }

    private String getClipTitle() {
        VideoClip2 clipItem = getCurrentClip();
        if (clipItem == null) {
            return "";
        }
        return getClipName(clipItem.getMediaUri());
    }

    private String getClipName(Uri contentUri) {
        // Clips numbered below 10 and from 10 up use two different format suffixes.
        int maxId = getNextClipIndex(contentUri);
        if (maxId < 10) {
            return String.format(Locale.ENGLISH, context.getString(R.string.gq)
                    + decode("", ""), maxId);
        } else {
            return String.format(Locale.ENGLISH, context.getString(R.string.gq) + decode("", ""), maxId);
        }
    }

    /**
     * Returns one more than the highest number found after the R.string.gq prefix plus a space in
     * existing clip names, and at least 1. For example, names ending in 1 and 3 give 4. Names
     * whose remainder fails to parse count as -1, so they never raise the result. The media-type
     * check depends only on contentUri, so it either admits or skips every clip.
     */
    private int getNextClipIndex(Uri contentUri) {
        int maxId = 1;
        List<CopiedClip> clips = mPipManager.getClips();
        for (CopiedClip clip : clips) {
            if (!TextUtils.isEmpty(clip.getName())
                    && clip.getName().contains(context.getString(R.string.gq))
                    && AppUtils.getMediaType(context, contentUri) == 1) {
                int clipId = -1;
                try {
                    clipId = Integer.parseInt(clip.getName().replace(context.getString(R.string.gq) + " ", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                maxId = Math.max(maxId, clipId + 1);
            }
        }
        return maxId;
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    @Override
    protected int getErrorCode() {
        return AnalyticsEvent.ERROR_VOLUME;
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    private void restoreSavedVolumes() {
        List<VideoClipItem> clips = mClipManager.getClips();
        // Skips restoring when the clip count changed since saveVolumes, because indices would no
        // longer line up.
        if (savedVolumes.size() != clips.size()) {
            return;
        }
        for (int i = 0; i < clips.size(); ++i) {
            clips.get(i).setVolume(savedVolumes.get(i));
        }
    }

    private void saveVolumes() {
        savedVolumes.clear();
        for (VideoClipItem clip : mClipManager.getClips()) {
            savedVolumes.add(clip.getVolume());
        }
    }

    private void restoreOriginalVolumes() {
        List<VideoClipItem> clips = mClipManager.getClips();
        // A size mismatch with the snapshot leaves volumes unchanged; savedClips must be set
        // first, which onCreate ensures.
        if (savedClips.size() != clips.size()) {
            return;
        }
        for (int i = 0; i < clips.size(); ++i) {
            clips.get(i).setVolume(savedClips.get(i).getVolume());
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle state, Bundle extras) {
        super.onCreate(intent, state, extras);

        savedPosition2 = getSavedPosition(state);

        // Only snapshots when no list exists, so a list already restored from instance state is
        // kept.
        if (savedClips == null) {
            savedClips = mClipManager.getClipInfos();
        }
        logState();
        initClips();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
        // Cancels an export that is still running so onResult does not build a clip after
        // destruction.
        stopSaveTask();
    }

    private void logState() {
        AppLog.error(logTag, decode("", "") + mClipManager.getClipCount() + decode("", "") + currentIndex);
    }

    private void seekPlayerTo(int index, long currentPosition) {
        // Both branches select the clip in the view at the given clip-relative time, whichever
        // fragment is showing.
        if (view.isFragmentShowing(VideoTrackFragment.class)) {
            view.selectClip(index, currentPosition);
        } else {
            view.selectClip(index, currentPosition);
        }
    }

    private void initClips() {
        setLoading(false);

        List<VideoClip2> clips = mClipManager.getClipInfos();
        view.setClips(clips);
        view.setSelectedIndex(currentIndex);
        // Saving is enabled only when the timeline has more than one clip.
        view.setSaveEnabled(clips.size() > 1);
        view.refreshUi();
        updateVolumeUi();
    }

    @Override
    protected boolean isClipUnchanged(VideoClip2 oldClip, VideoClip2 newClip) {
        // Two clips count as unchanged only when both exist and their mute flag and exact float
        // volume match; a null on either side counts as changed.
        return oldClip != null && newClip != null &&
                oldClip.isMuted() == newClip.isMuted() &&
                oldClip.getVolume() == newClip.getVolume();
    }

    private boolean isTimelineEmpty() {
        return mPipManager.getClipCount() <= 0;
    }

    /**
     * Returns false with a toast when the time is already crowded or the clip has no usable audio.
     * Otherwise it mutes the original clip and adds the copy to both the picture-in-picture
     * manager and the player, keeping the playhead. A delayed insertClip sets the
     * picture-in-picture selection to the new clip 100 ms later. The view state is then restored,
     * and loading is cleared after 10 ms.
     */
    private boolean tryAddClip(VideoClipItem clip, CopiedClip copiedClip, int index) {
        if (hasEnoughKeyframes()) {
            AppToast.showTextResDuration(context, R.string.bl, 0);
            return false;
        }

        MediaInfo info = clip.getMediaInfo();
        if (info == null || !info.hasAudio() || copiedClip == null) {
            // Shows the no-audio message when media info exists without audio; a null info or a
            // null copiedClip shows the other message.
            String str = (info != null && !info.hasAudio()) ?
                    context.getString(R.string.mq) : context.getString(R.string.hc);
            AppToast.showTextAlt(context, str);
            return false;
        }

        saveVolumes();
        restoreOriginalVolumes();

        view.refreshTrack();
        restoreSavedVolumes();

        // Computed before the clip is muted and the audio clip added, so the player returns to the
        // same moment.
        long timelineTime = toClipTime(index, player.getCurrentPosition());

        hasChanges = true;
        clip.setMuted(true);

        mPipManager.addClip(copiedClip);
        mPipManager.selectClip(copiedClip);

        player.addAudioClip(copiedClip);
        player.updateClipProperty(index, clip.toVideoClipProperty());
        player.seekTo(index, timelineTime, true);

        seekPlayerTo(index, timelineTime);
        mainHandler.postDelayed(() -> insertClip(copiedClip), 100);

        view.refreshTrack();
        view.removeFragment(VideoVolumeFragment.class);

        // The last flag passed in the bundle is true only when the picture-in-picture manager
        // holds no clips.
        boolean canEdit = isTimelineEmpty();
        Bundle args = BundleBuilder.create()
                .putBoolean(decode("", ""), true)
                .putBoolean(decode("", ""), true)
                .putBoolean(decode("", ""), canEdit)
                .getBundle();

        view.restoreState(args);
        mainHandler.postDelayed(this::restoreSelection, 10);

        return true;
    }

    private long getSavedPosition(Bundle state) {
        return state != null ? state.getLong(decode("", ""), 0L) : 0;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Mirrors onSaveInstanceState: each saved clip is a Gson JSON string that is parsed back
        // to VideoClip2 in order.
        hasChanges = savedInstanceState.getBoolean(decode("", ""), false);
        currentIndex = savedInstanceState.getInt(decode("", ""), 0);
        ArrayList<String> array = savedInstanceState.getStringArrayList(decode("", ""));
        // An empty or absent array leaves savedClips as it was.
        if (array != null && !array.isEmpty()) {
            Gson gson = new Gson();
            savedClips = new ArrayList<>();
            for (String string : array) {
                VideoClip2 clip = gson.fromJson(string, VideoClip2.class);
                savedClips.add(clip);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(decode("", ""), hasChanges);
        outState.putInt(decode("", ""), currentIndex);
        ArrayList<String> array = new ArrayList<>();
        Gson gson = new Gson();
        if (savedClips != null && !savedClips.isEmpty()) {
            for (int i = 0; i < savedClips.size(); ++i) {
                array.add(gson.toJson(savedClips.get(i)));
            }
        }
        outState.putStringArrayList(decode("", ""), array);
    }

    private void updateVolumeUi() {
        float volume = getCurrentVolume();
        // The volume is mapped through volumeMapper twice: once for the slider value and once for
        // the percent shown by setProgress.
        float progress = volumeMapper.valueAt(volume);

        VideoClip2 videoClip = getCurrentClip();
        // Controls are disabled for missing, image, or muted clips.
        boolean enable = videoClip != null && !videoClip.isImageMedia() && !videoClip.isMuted() &&
                !isVolumeOverride(videoClip.getSpeed());

        view.setVolumeEnabled(enable);
        view.setEditEnabled(enable);
        view.setVolume(progress);
        view.setTrackIndex(currentIndex);
        view.setProgress(volumeMapper.toPercent(volume));
        view.showClip(videoClip);
        view.setApplyEnabled(enable);
    }

    /**
     * Starts a live edit in which only the current clip plays. The clip property is set to the
     * scale and the player master volume to volume divided by scale. For example, volume 0.8 sets
     * the clip property to 2.0 and the player volume to 0.4. Then setVolume adjusts only the
     * player.
     */
    public void startVolumeEdit() {
        VideoClipItem clipItem = mClipManager.getClip(currentIndex);
        if (clipItem == null) {
            reportVolumeError(currentIndex);
            return;
        }

        // From here onPositionChanged converts positions through toTimelineTime until
        // finishVolumeEdit clears the flag.
        speedChanged = true;
        setLoading(false);

        long timelineTime = player.getCurrentPosition();
        // Captured before removeClip, so playback resumes at the same point within the clip. The
        // seek uses index 0 because the clip is then played on its own.
        long clipTime = toClipTime(currentIndex, timelineTime);

        float volume = clipItem.getVolume();
        clipItem.setVolume(getVolumeScale());

        player.pause();
        player.pauseForSave();
        player.setAutoPlay(false);
        player.updateClipProperty(currentIndex, clipItem.toVideoClipProperty());

        removeClip(currentIndex);

        player.setVolume(volume / getVolumeScale());
        player.seekTo(0, clipTime, true);
        player.start();
    }

    public void setVolume(float value) {
        VideoClip2 videoClip = mClipManager.getClip(currentIndex);
        if (videoClip != null) {
            videoClip.setVolume(value);
            player.setVolume(value / getVolumeScale());
        }
    }

    private float getVolumeScale() {
        // 2 whenever the current clip exists, 1 otherwise.
        return mClipManager.getClip(currentIndex) == null ? 1f : 2f;
    }

    /**
     * The argument becomes the clip's final volume. The player's master volume returns to 1 and
     * playback resumes at the same position, clamped to zero or later.
     */
    public void finishVolumeEdit(float speed) {
        VideoClipItem clipItem = mClipManager.getClip(currentIndex);
        if (clipItem == null) {
            reportVolumeError(currentIndex);
            return;
        }

        speedChanged = false;
        hasChanges = true;

        long clipTime = player.getCurrentPosition();
        clipTime = Math.max(0, clipTime);

        clipItem.setVolume(speed);

        player.pause();
        player.resetPosition();
        player.setAutoPlay(true);

        removeClipAt(currentIndex);

        player.updateClipProperty(currentIndex, clipItem.toVideoClipProperty());
        player.setVolume(1f);
        player.seekTo(currentIndex, clipTime, true);

        seekPlayerTo(currentIndex, clipTime);
        resumePlayback();
    }

    public void toggleMute() {
        VideoClip2 videoClip = mClipManager.getClip(currentIndex);
        if (videoClip == null) {
            return;
        }

        // Any volume at or below zero becomes 1, and any positive volume becomes 0. The previous
        // non-zero level is not kept.
        if (videoClip.getVolume() <= 0.0f) {
            videoClip.setVolume(1f);
        } else {
            videoClip.setVolume(0f);
        }

        hasChanges = true;
        float volume = videoClip.getVolume();
        float progress = volumeMapper.valueAt(volume);

        long timelineTime = player.getCurrentPosition();
        long clipTime = toClipTime(currentIndex, timelineTime);

        player.updateClipProperty(currentIndex, videoClip.toVideoClipProperty());
        player.seekTo(currentIndex, clipTime, true);

        seekPlayerTo(currentIndex, clipTime);

        view.setProgress(volumeMapper.toPercent(volume));
        view.showClip(videoClip);
        view.setVolume(progress);
        view.selectClip(currentIndex, clipTime);
    }

    @Override
    public VideoClipItem getCurrentClip() {
        return mClipManager.getClip(currentIndex);
    }

    public void onClipSelected(int index) {
        player.pause();
        currentIndex = index;

        long clipTime = 0;
        // The seek target is the previous clip's overlap effective time. When getClip returns null
        // for index - 1, the seek starts at 0.
        VideoClip2 clip = mClipManager.getClip(index - 1);
        if (clip != null)
            clipTime += clip.getOverlapInfo().getEffectiveTimeUs();

        player.seekTo(index, clipTime, true);
        seekPlayerTo(index, clipTime);

        mClipManager.notifyClipChanged(index);
        updateVolumeUi();
    }

    public void applyVolumeToAll(float volume) {
        seekBlocked = true;
        List<VideoClipItem> clips = mClipManager.getClips();
        for (int i = 0; i < clips.size(); ++i) {
            VideoClip2 clip = clips.get(i);
            // Muted clips keep their volume. hasChanges becomes true once any unmuted clip's
            // volume differs and stays true.
            if (!clip.isMuted()) {
                hasChanges = hasChanges || volume != clip.getVolume();
                clip.setVolume(volume);
                player.updateClipProperty(i, clip.toVideoClipProperty());
            }
        }

        player.setVolume(1);
        long currentPosition = player.getCurrentPosition();
        // A negative player position falls back to savedPosition.
        currentPosition = currentPosition < 0 ? savedPosition : currentPosition;
        long clipTime = toClipTime(currentIndex, currentPosition);

        player.seekTo(currentIndex, clipTime, true);

        view.refreshTrack();
        view.selectClip(currentIndex, clipTime);

        notifyClipsChanged(true);
    }

    @Override
    public boolean canSwitch() {
        // The inherited result is ignored; this method always returns true after closing the
        // volume fragment.
        super.canSwitch();

        seekBlocked = true;
        if (!player.isPlaying()) {
            long currentPosition = player.getCurrentPosition();
            currentPosition = currentPosition < 0 ? savedPosition : currentPosition;
            long clipTime = toClipTime(currentIndex, currentPosition);
            seekPlayerTo(currentIndex, clipTime);
        }

        if (hasChanges) {
            view.refreshTrack();
        }
        view.removeFragment(VideoVolumeFragment.class);

        notifyClipsChanged(false);
        return true;
    }

    @Override
    protected boolean hasChangesSince(boolean all) {
        // Compares live clips with savedClips by index. With all set, every live clip is checked,
        // which expects savedClips to be at least as long as the clip list.
        if (currentIndex < 0) {
            return false;
        }
        if (all) {
            for (int i = 0; i < mClipManager.getClipCount(); ++i) {
                VideoClip2 oldClip = mClipManager.getClip(i);
                VideoClip2 newClip = savedClips.get(i);
                if (!isClipUnchanged(oldClip, newClip)) {
                    return true;
                }
            }
            return false;
        }
        VideoClip2 oldClip = getCurrentClip();
        VideoClip2 newClip = savedClips.get(currentIndex);

        return !isClipUnchanged(oldClip, newClip);
    }

    public void stopSaveTask() {
        VideoExportTask videoSaveClient = this.saveTask;
        // Only an unfinished task is cancelled with interruption; a finished task keeps its
        // reference.
        if (videoSaveClient != null && videoSaveClient.getStatus() != android.os.AsyncTask.Status.FINISHED) {
            this.saveTask.cancel(true);
            this.saveTask = null;
        }
    }

    private void reportVolumeError(int index) {
        // Logs and reports a GetClipToSetVolumeException whose message includes the index and clip
        // count. Any throwable raised while doing so is only printed.
        try {
            String description = decode("", "");
            GetClipToSetVolumeException exception = new GetClipToSetVolumeException(description
                    + index + decode("", "") + mClipManager.getClipCount());

            AppLog.error(logTag, exception.getMessage());
            CrashReporter.report(exception);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void restoreSelection() {
        setLoading(false);
    }

    private void insertClip(CopiedClip clip) {
        // Makes the newly added audio clip the current picture-in-picture clip; tryAddClip posts
        // this with a delay.
        mPipManager.setCurrentIndex(mPipManager.indexOfClip(clip));
    }

    private void releaseResources() {
        setLoading(true);
        player.stop();
        view.refreshUi();
    }

    private long toMicros(double value) {
        // Converts seconds to microseconds through DecimalValue; for example, 1.5 gives 1,500,000.
        DecimalValue duration = new DecimalValue(value);
        return duration.multiply(ONE_SECOND_MICROS).toLong();
    }

    private double microsToSeconds(long duration) {
        // Divides by 1,000,000 in double arithmetic, so 2,500,000 gives 2.5 rather than a
        // truncated 2.
        return duration * 1.0 / TimeUnit.SECONDS.toMicros(1);
    }

    public VideoVolumePresenter(TransitionView view) {
        super(view);
    }

}

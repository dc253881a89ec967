/*
 * Presents a screen for cutting a span of a video's audio, with a looping preview player. onCreate
 * reads a media Uri, a track index and a timeline position from the bundle, then builds the player
 * and loads the Uri. The import callbacks fill mMediaClip (the clip being played) and mClipItem
 * (its timeline copy), and the seek-bar handlers and apply path depend on both being set. On
 * apply, the selected span is either posted as an add-audio event or extracted to a file. The
 * extracted file becomes a new clip, or it is sent back to an existing track when a track index is
 * set.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import app.mvp.view.VideoPlaybackView;
import app.playback.PlaybackListener;
import app.presenter.BasePresenter;
import app.util.AppLog;
import app.util.DecimalValue;
import app.util2.AppToast;
import app.util2.AppUtils;
import app.util2.EventBusHelper;
import app.util.FileUtils2;

import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.LabelEntry;
import com.jalralin.instashot.common.LayoutSizeTracker;
import com.jalralin.instashot.common.TimeUtils;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.common.VideoExportTask;
import com.jalralin.instashot.common.VideoInfoLoader;
import com.jalralin.instashot.fragment.video.VideoAudioCutFragment;
import com.jalralin.instashot.fragment.video.VideoPickerFragment;
import com.jalralin.instashot.videoengine.AudioFileInfo;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.Gson;
import com.torsavia.slideshow.edit.event.AddExtralAudioEvent;

import events.AudioTrackSelectEvent;

import strings.StringDecoder;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AudioCutPresenter2 extends BasePresenter<VideoPlaybackView> {

    /**
     * Used as the log tag for the error logs below and returned from getLogTag.
     */
    private final String mTag = StringDecoder.decode("", "");

    private ClipManager mClipManager;
    private MediaPlayerWrapper mEditingManager;
    private VideoClipItem mMediaClip;
    private CopiedClip mClipItem;
    /**
     * Set true by onSeekStart and updateTrimPosition and cleared only by onSeekEnd; read through
     * canResumePlayback and isNotSeeking.
     */
    private boolean mSeeking = false;
    /**
     * Starts true; the state listener sets it false and nothing shown sets it back, so after the
     * first such state canResumePlayback depends on mSeeking alone.
     */
    private boolean mReadyToPlay = true;

    private app.playback.VideoPlayer mPlaybackController;

    private LabelEntry mAudioInfo;
    private VideoExportTask mExtractTask;

    private Uri mMediaUri;
    private long mCurrentPosition = 0;
    /**
     * Timeline position from the bundle (0 when absent); saveNewClip seeks there and
     * createClipFromSource places the extracted clip there.
     */
    private long mStartPosition = -1;
    /**
     * A value of -1 means no track was given; any value of 0 or more switches apply from creating
     * a new clip to returning the audio to that track.
     */
    private int mTrackIndex = -1;

    /**
     * Handles import events for mMediaUri: errors and loading are shown on the view, and the
     * imported clip becomes mMediaClip along with a fresh default mClipItem.
     */
    private final VideoImportPresenter.ImportListener mClipListener = 
    new NoOpCallback() {
        @Override
        public void onError(int state) {
            super.onError(state);
            view.showText(state, getStatusText(state));
        }

        @Override
        public void onStart() {
            super.onStart();
            view.setLoading(true);
        }

        @Override
        public void onClipReady(VideoClipItem clip) {
            // Narrows the source range first, then reuses the time range of a clip restored from
            // saved state, so that a saved trim takes priority over the full range.
            alignClipTrim(clip);

            if (mMediaClip != null) {
                clip.setTimeRange(mMediaClip.getStartTime(), mMediaClip.getEndTime());
            }

            super.onClipReady(clip);
        }

        @Override
        public void onClipImported(VideoClipItem clip) {
            mMediaClip = clip;
            // Player state is set up before mClipItem is built; initPlayerState only needs
            // mMediaClip, but refreshTimelineView below needs mClipItem.
            initPlayerState();

            mClipItem = createDefaultClip();

            refreshTimelineView();
            view.showClip(mClipItem);
        }
    };

    /**
     * Receives the VideoExportTask result: controls are disabled while extraction runs and enabled
     * again on every outcome, and a finished file goes to applyClip.
     */
    private final VideoInfoLoader.LoadCallback mAudioExtractListener = new VideoInfoLoader.LoadCallback() {

        @Override
        public void onLoadBegin() {
            view.setControlsEnabled(false);
            view.setProgressVisible(true);
        }

        @Override
        public void onCancel() {
            view.setControlsEnabled(true);
            view.setProgressVisible(false);
        }

        @Override
        public void onFailure() {
            view.setControlsEnabled(true);
            view.setProgressVisible(false);
            AppToast.showText(context, context.getString(slideshow.videomaker.music.photoslideshow.R.string.d7));
        }

        @Override
        public void onResult(AudioFileInfo audio) {
            view.setControlsEnabled(true);
            view.setProgressVisible(false);
            applyClip(createClipFromSource(audio));
        }
    };

    private final com.jalralin.mvp.presenter.VideoPlayer.StateListener mPlayerStateListener =
    new VideoPlayer.StateListener() {
        @Override
        public void onStateChanged(int state, int code, int percent, int total) {
            // Any of states 2, 3 or 4 clears mReadyToPlay; other states leave it unchanged.
            switch (state) {
                case 3:
                case 2:
                case 4:
                    mReadyToPlay = false;
                    break;
            }
        }
    };

    private final com.jalralin.mvp.presenter.VideoPlayer.PositionListener mProgressListener =
    new VideoPlayer.PositionListener() {
        @Override
        public void onPositionChanged(long progress) {
            // Position updates are ignored until the player is ready and a clip is imported,
            // because seekTo reads mMediaClip.
            if (mPlaybackController.isReady() && mMediaClip != null) {
                seekTo(progress);
            }
        }
    };

    private final PlaybackListener mSeekBarListener = new PlaybackListener() {
        @Override
        public void onPlayingChanged(boolean playing) {
            view.setPlaying(playing);
        }

        @Override
        public void onSeekingChanged(boolean seeking) {
            view.setLoading(seeking);
        }

        @Override
        public void onPausedChanged(boolean paused) {
            view.setPaused(paused);
        }
    };

    private final LayoutSizeTracker.SizeChangeListener mSizeChangeListener = new LayoutSizeTracker.SizeChangeListener() {
        @Override
        public void onSizeChanged(LayoutSizeTracker tracker, int width, int height) {
            updatePreviewSize();
        }
    };

    private final LayoutSizeTracker mPreviewSizeHelper;

    public AudioCutPresenter2(VideoPlaybackView playbackView) {
        super(playbackView);

        mPreviewSizeHelper = new LayoutSizeTracker(context, true);
        mPreviewSizeHelper.attach(playbackView.getPlayerView(), mSizeChangeListener);

        mClipManager = ClipManager.getInstance(context);
        mEditingManager = MediaPlayerWrapper.getInstance();
    }

    /**
     * Converts a handle fraction to an absolute time and raises it to at least the current trim
     * start, so the result can't pass the start handle.
     */
    private long clampStartTime(float progress) {
        long position = progressToPosition(progress);
        return position < mClipItem.getTrimStart() ? mClipItem.getTrimStart() : position;
    }

    /**
     * Converts a handle fraction to an absolute time and lowers it to at most the current trim
     * end.
     */
    private long clampEndTime(float progress) {
        long position = progressToPosition(progress);
        return position > mClipItem.getTrimEnd() ? mClipItem.getTrimEnd() : position;
    }

    /**
     * Maps 0..1 across the clip's range; for a range of 2,000,000..12,000,000 µs, progress 0.25
     * gives 2,000,000 + 2,500,000 = 4,500,000 µs.
     */
    private long progressToPosition(float progress) {
        return mClipItem.getRangeStart() + (long) (progress * getTotalRangeMicros());
    }

    private void postAddAudioEvent() {
        // Carries the file name, the source, the timeline start, the trimmed bounds and the media
        // clip's start and end; the receiver adds the audio without extraction.
        AddExtralAudioEvent event = new AddExtralAudioEvent(
                formatDuration(),
                mMediaClip.getMediaSource(),
                mClipItem.getTimelineStart(),
                mClipItem.getTrimEnd(),
                mClipItem.getTrimStart(),
                mMediaClip.getEndTime(),
                mMediaClip.getStartTime(),
                mClipItem.getTrimStart(),
                true);
        EventBusHelper.getInstance().postEvent(event);
    }

    /**
     * Adds the extracted clip, removes it as an audio track from the player wrapper and seeks to
     * mStartPosition. Selection runs 100 ms later on the main handler, after these steps have been
     * issued, and the action is recorded in history.
     */
    private void saveNewClip(CopiedClip clip) {
        ClipManager.getInstance(context).addClip(clip);
        MediaPlayerWrapper.getInstance().removeAudioTrack(clip);
        MediaPlayerWrapper.getInstance().seekTo(-1, mStartPosition, true);

        mainHandler.postDelayed(() -> {
            updateClipInManager(clip);
        }, 100);

        HistoryManager.getInstance(context).recordAction(AnalyticsEvent.AUDIO_CLIP_ADDED);
    }

    private boolean canApplyClip() {
        return checkMinDuration() && checkAudioValid();
    }

    /**
     * Example: 2,500,000 µs divided by 1,000,000 gives 2.5 s.
     */
    private double microsToSeconds(long micros) {
        return (micros * 1.0 / TimeUnit.SECONDS.toMicros(1));
    }

    /**
     * With a track index, posts the file path and index in an AudioTrackSelectEvent and opens the
     * two fragments instead of saving; otherwise saves the clip and closes the page.
     */
    private void applyClip(CopiedClip clip) {
        if (hasTrackIndex()) {
            AudioTrackSelectEvent event = new AudioTrackSelectEvent();
            event.path = clip.getPath();
            event.trackIndex = mTrackIndex;
            EventBusHelper.getInstance().postEvent(event);
            view.startActivity(VideoAudioCutFragment.class);
            view.startActivity(VideoPickerFragment.class);
        } else {
            saveNewClip(clip);
            finishActivity();
        }

        refreshIfSelected();
    }

    /**
     * Returns early before import, since every value pushed here is read from mClipItem; handle
     * fractions and times are relative to the range start.
     */
    private void refreshTimelineView() {
        if (mClipItem == null) {
            return;
        }

        view.setStartProgress(getLeftProgress());
        view.setEndProgress(getRightProgress());
        view.setSeekBarVisible(true);

        view.setStartTime(getLeftRangeMicros());
        view.setEndTime(getRightRangeMicros());
        view.setTimelinePosition(Math.max(mClipItem.getTimelineStart(), 0));
    }

    /**
     * With a track index, apply only closes the audio page, because extraction for that case
     * starts from setAudioInfo; otherwise playback pauses before finishing or extracting.
     */
    private void handleApply() {
        if (hasTrackIndex()) {
            openAudioPage();
        } else {
            mPlaybackController.pause();
            finishOrExtract();
        }
    }

    private boolean checkMinDuration() {
        if (mClipItem == null) {
            return false;
        }

        // Integer division by 1,000,000 means a clip of at least one whole second can't be cut
        // below one second. Example: duration 5,000,000 with a trim of 2,000,000..2,600,000 gives
        // 600,000 / 1,000,000 = 0, so it is rejected. A clip shorter than one second skips the
        // check.
        if (mClipItem.getDuration() / 1000000L >= 1 && (mClipItem.getTrimEnd() - mClipItem.getTrimStart()) / 1000000L < 1) {
            AppToast.showTextDuration(context, context.getResources().getString(slideshow.videomaker.music.photoslideshow.R.string.b5)
                    + (String.format(StringDecoder.decode("", ""), microsToSeconds(TimeUnit.SECONDS.toMicros(1)))), 0);
            return false;
        }

        return true;
    }

    /**
     * Returns true only when the media info reports audio. Otherwise it shows one message for no
     * audio and another for missing info, then opens VideoAudioCutFragment; with no clip it opens
     * the fragment without a message.
     */
    private boolean checkAudioValid() {
        if (mMediaClip != null) {
            if (mMediaClip.getMediaInfo() != null && mMediaClip.getMediaInfo().hasAudio()) {
                return true;
            }

            int resId;
            if (mMediaClip.getMediaInfo() != null && !mMediaClip.getMediaInfo().hasAudio()) {
                resId = slideshow.videomaker.music.photoslideshow.R.string.mq;
            } else {
                resId = slideshow.videomaker.music.photoslideshow.R.string.hc;
            }

            AppToast.showTextResDuration(context, resId, 0);
        }

        view.startActivity(VideoAudioCutFragment.class);

        return false;
    }

    private void initPlayerState() {
        updatePreviewSize();

        if (mMediaClip != null) {
            // Limits playback to the clip's current time range before seeking to the saved
            // position, so a restored position is applied inside the restored trim.
            mPlaybackController.trimClip(mMediaClip.getStartTime(), mMediaClip.getEndTime());
            seekTo(mCurrentPosition);
            mPlaybackController.seekTo(-1, mCurrentPosition, true);
        }
    }

    private void startExtractAudio() {
        // The output path needs mAudioInfo, so extraction is skipped until setAudioInfo has
        // supplied a label.
        if (mMediaClip == null || mClipItem == null || TextUtils.isEmpty(getOutputPath())) {
            return;
        }

        // A task that is still live is logged and its reference dropped; it is not cancelled here,
        // and the new task replaces it.
        if (mExtractTask != null && !mExtractTask.isCancelled()) {
            AppLog.error(mTag, StringDecoder.decode("", "") + mExtractTask.getStatus());
            mExtractTask = null;
        }

        // The start offset and span are passed in seconds, and results arrive through
        // mAudioExtractListener.
        mExtractTask = new VideoExportTask(
                context,
                mMediaClip,
                getStartOffsetSec(),
                getSelectedDurationSec(),
                mMediaClip.getMediaSource(),
                getOutputPath(),
                false,
                false,
                mAudioExtractListener);

        mExtractTask.executeOnExecutor(VideoExportTask.EXECUTOR);
    }

    private String formatDuration() {
        return FileUtils2.getFileName(mMediaClip.getMediaSource());
    }

    /**
     * 处理source trim
     *
     * @param item
     */
    private void alignClipTrim(VideoClipItem item) {
        // Converts two start values and two length values from seconds to microseconds. It keeps
        // the later start and the earlier end, which gives the overlap of the two intervals.
        // Example: starts of 1.0 s and 1.5 s with lengths of 10 s and 8 s give
        // 1,500,000..9,500,000 µs.
        MediaInfo info = item.getMediaInfo();
        if (needsTrim(info)) {
            long micros = TimeUnit.SECONDS.toMicros(1);
            long trimStart = new DecimalValue(info.getStartTime()).multiply((double) micros).toLong();
            long trimEnd = new DecimalValue(info.getEndOffset()).multiply((double) micros).toLong();
            long offsetStart = new DecimalValue(info.getFrameRate()).multiply((double) micros).toLong();
            long offsetEnd = new DecimalValue(info.getTrimDuration()).multiply((double) micros).toLong();

            long newStart = Math.max(trimStart, trimEnd);
            long newEnd = Math.min(trimStart + offsetStart, trimEnd + offsetEnd);

            item.setSourceStart(newStart);
            item.setSourceEnd(newEnd);
            item.setTrimStart(newStart);
            item.setTrimEnd(newEnd);
            item.setTimeRange(newStart, newEnd);
        }
    }

    private CopiedClip createDefaultClip() {
        // Covers the whole source span: start, end, range and trim all equal the source bounds, at
        // timeline 0 with normal speed and volume.
        CopiedClip clip = new CopiedClip(null);
        clip.setPath(mMediaClip.getMediaSource());
        clip.setTimelineStart(0);
        clip.setStartTime(mMediaClip.getSourceStart());
        clip.setEndTime(mMediaClip.getSourceEnd());
        clip.setDuration(mMediaClip.getSourceEnd() - mMediaClip.getSourceStart());
        clip.setRangeStart(mMediaClip.getSourceStart());
        clip.setRangeEnd(mMediaClip.getSourceEnd());
        clip.setTrimStart(mMediaClip.getSourceStart());
        clip.setTrimEnd(mMediaClip.getSourceEnd());
        clip.setMuted(false);
        clip.setColor(Color.parseColor(StringDecoder.decode("", "")));
        clip.setSpeed(1.0f);
        clip.setVolume(1.0f);

        return clip;
    }

    private int readTrackIndex(Bundle bundle) {
        return bundle != null ? bundle.getInt(StringDecoder.decode("", ""), -1) : -1;
    }

    /**
     * The directory depends on the label's order value and the file name is the Base64 of the
     * label text, so the same label maps to the same path.
     */
    private String getOutputPath() {
        if (mAudioInfo == null) {
            return null;
        }

        return AppUtils.getSubDirForType(context, mAudioInfo.order) + File.separator
                + AppUtils.encodeBase64(mAudioInfo.text)
                + StringDecoder.decode("", "");
    }

    private float getSelectedDurationSec() {
        return (float) microsToSeconds(mClipItem.getTrimEnd() - mClipItem.getTrimStart());
    }

    private float getStartOffsetSec() {
        // The trim start in seconds minus the media info's offset, which turns the absolute time
        // into an offset within the file being extracted.
        return (float) (microsToSeconds(mClipItem.getTrimStart()) - mMediaClip.getMediaInfo().getEndOffset());
    }

    /**
     * Builds a clip that spans the whole extracted file (0..duration) and is placed at
     * mStartPosition. It is muted unless the label's order is 0, and the color is chosen by the
     * same test.
     */
    private CopiedClip createClipFromSource(AudioFileInfo audio) {
        boolean noneAudioType = isNoneAudioType();

        CopiedClip clip = new CopiedClip(null);
        clip.setPath(audio.getPath());
        clip.setTimelineStart(mStartPosition);
        clip.setDuration((long) audio.getDuration());
        clip.setSourceDuration(clip.getDuration());
        clip.setEndTime(clip.getDuration());
        clip.setRangeStart(0);
        clip.setRangeEnd(clip.getDuration());
        clip.setTrimStart(0);
        clip.setTrimEnd(clip.getDuration());
        clip.setMuted(!noneAudioType);
        clip.setFromExtract(true);
        clip.setColor(Color.parseColor(noneAudioType ? StringDecoder.decode("", "")
                : StringDecoder.decode("", "")));
        clip.setSpeed(1.0F);
        clip.setVolume(1.0F);
        clip.setName(mAudioInfo != null ? mAudioInfo.text : "");

        return clip;
    }

    private Uri readUri(Bundle bundle) {
        Uri uri = bundle != null ? bundle.getParcelable(StringDecoder.decode("", "")) : null;
        // Only a non-null Uri is passed through MediaPathCache's conversion; a missing one stays
        // null.
        return uri != null ? MediaPathCache.INSTANCE.toTranscodedUri(uri) : uri;
    }

    private long readStartPosition(Bundle bundle) {
        return bundle != null ? bundle.getLong(StringDecoder.decode("", ""), 0) : 0;
    }
    
    private long getTotalRangeMicros() {
        return mClipItem.getRangeEnd() - mClipItem.getRangeStart();
    }

    private void finishOrExtract() {
        // When the view reports the audio as not extracted, the source is added by event and the
        // page closes; otherwise the result comes later through the extraction listener.
        if (!view.isAudioExtracted()) {
            postAddAudioEvent();
            finishActivity();
        } else {
            startExtractAudio();
        }
    }

    private void openAudioPage() {
        view.closeAudioPage();
    }

    private boolean needsTrim(MediaInfo info) {
        // True when either pair of values differs, meaning the media info's range doesn't match
        // what alignClipTrim would produce.
        return info.getStartTime() != info.getEndOffset() || info.getFrameRate() != info.getTrimDuration();
    }

    private boolean hasTrackIndex() {
        return mTrackIndex >= 0;
    }

    private boolean isNoneAudioType() {
        return mAudioInfo != null && mAudioInfo.order == 0;
    }

    private void updateClipInManager(CopiedClip clip) {
        ClipManager.getInstance(context).selectClip(clip);
    }

    /**
     * Trim end measured from the range start; example: range start 2,000,000 and trim end
     * 8,000,000 give 6,000,000 µs.
     */
    private long getRightRangeMicros() {
        return mClipItem.getTrimEnd() - mClipItem.getRangeStart();
    }

    private long getLeftRangeMicros() {
        return mClipItem.getTrimStart() - mClipItem.getRangeStart();
    }

    private void seekTo(long progress) {
        // The view shows the player position shifted by start time minus trim start; the progress
        // bar places progress plus start time between the trim bounds.
        view.setTime(mMediaClip.getStartTime() + progress - mMediaClip.getTrimStart());
        view.setProgress(computeProgress(progress + mMediaClip.getStartTime(), mMediaClip));
    }

    private void updatePreviewSize() {
        if (mMediaClip == null) {
            return;
        }

        float displayAspectRatio = mMediaClip.getDisplayAspectRatio();

        // Fits the clip's display aspect ratio inside the tracked preview size; this also reruns
        // whenever the tracker reports a size change.
        Rect size = mPreviewSizeHelper.getScaledRect(displayAspectRatio);

        view.setRenderSize(size.width(), size.height());
    }

    private void restoreState(Bundle bundle) {
        mTrackIndex = readTrackIndex(bundle);
        mStartPosition = readStartPosition(bundle);

        // Listeners and the texture view are attached before loadVideo, so the import callbacks
        // and player events reach this presenter. mMediaUri must already be read, which onCreate
        // does first.
        mPlaybackController = new app.playback.VideoPlayer();
        mPlaybackController.setEventListener(mSeekBarListener);
        mPlaybackController.attachTextureView(view.getTextureView());
        mPlaybackController.setProgressListener(mPlayerStateListener);
        mPlaybackController.setCompletionListener(mProgressListener);
        mPlaybackController.loadVideo(mMediaUri, mClipListener);
        mPlaybackController.setAutoPlay(true);
        mPlaybackController.setLooping(true);
    }

    private void refreshIfSelected() {
        if (mAudioInfo == null) {
            return;
        }

        hasTrackIndex();
    }

    private void finishActivity() {
        view.closePage();
    }

    /**
     * Delegates to TimeUtils with the clip's trim bounds as the 0 and 1 ends of the bar.
     */
    private float computeProgress(long time, VideoClipItem clip) {
        return TimeUtils.getProgress(time, clip.getTrimStart(), clip.getTrimEnd());
    }

    public long progressToTimestamp(float progress) {
        // Same mapping as progressToPosition, but without clamping to the trim bounds.
        return (long) (progress * (getTotalRangeMicros())) + mClipItem.getRangeStart();
    }

    public float getRightProgress() {
        float range = mClipItem.getRangeEnd() - mClipItem.getRangeStart();
        // Divides as float. Example: range 2,000,000..12,000,000 and trim end 8,000,000 give
        // 6,000,000 / 10,000,000 = 0.6.
        return getRightRangeMicros() / range;
    }

    /**
     * Always returns true, whether or not the checks passed and apply went ahead.
     */
    public boolean tryApply() {
        if (canApplyClip()) {
            handleApply();
        }
        return true;
    }

    public float getLeftProgress() {
        float range = mClipItem.getRangeEnd() - mClipItem.getRangeStart();
        return getLeftRangeMicros() / range;
    }

    public void onLeftSeekBarChanged(float progress) {
        if (mClipItem != null && mMediaClip != null) {
            // Before the trim changes, the player is widened to the full source range so the
            // preview can reach any point the handle can.
            mPlaybackController.trimClip(mMediaClip.getSourceStart(), mMediaClip.getSourceEnd());
            updateTrimPosition(progress, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPlaybackController.release();
    }

    /**
     * With endFlag, the time is capped at the trim end and becomes both the trim start and the
     * media start; otherwise it is raised to the trim start and becomes both ends. Either way the
     * player seeks there without starting playback.
     */
    public void updateTrimPosition(float progress, boolean endFlag) {
        if (mMediaClip == null) {
            AppLog.error(mTag, StringDecoder.decode("", ""));
            return;
        }

        mSeeking = true;

        if (endFlag) {
            long endPosition = clampEndTime(progress);
            mClipItem.setTrimStart(endPosition);
            mMediaClip.setStartTime(endPosition);
            mCurrentPosition = endPosition;
        } else {
            // Resume playback three seconds before the new cut point
            long timeOffset = TimeUnit.SECONDS.toMicros(3);
            long startPosition = clampStartTime(progress);
            mClipItem.setTrimEnd(startPosition);
            mMediaClip.setEndTime(startPosition);
            // Example: a cut at 5,000,000 µs resumes at 2,000,000 µs; a cut at 1,000,000 µs
            // resumes at 0.
            mCurrentPosition = Math.max(0, startPosition - timeOffset);
        }

        // Re-applies the edited start and end as the clip's time range so the seek below uses the
        // new bounds.
        mMediaClip.setTimeRange(mMediaClip.getStartTime(), mMediaClip.getEndTime());
        mPlaybackController.seekTo(-1, mCurrentPosition, false);
        refreshTimelineView();
        view.setLoading(false);
        view.setPaused(false);
    }

    @Override
    public String getLogTag() {
        return mTag;
    }

    public void onRightSeekBarChanged(float progress) {
        if (mClipItem != null && mMediaClip != null) {
            mPlaybackController.trimClip(mMediaClip.getSourceStart(), mMediaClip.getSourceEnd());
            updateTrimPosition(progress, true);
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);

        mMediaUri = readUri(bundle);

        restoreState(bundle);

        view.setNewClipMode(!hasTrackIndex());
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        // The position is always restored. The clip JSON is used only when no clip has been
        // imported yet, and a parse failure is printed and leaves mMediaClip null.
        mCurrentPosition = bundle.getLong(StringDecoder.decode("", ""));

        if (mMediaClip != null) {
            return;
        }

        String json = bundle.getString(StringDecoder.decode("", ""));
        if (!TextUtils.isEmpty(json)) {
            try {
                mMediaClip = new VideoClipItem(new Gson().fromJson(json, VideoClip2.class));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // The position is always saved; the clip is stored as JSON of its base item only once one
        // exists.
        bundle.putLong(StringDecoder.decode("", ""), mCurrentPosition);

        if (mMediaClip != null) {
            String json = new Gson().toJson(mMediaClip.toBaseItem());
            bundle.putString(StringDecoder.decode("", ""), json);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mPlaybackController.pause();
        if (mExtractTask != null) {
            // Any extraction in progress is cancelled when the page pauses, so none outlives the
            // visible screen.
            mExtractTask.cancel(true);
        }
    }

    public int getTrackIndex() {
        return mTrackIndex;
    }

    public boolean canResumePlayback() {
        return mSeeking || mReadyToPlay;
    }

    public boolean isNotSeeking() {
        return !mSeeking;
    }

    public void resumePlayer() {
        mPlaybackController.replay();
    }

    /**
     * Stores the absolute time for the given fraction, then seeks the player to that time minus
     * the clip start, since player positions are relative to the clip.
     */
    public void seekToProgress(float progress) {
        if (mClipItem != null && mMediaClip != null) {
            mCurrentPosition = progressToTimestamp(progress);
            AppLog.errorFormat(StringDecoder.decode("", ""), mCurrentPosition);
            mPlaybackController.seekTo(-1, mCurrentPosition - mMediaClip.getStartTime(), false);
        }
    }

    public void setAudioInfo(LabelEntry labelEntry) {
        mAudioInfo = labelEntry;

        // Extraction starts at once only in track mode; in new-clip mode it waits for apply.
        if (hasTrackIndex() && mAudioInfo != null) {
            startExtractAudio();
        }
    }

    public void onSeekStart() {
        mSeeking = true;
        mPlaybackController.pause();
    }

    /**
     * Requires an imported clip. A startChange of 0 restarts from the beginning; otherwise
     * playback resumes at the stored position relative to the clip start, floored at 0. Example:
     * position 5,000,000 with start 2,000,000 gives 3,000,000.
     */
    public void onSeekEnd(int startChange) {
        if (mMediaClip == null) {
            AppLog.error(mTag, StringDecoder.decode("", ""));
            return;
        }

        mSeeking = false;

        // The player is limited to the new trim before seeking, so the seek and play that follow
        // stay inside the selected span.
        mPlaybackController.trimClip(mMediaClip.getStartTime(), mMediaClip.getEndTime());
        long start = startChange == 0 ? 0 : mCurrentPosition - mMediaClip.getStartTime();
        long position = Math.max(start, 0);

        seekTo(position);
        mPlaybackController.seekTo(-1, position, true);

        mPlaybackController.play();
    }

}

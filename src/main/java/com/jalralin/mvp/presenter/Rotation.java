/*
 * Presenter for the clip speed screen, which reports AnalyticsEvent.VIDEO_SPEED. On create it
 * snapshots the current clip into copiedClip, prepares the player and loads timeline thumbnails on
 * a background thread. The snapshot later restores the speed curve before each edit and serves as
 * the reference when curve points are compared. Seek and time-display methods convert between
 * global timeline positions and the clip's playback time, using the clip's start time and timeline
 * start. seekTarget, seekStarted, initialSeekDone and lastPlayState decide when the shown current
 * time is refreshed.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.entity.PlaybackSource;
import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.player.SpeedCurve;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoTrackItem;

import app.editor.playback.AnalyticsEvent;
import app.util.DimensionUtils;
import events.ClipSpeedChangedEvent;
import app.imageloader2.ImageLoader;
import app.imageloader2.ImageRequest;
import app.imageloader2.LoadListener;
import app.export.AppPrefs;
import app.export.EditorPrefs;
import strings.StringDecoder;
import app.track.view.ThumbnailMatrixHelper;
import app.mvp.view.TextureMvpView;
import app.util.AppLog;
import app.util.ImageUtils;
import app.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Rotation
        extends BaseVideoPresenter<TextureMvpView> {
    private final String logTag = StringDecoder.decode("", "");
    /**
     * Edge in pixels of the square thumbnails, set to 44dp in onCreate. thumbnailCount divides by
     * it, so it must be set before loadThumbnails runs.
     */
    private int thumbnailSize;
    /**
     * Snapshot of the clip as it was when the screen opened, or as restored from saved state.
     * hasAudioChanged and applyClipAudioSpeed dereference it.
     */
    private MediaClip copiedClip;
    /**
     * Timeline position read from the bundle; -1 means none was given.
     */
    private long startPosition = -1;
    /**
     * Set once refreshTimelineState has shown the initial time, so that later refreshes do not
     * overwrite it.
     */
    private boolean initialSeekDone = false;
    /**
     * Set by the first updateProgress that shows the time. Until then a paused update still
     * refreshes the display, and refreshTimelineState may set the initial time.
     */
    private boolean seekStarted = false;
    private boolean curveSpeed = false;
    private float playbackSpeed = 1.0f;

    private final ThumbnailMatrixHelper thumbnailMatrixHelper = new ThumbnailMatrixHelper();
    /**
     * A TreeMap keyed by slot index, so frames iterate in timeline order whatever order they
     * finish loading in.
     */
    private final Map<Integer, Bitmap> frameBitmaps = new TreeMap<>();
    private final List<PlaybackSource> thumbnailItems = new ArrayList<>();
    private final SpeedCurve speedCurve = new SpeedCurve();
    /**
     * Last absolute position sent to the player by seekPlayer; updateProgress compares incoming
     * positions with it.
     */
    private long seekTarget = -1;
    /**
     * State from the previous onStateChanged call, -1 before any.
     */
    private int lastPlayState = -1;

    public Rotation(TextureMvpView textureMvpView) {
        super(textureMvpView);
    }

    private static void ignoreFlag(Boolean ret) {
        // The loader's result flag is not used here.
    }

    @Override
    protected int getTypeId() {
        return AnalyticsEvent.VIDEO_SPEED;
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        // With no current item the method returns early, so copiedClip stays null and no
        // thumbnails load.
        super.onCreate(intent, bundle, bundle2);
        MediaClip currentClip = getCurrentItem();
        if (currentClip == null) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return;
        }
        // Runs before the speed fields are read; with saved state, copiedClip comes from
        // onRestoreInstanceState instead.
        restoreClipCopy(bundle2, currentClip);
        registerClipCallbacks();
        curveSpeed = currentClip.isCurveSpeed();
        playbackSpeed = currentClip.getVideoClip().getPlaybackSpeed();
        startPosition = readStartPosition(bundle);
        thumbnailSize = DimensionUtils.dpToPx(context, 44f);
        player.prepare();
        syncPlayer();
        EditorPrefs.clearProject(context);
        // Thumbnail loading runs off the calling thread through ThreadUtils.
        ThreadUtils.execute(Rotation.this::loadThumbnails);
    }

    @Override
    public void onResume() {
        super.onResume();
        long totalDuration = clipManager.getClipsDuration();
        view.setTimelinePosition(totalDuration);
    }

    @Override
    public void updateProgress(long position) {
        updateTimeline(position);
        view.setPlayPosition(position);
        view.refreshTimeline();
        // Sync the time display once the seek target is reached, while playing, or on the first paused update
        if (!player.isPaused() && seekTarget == position || player.isPlaying() || !seekStarted && player.isPaused()) {
            showCurrentTime(position);
            seekStarted = true;
        }
    }

    private void restoreClipCopy(Bundle bundle2, MediaClip mediaClip) {
        // The copy is made only on a fresh start; a non-null saved bundle leaves copiedClip to the
        // restore path.
        if (bundle2 == null && mediaClip != null) {
            copiedClip = new MediaClip(context, mediaClip);
        }
    }

    private long readStartPosition(Bundle bundle) {
        // Missing key or null bundle both give -1, which initialSeekPosition treats as "start at
        // 0".
        long pos = bundle != null
            ? bundle.getLong(StringDecoder.decode("", ""), -1L)
            : -1L;
        return pos;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (copiedClip != null) {
            // The snapshot is stored as JSON through gson and parsed back in
            // onRestoreInstanceState.
            bundle.putString(StringDecoder.decode("", ""), gson.toJson(copiedClip));
        }
        bundle.putBoolean(StringDecoder.decode("", ""), curveSpeed);
        bundle.putFloat(StringDecoder.decode("", ""), playbackSpeed);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        String json = bundle.getString(StringDecoder.decode("", ""), "");
        // An absent or empty string leaves copiedClip unchanged. The defaults below are false for
        // curve mode and 1.0 for speed.
        if (!TextUtils.isEmpty(json)) {
            copiedClip = gson.fromJson(json, MediaClip.class);
        }
        curveSpeed = bundle.getBoolean(StringDecoder.decode("", ""), false);
        playbackSpeed = bundle.getFloat(StringDecoder.decode("", ""), 1.0f);
    }

    private void registerClipCallbacks() {
        // The loader's boolean result is discarded; only the item list reaches
        // updateThumbnailItems.
        CachedListLoader.INSTANCE.loadItems(context,
                result -> ignoreFlag(result),
                Rotation.this::updateThumbnailItems);
    }

    private void updateThumbnailItems(List<PlaybackSource> items) {
        // Replaces the whole list, so repeated callbacks do not accumulate items.
        thumbnailItems.clear();
        thumbnailItems.addAll(items);
        ((TextureMvpView) view).showThumbnailItems(thumbnailItems);
    }

    private void loadThumbnails() {
        // thumbnailCount is re-evaluated on each pass and reads the view's current timeline width.
        for (int i = 0; i < thumbnailCount(); i++) {
            long videoTimeUs = thumbnailTimeAt(i);
            final int index = i;
            // Requests are keyed by media path and timestamp at a square thumbnailSize. The remote
            // flag is set for cropped or flipped clips.
            ImageRequest request = new ImageRequest()
                    .setKey(currentItem.getVideoClip().getMediaInfo().getPath())
                    .setTimestamp(videoTimeUs)
                    .setWidth(thumbnailSize)
                    .setHeight(thumbnailSize)
                    .setDisplay(false).setNoCache(false).setRemote(currentItem.isCropped() || currentItem.isFlipped());
            // A bitmap returned right away is handled below; otherwise the listener delivers it.
            // Errors pass null so the view is still refreshed.
            Bitmap bitmap = ImageLoader.getInstance().displayImage(context, request, new LoadListener() {
                @Override
                public void onSuccess(ImageRequest request, Bitmap bitmap) {
                    Rotation.this.onThumbnailLoaded(index, bitmap);
                }

                @Override
                public void onError(ImageRequest request, Throwable e) {
                    Rotation.this.onThumbnailLoaded(index, null);
                }
            });
            if (bitmap != null) {
                onThumbnailLoaded(i, bitmap);
            }
        }
    }

    private int thumbnailCount() {
        // Ceiling division. A width of 300 with size 44 gives 6 remainder 36, so 7 slots; a width
        // of 264 gives exactly 6.
        int total = view.getTimelineWidth() % thumbnailSize == 0
                ? view.getTimelineWidth() / thumbnailSize
                : view.getTimelineWidth() / thumbnailSize + 1;
        return total;
    }

    private void onThumbnailLoaded(int index, Bitmap bitmap) {
        // Null or invalid bitmaps are not stored, but showFrames still runs with the frames
        // gathered so far.
        if (ImageUtils.isBitmapValid(bitmap)) {
            int sizeW = thumbnailSize, sizeH = thumbnailSize;
            // The matrix maps the decoded frame into the square thumbnail before it is redrawn at
            // that size.
            Matrix matrix = thumbnailMatrixHelper.computeFitMatrix(
                    sizeW, sizeH, bitmap.getWidth(), bitmap.getHeight());
            Bitmap scaled = ImageUtils.createBitmapWithMatrix(bitmap, matrix, sizeW, sizeH);
            frameBitmaps.put(Integer.valueOf(index), scaled);
        }
        ((TextureMvpView) view).showFrames(frameBitmaps);
    }

    private long thumbnailTimeAt(int index) {
        // Slots are evenly spaced on the clip's timeline. For example, a duration of 7,000,000
        // with 7 slots puts index 3 at 3,000,000. That value is converted to playback time and
        // offset by the clip's start time.
        float fraction = 1.0F * currentItem.getVideoClip().getTimelineDuration()
                / thumbnailCount() * index;
        long playback = currentItem.getVideoClip().toPlaybackTime((long) fraction);
        long timeUs = currentItem.getVideoClip().getStartTime() + playback;
        return timeUs;
    }

    @Override
    public void onStateChanged(int newState, int videoCurSize, int syncType, int videoHeight) {
        super.onStateChanged(newState, videoCurSize, syncType, videoHeight);
        int previousState = lastPlayState;
        // Only a change to state 4 from state 3, or from the initial -1, shows the time, at the
        // larger of the current position and the duration.
        if ((previousState == 3 || previousState == -1) && newState == 4) {
            showCurrentTime(Math.max(player.getCurrentPosition(), player.getDuration()));
        }
        lastPlayState = newState;
    }

    public void seekAndPause(long timeUs) {
        pausePlayback();
        seekPlayer(timeUs, true, false);
        updateSlowMotion();
    }

    public void seekPlayer(long positionUs, boolean async, boolean passive) {
        // The source position of positionUs plus the clip start is clamped to [0, timelineDuration
        // - 2], then shifted by the clip's timeline start. For example, timeline start 5,000,000,
        // duration 3,000,000 and source position 4,000,000 clamp to 2,999,998, so the seek goes to
        // 7,999,998. The result is also kept in seekTarget.
        long seekPosition = seekTarget = Math.max(0L, Math.min(currentItem.getVideoClip().getTimelineDuration() - 2L,
                currentItem.getVideoClip().getSourcePosition(positionUs + currentItem.getVideoClip().getStartTime())))
                + currentItem.getTimelineStart();
        player.seekTo(-1, seekPosition, async);
        pausePlayback();
        // Passive seeks rebuild speedCurve from the view's curve array over the clip's source
        // length and set the progress range from it.
        if (passive) {
            long abs = currentItem.getVideoClip().getEndTime() - currentItem.getVideoClip().getStartTime();
            speedCurve.setPointArray(view.getCurveArray(), abs);
            view.setProgressRange(abs, speedCurve.getTotalDuration());
        }
    }

    public void showCurrentTime(long positionUs) {
        if (currentItem == null) {
            return;
        }
        // The position is made clip-local and clamped to [0, timelineDuration], so a position
        // before the clip shows 0.
        long localUs = Math.max(0L, Math.min(positionUs - currentItem.getTimelineStart(),
                currentItem.getVideoClip().getTimelineDuration()));
        long playbackUs = currentItem.getVideoClip().toPlaybackTime(localUs);
        view.setCurrentTime(playbackUs);
    }

    public void updateSlowMotion() {
        PipItem active = getCurrentItem();
        if (active != null) {
            view.setSlowMotion(active.getClip().isSlowMotion());
        }
    }

    public void refreshTimelineState() {
        PipItem clip = getCurrentItem();
        // The range pairs the clip's source length with its timeline duration; constant-speed
        // clips get keyframes built from the speed ratio.
        view.setProgressRange(clip.getClip().getEndTime() - clip.getClip().getStartTime(),
                clip.getClip().getTimelineDuration());
        if (clip.isCurveSpeed()) {
            ((TextureMvpView) view).showSpeedPoints(clip.getCurvePoints());
        } else {
            List<CurvePoint> points = SpeedKeyframeFactory.createKeyframes(clip.getSpeedRatio());
            ((TextureMvpView) view).showSpeedPoints(points);
        }
        // Only the first call before any progress update sets the initial time.
        if (!initialSeekDone && !seekStarted) {
            long targetUs = initialSeekPosition();
            long playbackUs = clip.getClip().toPlaybackTime(targetUs);
            view.setCurrentTime(playbackUs);
            initialSeekDone = true;
        }
    }

    private long initialSeekPosition() {
        // The stored position is made relative to the clip's timeline start and floored at 0.
        if (startPosition < 0 || currentItem == null) {
            return 0L;
        }
        long position = startPosition - currentItem.getTimelineStart();
        return Math.max(0L, position);
    }

    private void pauseClip(MediaClip mediaClip, boolean seekPlayer) {
        // Nothing happens unless the clip has a valid speed configuration.
        if (!mediaClip.getVideoClip().getSpeedConfig().isValid()) {
            return;
        }
        long currentPosition = player.getCurrentPosition();
        // Computed before the configuration is cleared. For example, position 10,000,000 with
        // timeline end 8,000,000 gives 7,999,999.
        long maxPosition = Math.min(currentPosition, mediaClip.getTimelineEnd() - 1L);
        mediaClip.getVideoClip().getSpeedConfig().clear();
        AppLog.error(logTag, StringDecoder.decode("", "") + currentPosition
                + StringDecoder.decode("", "") + mediaClip.getTimelineStart() + StringDecoder.decode("", "")
                + mediaClip.getTimelineEnd() + StringDecoder.decode("", "") + mediaClip.getDuration()
                + StringDecoder.decode("", "") + maxPosition);
        player.pause();
        // The player is rebound to the clip after its speed configuration is cleared.
        player.setCurrentClip(mediaClip);
        player.setClipSource(mediaClip);
        if (seekPlayer) {
            player.seekTo(-1, maxPosition, true);
        }
    }

    // True when both clips have the same speed settings and the curve points are unchanged.
    @Override
    protected boolean isClipChanged(VideoClip2 videoClip2, VideoClip2 videoClip22) {
        // Float.MIN_VALUE is the smallest positive float, so the speed comparisons accept only
        // differences that are effectively zero.
        return videoClip2 != null && videoClip22 != null
                && Math.abs(videoClip2.getSpeed() - videoClip22.getSpeed()) < Float.MIN_VALUE
                && Math.abs(videoClip2.getPlaybackSpeed() - videoClip22.getPlaybackSpeed()) < Float.MIN_VALUE
                && !hasAudioChanged();
    }

    private boolean hasAudioChanged() {
        // Compares the snapshot's curve points with the current ones: first the counts, then speed
        // and position at each index. It requires copiedClip to be non-null.
        List<CurvePoint> savedPoints = copiedClip.getCurvePoints();
        List<CurvePoint> curPoints = currentItem.getCurvePoints();
        if (savedPoints.size() != curPoints.size()) {
            return true;
        }
        for (int i = 0; i < savedPoints.size(); i++) {
            if (Double.compare(savedPoints.get(i).speed, curPoints.get(i).speed) != 0) {
                return true;
            }
            if (Double.compare(savedPoints.get(i).position, curPoints.get(i).position) != 0) {
                return true;
            }
        }
        return false;
    }

    public void pausePlayback11() {
        pausePlayback();
        // The local position is taken before any change and floored at 0.
        long localUs = Math.max(0L,
                player.getCurrentPosition() - currentItem.getTimelineStart());
        // The speed configuration is cleared without seeking, because seekPlayer seeks below.
        pauseClip(currentItem, false);
        // Converted while the old speed mapping still applies, before flat 1.0 keyframes replace
        // it.
        long playbackUs = currentItem.getVideoClip().toPlaybackTime(localUs);
        applyClipAudioSpeed(SpeedKeyframeFactory.createKeyframes(1.0f), true);
        // A passive seek also reloads speedCurve and the progress range for the new speeds.
        seekPlayer(playbackUs, true, true);
        updateSlowMotion();
        refreshTimelineState();
    }

    public void pausePlayer() {
        player.pause();
    }

    public void pauseCurrentClip() {
        MediaClip selectedClip = getCurrentItem();
        if (selectedClip == null) {
            return;
        }
        // Uses getCurrentItem and does not seek, whereas pauseCopiedClip uses currentItem and
        // seeks.
        pauseClip(selectedClip, false);
    }

    public void pauseCopiedClip() {
        if (currentItem == null) return;
        pauseClip(currentItem, true);
    }

    public void applyClipAudioSpeed(List<CurvePoint> points, boolean isChanged) {
        if (currentItem == null) {
            return;
        }
        // The curve is reset from the snapshot first, so each edit is applied to the original
        // curve.
        currentItem.getSpeedCurve().copyFrom(copiedClip.getSpeedCurve());
        // The constant-speed path runs only for a changed edit whose points all equal
        // playbackSpeed on a clip with no custom speed. Every other case applies the points as a
        // curve.
        if (isChanged && isAllSpeed(points, playbackSpeed) && !currentItem.hasCustomSpeed()) {
            applyClipSpeed(currentItem, playbackSpeed);
        } else {
            applyClipAudio(currentItem, points);
        }
        long length = currentItem.getVideoClip().getEndTime()
                - currentItem.getVideoClip().getStartTime();
        view.setProgressRange(length, currentItem.getVideoClip().getTimelineDuration());
    }

    public void pauseOrSaveClip() {
        MediaClip selectedClip = getCurrentItem();
        if (selectedClip == null) {
            return;
        }
        // The tutorial preference selects the smooth-video path over a plain pause and seek.
        if (AppPrefs.isTutorialShown(context)) {
            pauseAndSeekClip(selectedClip);
        } else {
            pauseClip(selectedClip, true);
        }
    }

    private void pauseAndSeekClip(MediaClip mediaClip) {
        VideoTrackItem matchingVideo = SmoothVideoCache
                .getInstance(context)
                .getMatchingVideo(mediaClip.getVideoClip());
        // With no matching smooth video the player is left untouched.
        if (matchingVideo == null) {
            return;
        }
        long currentPosition = player.getCurrentPosition();
        // The seek stays before both the clip end and the end of the matching video. For example,
        // timeline start 2,000,000, video duration 1,500,000, timeline end 6,000,000 and position
        // 5,000,000 give 3,499,999.
        long videoPosition = Math.min(currentPosition, Math.min(mediaClip.getTimelineEnd() - 1L,
                mediaClip.getTimelineStart() + matchingVideo.getDurationUs() - 1L));
        AppLog.error(logTag, StringDecoder.decode("", "") + currentPosition
                + StringDecoder.decode("", "") + mediaClip.getTimelineStart() + StringDecoder.decode("", "")
                + mediaClip.getTimelineEnd() + StringDecoder.decode("", "") + mediaClip.getDuration()
                + StringDecoder.decode("", "") + videoPosition
                + StringDecoder.decode("", "") + matchingVideo.getDurationUs());
        // The speed configuration is set before the player is rebound to the clip.
        mediaClip.getVideoClip().setSpeedConfig(matchingVideo);
        player.pause();
        player.setCurrentClip(mediaClip);
        player.setClipSource(mediaClip);
        player.seekTo(-1, videoPosition, true);
    }

    public void restoreClipState() {
        // The copy keeps the pre-change values for the decisions below.
        PipItem original = new MediaClip(context, currentItem);
        if (!currentItem.isCurveSpeed()) {
            if (currentItem.getSpeedRatio() > 10.0f || currentItem.hasCustomSpeed()) {
                // Ratios above 10 are clamped. For example, 12 becomes flat keyframes at 10,
                // applied with isChanged false, so they go down the curve path.
                float clamped = currentItem.getSpeedRatio() > 10.0f
                        ? 10.0f
                        : currentItem.getSpeedRatio();
                applyClipAudioSpeed(SpeedKeyframeFactory.createKeyframes(clamped), false);
            } else {
                List<CurvePoint> points = SpeedKeyframeFactory.createKeyframes(
                        currentItem.getSpeedRatio());
                ((TextureMvpView) view).showSpeedPoints(points);
            }
        }
        // The player seeks to the start when the original was not in curve mode or had a custom
        // speed.
        if (!original.isCurveSpeed() || original.hasCustomSpeed()) {
            seekPlayer(0L, true, false);
            view.setCurrentTime(0L);
        }
        playbackSpeed = original.getClip().getPlaybackSpeed();
        curveSpeed = original.isCurveSpeed();
        refreshTimelineState();
    }

    public boolean isAllSpeed(List<CurvePoint> points, float speed) {
        for (int i = 0; i < points.size(); i++) {
            // The speeds are narrowed to float and compared exactly; an empty list counts as all
            // matching.
            if (Float.compare((float) points.get(i).speed, speed) != 0) {
                return false;
            }
        }
        return true;
    }

    public boolean needsSpeedApply() {
        boolean result = false;
        // True when any curve point differs from 1.0, or when the constant ratio is not exactly
        // 1.0.
        if (currentItem.isCurveSpeed()) {
            result = !isAllSpeed(currentItem.getCurvePoints(), 1.0f);
        } else if (Float.compare(currentItem.getSpeedRatio(), 1.0f) != 0) {
            result = true;
        }
        return result;
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    public List<PlaybackSource> getThumbnailItems() {
        return thumbnailItems;
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    private void applyClipSpeed(MediaClip clip, float speed) {
        // Unlike applyClipAudio, this constant-speed path posts no ClipSpeedChangedEvent.
        audioManager.applySpeed(clip, speed, true);
        updatePlayer();
    }

    private void applyClipAudio(MediaClip clip, List<CurvePoint> points) {
        audioManager.applyAudio(clip, points, false);
        updatePlayer();
        eventBus.post(new ClipSpeedChangedEvent());
    }
}

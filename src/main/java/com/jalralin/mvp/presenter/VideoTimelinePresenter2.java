/*
 * Presenter for editing the speed of the current clip. It snapshots the clip when the screen
 * opens, applies either a single speed or a list of curve points to the live clip, and pushes the
 * result to the player. It keeps the view's duration, curve and playhead in step with those
 * changes. onCreate needs a current clip, and only then loads the entity list, sets the thumbnail
 * size, restarts the player and generates thumbnails on a worker thread. While a speed change is
 * being applied, isApplyingClip mutes position updates until a delayed clear.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.DisplayUtils;
import imageload.BitmapLoader;
import imageload.LoadListener;
import imageload.RetrieveParams;
import app.editor.playback.AnalyticsEvent;
import app.export.AppPrefs;
import app.export.EditorPrefs;
import app.mvp.view.AudioPlayerView;
import app.track.view.ThumbnailMatrixHelper;
import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.ThreadUtils;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.entity.PlaybackSource;
import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.player.SpeedCurve;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoTrackItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import strings.StringDecoder;

public class VideoTimelinePresenter2 extends BasePresenter<AudioPlayerView> 
{
    private final String logTag = StringDecoder.decode("", "");
    private final SpeedCurve seekHelper;
    /**
     * Replaced in full each time the loader delivers. getClipEntities returns this same list
     * instance.
     */
    private final List<PlaybackSource> clipEntities;
    /**
     * Set while applyAudioList pushes a change, and onPositionChanged ignores player positions
     * until clearApplying runs.
     */
    private boolean isApplyingClip;
    /**
     * Makes updateTimeline perform its initial seek only once per presenter.
     */
    private boolean positionInitialized;
    private boolean isLooping;
    /**
     * Holds the state from the previous onStateChanged call, which is compared with the player's
     * current state before being overwritten.
     */
    private int playState;
    /**
     * applyAudioList compares curve points against this value to decide on a single-speed update.
     * It is saved to and restored from the instance state.
     */
    private float speed;
    private int thumbnailSize;
    /**
     * Copy of the clip taken when the screen opens with no persisted state. Its transition info
     * and curve points are the reference for applyAudioList and hasTimelineChanged.
     */
    private VideoClipItem mediaClip;
    private final Gson gson;
    private final ThumbnailMatrixHelper matrixHelper;
    /**
     * A TreeMap, so the view receives thumbnails ordered by index even when they finish loading
     * out of order.
     */
    private final Map<Integer, Bitmap> thumbnails;

    public VideoTimelinePresenter2(AudioPlayerView playerView)
    {
        super(playerView);
        positionInitialized = false;
        isLooping = false;
        speed = 1.0f;
        matrixHelper = new ThumbnailMatrixHelper();
        thumbnails = new TreeMap<>();
        seekHelper = new SpeedCurve();
        clipEntities = new ArrayList<>();
        gson = GsonFactory.createGson(context);
    }

    @Override
    public String getLogTag()
    {
        return logTag;
    }

    @Override
    protected int getErrorCode()
    {
        return AnalyticsEvent.VIDEO_SPEED;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle persistentState)
    {
        super.onCreate(intent, savedInstanceState, persistentState);
        VideoClipItem clip = getCurrentClip();
        if(clip == null)
        {
            AppLog.info(logTag, StringDecoder.decode("", ""));
            return;
        }
        restoreClip(persistentState, clip);
        subscribeEntities();
        isLooping = clip.hasSpeedPoints();
        speed = clip.getPlaybackSpeed();
        // Must be set before generateThumbnails runs, since thumbnailCount divides by
        // thumbnailSize and a zero value would throw ArithmeticException.
        thumbnailSize = DisplayUtils.dpToPx(context, 44f);
        player.stop();
        resetClipAndSeek(currentIndex);
        EditorPrefs.clearProject(context);
        // Thumbnails are requested on a worker thread, and the results come back through
        // onThumbnailReady.
        ThreadUtils.execute(this::generateThumbnails);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        String json = savedInstanceState.getString(StringDecoder.decode("", ""), "");
        // The snapshot is stored as Gson JSON. An empty or absent string leaves mediaClip as it
        // was.
        if(!TextUtils.isEmpty(json))
            mediaClip = gson.fromJson(json, VideoClipItem.class);
        isLooping = savedInstanceState.getBoolean(StringDecoder.decode("", ""), false);
        speed = savedInstanceState.getFloat(StringDecoder.decode("", ""), 1.0f);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(mediaClip != null)
            outState.putString(StringDecoder.decode("", ""), gson.toJson(mediaClip));
        outState.putBoolean(StringDecoder.decode("", ""), isLooping);
        outState.putFloat(StringDecoder.decode("", ""), speed);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        long currentSeekMs = mClipManager.getTotalDuration();
        view.setTotalDuration(currentSeekMs);
    }

    @Override
    public void onStateChanged(int state, int state2, int errorCode, int startPos)
    {
        // playState still holds the previous state at this point. When that was 3 and the player
        // now reports 4, playback is started, and then the new state is stored.
        if (playState == 3 && player.getState() == 4)
            player.start();
        playState = state;
    }

    @Override
    public void onPositionChanged(long realCurrentPos)
    {
        super.onPositionChanged(realCurrentPos);
        // Positions are ignored while the player seeks or a change is being applied. Otherwise the
        // value is clamped to [0, duration] and converted to a source offset, so with a duration
        // of 1000 a reported 1200 becomes 1000 before conversion.
        if (currentClip == null || player.isSeeking() || isApplyingClip) return;
        long durationUs = currentClip.getDuration();
        realCurrentPos = Math.max(0, Math.min(realCurrentPos, durationUs));
        long position = currentClip.getSourceOffset(realCurrentPos);
        view.seekTo(position);
    }

    public void onPlayStatus(int playStatus)
    {
        // The copy captures the clip before the cap below is applied. The rewind check, speed and
        // looping flag are then read from this copy.
        VideoClip2 clip = currentClip.copyItem();
        if(!currentClip.hasSpeedPoints())
        {
            // With no curve points, a speed above 10 or a reversed clip is turned into a flat
            // curve capped at 10 and applied, so a speed of 12 gives keyframes at 10. Otherwise
            // the view is only shown a flat curve at the current speed.
            if(currentClip.getPlaybackSpeed() > 10 || currentClip.isReversed())
                applyAudioList(SpeedKeyframeFactory.createKeyframes(Math.min(currentClip.getPlaybackSpeed(), 10f)), false);
            else
                view.setCurvePoints(SpeedKeyframeFactory.createKeyframes(currentClip.getPlaybackSpeed()));
        }
        // Status 1 rewinds to 0 with autoplay when the copied clip had no curve or is reversed.
        if(playStatus == 1 && (!clip.hasSpeedPoints() || clip.isReversed()))
        {
            seekTo(0L, true, false);
            view.seekTo(0L);
        }
        speed = clip.getPlaybackSpeed();
        isLooping = clip.hasSpeedPoints();
        updateTimeline();
    }

    public void updateClipDuration()
    {
        VideoClip2 clip = getCurrentClip();
        if (clip != null)
            view.setResetEnabled(hasSpeedChange());
    }

    public void updateTimeline()
    {
        VideoClip2 clip = getCurrentClip();
        view.setClipDuration(clip.getEndTime() - clip.getStartTime(), clip.getDuration());
        if (clip.hasSpeedPoints())
            view.setCurvePoints(clip.getCurveSpeedPoints());
        else
            view.setCurvePoints(SpeedKeyframeFactory.createKeyframes(clip.getSpeed()));
        if(positionInitialized == false)
        {
            // computeSeekPosition is converted with getSourceOffset before the view seeks to it.
            long seekTo = clip.getSourceOffset(computeSeekPosition());
            view.seekTo(seekTo);
            positionInitialized = true;
        }
    }

    public void reloadCurrentClip()
    {
        VideoClipItem clip = getCurrentClip();
        if (clip != null)
            replayClip(clip, true);
    }

    public void resetCurrentClip()
    {
        VideoClipItem clip = getCurrentClip();
        if (clip != null)
            replayClip(clip, false);
    }

    public void replayCurrentClip()
    {
        VideoClipItem clip = getCurrentClip();
        if(clip == null) return;
        // When AppPrefs.isTutorialShown returns true, the clip takes its speed config from a
        // cached matching video instead of being reloaded unchanged.
        if(AppPrefs.isTutorialShown(context))
        {
            replayWithReplacement(clip);
            return;
        }
        replayClip(clip, true);
    }

    public void seekAndRefresh(long position)
    {
        player.stopPlayback();
        seekTo(position, true, false);
        updateClipDuration();
    }

    public void applyAudioList(List<CurvePoint> speeds, boolean speedChanged)
    {
        // Set before the null check and reset inside it, so an early return never leaves position
        // updates muted.
        isApplyingClip = true;
        if (currentClip == null)
        {
            isApplyingClip = false;
            return;
        }
        // Transition info is copied back from the snapshot before the speed is applied.
        currentClip.getTransitionInfo().copyFrom(mediaClip.getTransitionInfo());
        // A single speed is used only when speedChanged is true, every point equals speed and the
        // clip is not reversed. For example, points all at 2.0 with speed 2.0 go to applySpeed,
        // while a single point at 1.5 sends the whole list to applyClipList.
        if(speedChanged == false || isAllAtSpeed(speeds, speed) == false || currentClip.isReversed())
            applyClipList(currentClip, speeds);
        else
            applySpeed(currentClip, speed);
        long trimmedTimestamp = currentClip.getEndTime() - currentClip.getStartTime();
        view.setClipDuration(trimmedTimestamp, currentClip.getDuration());
        // The flag is cleared after 200 ms for a speed change, and otherwise as soon as the
        // handler runs the posted task.
        mainHandler.postDelayed(
                this::clearApplying,
                speedChanged ? 200L : 0L
        );
    }

    public void seekTo(long position, boolean autoPlay, boolean updateCurve)
    {
        long durationUs = currentClip.getDuration();
        // The position is offset by the clip start, mapped to playback time and clamped to [0,
        // duration - 2]. For example, a duration of 1000 and a mapped value of 1500 give 998. The
        // max runs last, so a duration under 2 yields 0.
        position = Math.min(durationUs - 2, currentClip.toPlaybackTime(position + currentClip.getStartTime()));
        position = Math.max(0, position);
        player.seekTo(-1, position, autoPlay);
        if(updateCurve)
        {
            long trimmedDurationUs = currentClip.getEndTime() - currentClip.getStartTime();
            seekHelper.setPointArray(view.getTimeArray(), trimmedDurationUs);
            long timelineTrimmedDuration = seekHelper.getTotalDuration();
            view.setClipDuration(trimmedDurationUs, timelineTrimmedDuration);
        }
    }

    public void pausePlayback()
    {
        player.pause();
    }

    public void restartPlayback()
    {
        player.stopPlayback();
        VideoClipItem clip = getCurrentClip();
        if (clip == null) 
            return;
        // The position is read after stopping and before the reload. It is converted with
        // getSourceOffset and sought again after a flat 1x curve replaces the speed.
        long currentSeekMs = player.getCurrentPosition();
        boolean removeTransition = false;
        replayClip(clip, removeTransition);
        long targetSeekMs = clip.getSourceOffset(currentSeekMs);
        // Passing true lets applyAudioList choose applySpeed when speed is 1, and it delays
        // clearing isApplyingClip by 200 ms.
        applyAudioList(SpeedKeyframeFactory.createKeyframes(1), true);
        seekTo(targetSeekMs, true, true);
        updateClipDuration();
        updateTimeline();
    }

    public boolean isAllAtSpeed(List<CurvePoint> speedEffects, float publicSpeed)
    {
        // Returns true for an empty list. Each point's speed is cast to float and compared exactly
        // with publicSpeed.
        int index = 0;
        while(true)
        {
            if(index >= speedEffects.size())
                return true;
            CurvePoint point = speedEffects.get(index);
            if(Float.compare((float) point.speed, publicSpeed) != 0)
                return false;
            index += 1;
        }
    }

    public List<PlaybackSource> getClipEntities()
    {
        return clipEntities;
    }

    public boolean hasSpeedChange()
    {
        // With curve points, any point other than 1.0 counts as a change. Without them, the clip's
        // single speed is compared with 1.0.
        return currentClip.hasSpeedPoints() == true ? isAllAtSpeed(currentClip.getCurveSpeedPoints(), 1.0f) == false : Float.compare(currentClip.getSpeed(), 1.0f) != 0;
    }

    private void applySpeed(VideoClipItem clip, float speed)
    {
        mClipManager.setClipSpeed(clip, speed);
        VideoClipProperty property = clip.toVideoClipProperty();
        // Both apply paths clear noTrackCross and overlapDuration on the property before updating
        // player clip 0 and notifying the manager for currentIndex.
        property.noTrackCross = false;
        property.overlapDuration = 0L;
        player.updateClipProperty(0, property);
        mClipManager.notifyClipChanged(currentIndex);
    }

    private void applyClipList(VideoClipItem videoClipItem, List<CurvePoint> speeds)
    {
        mClipManager.applySpeedPoints(videoClipItem, speeds);
        VideoClipProperty property = videoClipItem.toVideoClipProperty();
        property.noTrackCross = false;
        property.overlapDuration = 0L;
        player.updateClipProperty(0, property);
        mClipManager.notifyClipChanged(currentIndex);
    }

    private boolean hasTimelineChanged()
    {
        // Compares the snapshot's curve with the live clip's curve. A different point count, or
        // any exact mismatch in speed or position at the same index, counts as changed.
        List<CurvePoint> speeds = mediaClip.getCurveSpeedPoints();
        List<CurvePoint> members = currentClip.getCurveSpeedPoints();
        if(speeds.size() != members.size())
            return true;
        else
        {
            for (int i = 0; i < speeds.size(); i++)
            {
                if (Double.compare(speeds.get(i).speed, members.get(i).speed) != 0)
                    return true;
                if (Double.compare(speeds.get(i).position, members.get(i).position) != 0)
                    return true;
            }
        }
        return false;
    }

    private void clearApplying()
    {
        isApplyingClip = false;
    }

    /**
     * Result callback handed to CachedListLoader; its value is not used.
     */
    private static void ignoreResult(Boolean result)
    {
    }

    private void updateClipEntities(List entities)
    {
        clipEntities.clear();
        clipEntities.addAll(entities);
        view.setSources(clipEntities);
    }

    private void generateThumbnails()
    {
        int index = 0;
        while (index < thumbnailCount())
        {
            long time = thumbnailTime(index);
            RetrieveParams request =
                    new RetrieveParams()
                            .setPath(currentClip.getMediaPath())
                            .setTimestamp(time)
                            .setWidth(thumbnailSize)
                            .setHeight(thumbnailSize)
                            .setForceSoftware(false)
                            .setUseCache(false)
                            .setImage(currentClip.isImageMedia());
            // Copied into an effectively final local so the listener reports the index it was
            // created for.
            int thumbnailIndex = index;
            Bitmap cached =
                    BitmapLoader.getInstance().display(context, request, new LoadListener() {
                        @Override
                        public void onBitmapLoaded(RetrieveParams request, Bitmap bitmap) {
                            onThumbnailReady(thumbnailIndex, bitmap);
                        }

                        @Override
                        public void onLoadFailed(RetrieveParams request, Throwable error) {
                            onThumbnailReady(thumbnailIndex, null);
                        }
                    });
            // A bitmap returned directly by display is handled at once. Otherwise the listener
            // delivers it later, or delivers null on failure.
            if (cached != null) 
                onThumbnailReady(index, cached);
            index += 1;
        }
    }

    private void onThumbnailReady(int index, Bitmap decoded)
    {
        // Null or invalid bitmaps are skipped, but the view is still updated with the current map.
        if(BitmapUtils.isValid(decoded))
        {
            Matrix matrix =
                    matrixHelper.computeFitMatrix(
                            thumbnailSize,
                            thumbnailSize,
                            decoded.getWidth(),
                            decoded.getHeight()
                    );
            // computeFitMatrix maps the decoded size onto a thumbnailSize square, and transform
            // renders the bitmap at that size.
            Bitmap scaledBitmap = BitmapUtils.transform(decoded, matrix, thumbnailSize, thumbnailSize);
            thumbnails.put(index, scaledBitmap);
        }
        view.setThumbnails(thumbnails);
    }

    private void subscribeEntities()
    {
        VideoTimelinePresenter2 callback = this;
        CachedListLoader.INSTANCE.loadItems(
                context,
                VideoTimelinePresenter2::ignoreResult,
                entities -> callback.updateClipEntities(entities)
        );
    }

    private long thumbnailTime(int thumbnailIndex)
    {
        // Times are spaced evenly across the clip duration, then converted to a source offset and
        // shifted by the clip start. For example, a duration of 7000 and 7 thumbnails put index 3
        // at 3000 before conversion.
        long thumbnailTime = (long)(currentClip.getDuration() * 1.0f / (float) thumbnailCount() * thumbnailIndex);
        return currentClip.getSourceOffset(thumbnailTime) + currentClip.getStartTime();
    }

    private int thumbnailCount()
    {
        // Ceiling of timeline width over thumbnail size, so a width of 300 and a size of 44 give 6
        // full tiles plus one partial tile, 7 in all.
        int count = view.getTimelineWidth() % thumbnailSize == 0 ? view.getTimelineWidth() / thumbnailSize : view.getTimelineWidth() / thumbnailSize + 1;
        return count;
    }

    // True when both clips match in speed and speed curve.
    @Override
    protected boolean isClipUnchanged(VideoClip2 oldClip, VideoClip2 newClip)
    {
        // A difference between two floats that is below Float.MIN_VALUE can only be zero, so both
        // speeds must match exactly. The curve must also match the snapshot.
        return oldClip != null && newClip != null
                && Math.abs(oldClip.getSpeed() - newClip.getSpeed()) < Float.MIN_VALUE
                && Math.abs(oldClip.getPlaybackSpeed() - newClip.getPlaybackSpeed()) < Float.MIN_VALUE
                && !hasTimelineChanged();
    }

    private void restoreClip(Bundle savedInstanceState, VideoClipItem clip)
    {
        if(savedInstanceState == null && clip != null)
            mediaClip = clip.copyItem();
    }

    private void replayClip(VideoClipItem clip, boolean seekToClipStart)
    {
        // Only a clip with a valid speed config is reloaded. The config is cleared, the player is
        // emptied and given this clip at index 0, and when seekToClipStart is true it then seeks
        // back, with autoplay, to the position read before the reload.
        if (clip.getSpeedConfig().isValid() == false) return;
        long currentSeekMs = player.getCurrentPosition();
        clip.getSpeedConfig().clear();
        player.pause();
        player.removeAllClips();
        player.updateClip(clip, 0);
        if(seekToClipStart)
            player.seekTo(-1, currentSeekMs, true);
    }

    private void replayWithReplacement(VideoClipItem clip)
    {
        // With no matching video in the cache the player is left untouched. Otherwise the match
        // becomes the clip's speed config and playback resumes from the earlier position.
        VideoTrackItem replacement = SmoothVideoCache.getInstance(context).getMatchingVideo(clip);
        if (replacement == null) return;
        long currentSeekMs = player.getCurrentPosition();
        clip.setSpeedConfig(replacement);
        player.pause();
        player.removeAllClips();
        player.updateClip(clip, 0);
        player.seekTo(-1, currentSeekMs, true);
    }
}

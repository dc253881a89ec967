/*
 * Abstract base for editor presenters that drive the shared MediaPlayerWrapper from timeline state
 * held in singleton managers for main clips, audio, picture-in-picture and background clips. It
 * converts between timeline time and a (clip index, time within clip) pair with toClipTime,
 * toTimelineTime and locate, and it forwards seek, play and pause requests to the player. onCreate
 * snapshots the clip list into clipsBackup and picks the current clip. Subclasses then edit clips,
 * push the changes with rebuildPlayer or updateRange, and call notifyClipsChanged, which records
 * history only when hasChangesSince finds a clip that the subclass's isClipUnchanged rejects. On
 * save, the backup is serialized to JSON through EditorPrefs, and on restore, a JSON string from
 * EditorPrefs is parsed back into it.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import app.presenter.VideoPresenter;
import app.draft.DraftOpener;
import app.draft.ProjectStore;
import app.ui3.EffectCache;
import app.ui3.EffectDataManager;
import app.ui3.PipClipUtils;
import app.util2.PreferenceHelper;
import app.editor.playback.HistoryManager;
import app.pip.PipEffectStore;
import app.playback.PlaybackListener;
import app.export.AppState;
import app.export.EditorPrefs;
import com.google.gson.reflect.TypeToken;
import app.util2.FileUtils;
import app.util.AppLog;
import app.mvp.view.AnimationView;
import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.EffectCatalog;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.StickerInfo;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.fragment.video.StickerEditFragment;
import com.jalralin.instashot.fragment.video.VideoPreviewFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.videoengine.TrimInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.Gson;
import com.torsavia.slideshow.edit.loaddata.data.EffectData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;

import strings.StringDecoder;

public abstract class VideoPlaybackPresenter<V extends AnimationView> extends VideoPresenter<V> implements VideoPlayer.StateListener, VideoPlayer.PositionListener {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * 10 ms in microseconds. clampSeekTime snaps a seek to the end of the timeline when it lands
     * closer than this.
     */
    private static final long SEEK_THRESHOLD_US = TimeUnit.MILLISECONDS.toMicros(10);
    public MediaPlayerWrapper player;
    protected VideoClipItem currentClip;
    protected AudioClipManager mAudioManager;
    /**
     * -1 means no clip; toClipTime and toTimelineTime treat index -1 as a time that is already
     * timeline-wide.
     */
    protected int currentIndex = -1;
    ClipManager mPipManager;
    public TimelineManager mClipManager;
    ClipManager3 mBackgroundManager;
    /**
     * While true, onPositionChanged does not reselect clips in the view, so position reports
     * during a drag leave the selection alone.
     */
    boolean isSeeking = false;
    /**
     * Last reported timeline position in microseconds, or -1 until one is known; pauseAtCurrent
     * falls back to it when the player reports a negative position.
     */
    long savedPosition = -1L;
    /**
     * Clip copies taken in onCreate, or parsed on restore, that hasChangesSince compares against
     * index by index.
     */
    private List<VideoClip2> clipsBackup;
    /**
     * Relays player status changes to the view; it only receives them after
     * registerPlayerListeners attaches it.
     */
    private final PlaybackListener playerCallback = new PlaybackListener() {
        @Override
        public void onPlayingChanged(boolean isPlaying) {
            ((AnimationView) VideoPlaybackPresenter.this.view).setPlaying(isPlaying);
        }

        @Override
        public void onSeekingChanged(boolean isSeeking) {
            ((AnimationView) VideoPlaybackPresenter.this.view).setSeeking(isSeeking);
        }

        @Override
        public void onPausedChanged(boolean isPaused) {
            ((AnimationView) VideoPlaybackPresenter.this.view).setPaused(isPaused);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Loading changes control item visibility rather than a view flag.
            VideoPlaybackPresenter.this.setItemVisible(isLoading);
        }
    };

    public VideoPlaybackPresenter(V view) {
        super(view);
        this.player = MediaPlayerWrapper.getInstance();
        this.mAudioManager = AudioClipManager.getInstance(context);
        this.mPipManager = ClipManager.getInstance(context);
        this.mClipManager = TimelineManager.getInstance(context);
        this.mBackgroundManager = ClipManager3.getInstance(context);
        // Edits made by these presenters are recorded in the primary history mode.
        historyManager.setMode(HistoryManager.MODE_PRIMARY);
    }

    private void logState() {
        AppLog.error(TAG, StringDecoder.decode("", "") + this.mClipManager.getClipCount() + StringDecoder.decode("", "") + this.currentIndex);
    }

    /**
     * selectedState takes priority over savedState; with neither bundle, the index is 0.
     */
    private int readClipIndex(Bundle savedState, Bundle selectedState) {
        int clipIndex = 0;
        if (selectedState != null) {
            return selectedState.getInt(StringDecoder.decode("", ""), 0);
        } else if (savedState == null) {
            return clipIndex;
        } else {
            return savedState.getInt(StringDecoder.decode("", ""), 0);
        }
    }

    // Snaps to the total duration when the converted time lies within the threshold of it.
    private long clampSeekTime(int clipIndex, long time, boolean snapToEnd) {
        long total = this.mClipManager.getTotalDuration();
        long converted = toTimelineTime(clipIndex, time);
        // Example: with total 20,000,000 µs and converted 19,995,000 µs, the gap of 5,000 is below
        // 10,000, so 20,000,000 is returned. With snapToEnd false, the converted value is always
        // returned.
        if (!snapToEnd || Math.abs(converted - total) >= SEEK_THRESHOLD_US) {
            return converted;
        }
        return total;
    }

    /**
     * Subtracts clip i's start offset, then clamps into [0, duration - 1]. Example: offset
     * 4,000,000, duration 3,000,000 and time 7,000,000 give t = 3,000,000, which is not below the
     * duration, so the result is min(2,999,999, 2,999,999) = 2,999,999. A time before the clip
     * gives 0, and index -1 returns the time unchanged.
     */
    long toClipTime(int i, long time) {
        if (i == -1) {
            return time;
        }
        long t = time - this.mClipManager.getStartOffset(i);
        VideoClip2 clip = this.mClipManager.getClip(i);
        if (clip != null && t >= clip.getTimelineDuration()) {
            t = Math.min(t - 1, clip.getTimelineDuration() - 1);
        }
        return 0 >= t ? 0 : t;
    }

    /**
     * Resolves a timeline time into its clip, that clip's index and the time inside it; endTime
     * keeps the original timeline time.
     */
    ClipPosition locate(long microSeconds) {
        ClipPosition position = new ClipPosition();
        position.clip = this.mClipManager.getClipAt(microSeconds);
        position.index = this.mClipManager.indexOf(position.clip);
        position.startTime = toClipTime(position.index, microSeconds);
        position.endTime = microSeconds;
        return position;
    }

    @Override
    public void onPositionChanged(long position) {
        setSeekPosition(position);
        ClipPosition pos = locate(position);
        // The view's selection follows playback only when isPrepared is false, no seek is in
        // progress and the time falls inside a clip.
        if (!this.player.isPrepared() && !this.isSeeking && pos.index >= 0) {
            ((AnimationView) this.view).selectClip(pos.index, pos.startTime);
        }
        ((AnimationView) this.view).updatePosition(position);
        ((AnimationView) this.view).hideLoading();
    }

    /**
     * Adds clip i's start offset without clamping, the reverse of toClipTime; e.g. offset
     * 4,000,000 plus 500,000 gives 4,500,000. For index -1 the position is returned as is,
     * although getStartOffset is still called.
     */
    long toTimelineTime(int i, long position) {
        long t = this.mClipManager.getStartOffset(i);
        if (i != -1) {
            position += t;
        }
        return position;
    }

    /**
     * Base presenters report nothing pending; subclasses override this.
     */
    public boolean hasPendingUpdate() {
        return false;
    }

    public VideoClipItem getCurrentClip() {
        return this.currentClip;
    }

    /**
     * Resizes the preview first, then rewrites every clip's ratio only when the new ratio differs
     * from the global one.
     */
    public void setAspectRatio(float aspectRatio) {
        applyPreviewSize(aspectRatio);
        if (this.mClipManager.getGlobalRatio() != aspectRatio) {
            this.mClipManager.setRatioForAll(aspectRatio);
        }
    }

    void syncPlayerState() {
        boolean visible;
        setLoading(this.mClipManager.hasContent());
        // Items are hidden during playback and while the preview fragment is showing.
        if (this.player.isPlaying() || ((AnimationView) this.view).isFragmentShowing(VideoPreviewFragment.class)) {
            visible = false;
        } else {
            visible = true;
        }
        setItemVisible(visible);
    }

    public void onGraphicItemSelected(GraphicItem item) {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        // Pauses only for color items, and only when the player's play state equals 3.
        if (ItemTypes.isColor(item) && this.player.getPlayState() == 3) {
            this.player.pause();
        }
    }

    public int getClipCount() {
        return this.mClipManager.getClipCount();
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Subclasses return their analytics event; notifyClipsChanged records this code in history.
     */
    protected int getErrorCode() {
        return -2;
    }

    /**
     * Scale of the first clip, or the global ratio when the timeline is empty.
     */
    double getFirstClipScale() {
        if (this.mClipManager.getClipCount() > 0) {
            return this.mClipManager.getClip(0).getScale();
        }
        return this.mClipManager.getGlobalRatio();
    }

    public boolean isTrimmable() {
        return false;
    }

    @Override
    public void onCreate(Intent args, Bundle state, Bundle savedInstanceState) {
        super.onCreate(args, state, savedInstanceState);
        // A backup already parsed from saved state is kept; otherwise the current clips become the
        // baseline for later change checks.
        if (this.clipsBackup == null) {
            this.clipsBackup = this.mClipManager.getClipInfos();
        }
        this.currentIndex = readClipIndex(state, savedInstanceState);
        this.currentClip = this.mClipManager.getClip(this.currentIndex);
        logState();
    }

    protected boolean isClipUnchanged(VideoClip2 clip, VideoClip2 clip2) {
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // The -1 defaults mean that no position or index was saved.
        this.savedPosition = savedState.getLong(StringDecoder.decode("", ""), -1);
        this.currentIndex = savedState.getInt(StringDecoder.decode("", ""), -1);
        AppLog.error(TAG, getLogTag() + StringDecoder.decode("", "") + StringDecoder.decode("", "") + StringDecoder.decode("", "") + StringDecoder.decode("", "") + this.savedPosition);
        String lastPath = EditorPrefs.getName(this.context);
        if (!TextUtils.isEmpty(lastPath)) {
            try {
                // A parse failure leaves an empty backup, so hasChangesSince then finds no clip to
                // compare.
                this.clipsBackup = (List) new Gson().fromJson(lastPath, new TypeToken<List<VideoClip2>>() {
                }.getType());
            } catch (Throwable th) {
                this.clipsBackup = new ArrayList();
            }
            EditorPrefs.setLastPath(this.context, lastPath);
        }
    }

    // Returns a non-zero code when a clip's source file is missing.
    int checkClipsValid() {
        int errorCode = 0;
        // Picture-in-picture clips are checked first; the first missing file sets 6404 and ends
        // that scan.
        Iterator<CopiedClip> it = this.mPipManager.getSortedClips().iterator();
        while (it.hasNext()) {
            VideoClip clip = (VideoClip) it.next();
            if (!FileUtils.fileExists(clip.getPath())) {
                AppLog.error(TAG, StringDecoder.decode("", "") + clip.getPath() + StringDecoder.decode("", ""));
                errorCode = 6404;
                break;
            }
        }

        // For main clips, a missing source gives 6403 and a missing prepared media path gives
        // 6406. The first failure ends the loop and replaces any 6404 found above.
        for (VideoClip2 clip2 : this.mClipManager.getClips()) {
            if (!FileUtils.fileExists(clip2.getMediaInfo().getPath())) {
                AppLog.error(TAG, StringDecoder.decode("", "") + clip2.getMediaInfo().getPath() + StringDecoder.decode("", ""));
                errorCode = 6403;
                break;
            } else if (clip2.isMediaReady() && !TextUtils.isEmpty(clip2.getMediaPath()) && !FileUtils.fileExists(clip2.getMediaPath())) {
                AppLog.error(TAG, StringDecoder.decode("", "") + clip2.getMediaPath() + StringDecoder.decode("", ""));
                errorCode = 6406;
                break;
            }
        }
        // Locked clips turn any error into 6405, and 6406 is returned as is. removeInvalidClips is
        // attempted only for 6404, and in every path the code returned is the error found.
        if (errorCode != 0) {
            if (this.mClipManager.hasLockedClips()) {
                return 6405;
            }
            if (errorCode == 6406) {
                return errorCode;
            }
            if (errorCode == 6404 && this.mPipManager.removeInvalidClips()) {
                return 6404;
            }
        }
        return errorCode;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StringBuilder sb = new StringBuilder();
        sb.append(getLogTag());
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        // The player position is saved only when a player exists.
        if (this.player != null) {
            long currentPosition = this.player.getCurrentPosition();
            outState.putLong(StringDecoder.decode("", ""), currentPosition);
            sb.append(StringDecoder.decode("", ""));
            sb.append(currentPosition);
            sb.append(StringDecoder.decode("", ""));
        }
        AppLog.error(TAG, sb.toString());
        // A null or empty backup writes nothing, and serialization failures are swallowed.
        if (this.clipsBackup != null && !this.clipsBackup.isEmpty()) {
            try {
                String json = new Gson().toJson(this.clipsBackup);
                EditorPrefs.setLastPath(this.context, json);
            } catch (Throwable th) {
            }
        }
        outState.putInt(StringDecoder.decode("", ""), this.currentIndex);
    }

    public boolean supportsSeek() {
        return true;
    }

    /**
     * With allClips, clips are compared pairwise by index with the backup, and indices beyond the
     * backup's size are ignored. Otherwise only the current clip is compared. The method returns
     * true at the first difference.
     */
    protected boolean hasChangesSince(boolean allClips) {
        if (allClips) {
            for (int i = 0; i < this.mClipManager.getClipCount(); i++) {
                if (i < this.clipsBackup.size() && !isClipUnchanged(this.mClipManager.getClip(i), this.clipsBackup.get(i))) {
                    return true;
                }
            }
            return false;
        } else if (getCurrentIndex() < this.clipsBackup.size() && !isClipUnchanged(getCurrentClip(), this.clipsBackup.get(getCurrentIndex()))) {
            return true;
        } else {
            return false;
        }
    }

    public void pausePlayback2() {
        if (this.player != null) {
            this.player.pause();
        }
    }

    /**
     * Records a single history entry, tagged with getErrorCode(), when anything differs.
     */
    protected void notifyClipsChanged(boolean allClips) {
        if (hasChangesSince(allClips)) {
            HistoryManager.getInstance(this.context).recordAction(getErrorCode());
        }
    }

    /**
     * Until this is called, the player's frame, status and position events do not reach this
     * presenter.
     */
    public void registerPlayerListeners() {
        this.player.addFrameCallback(this.playerCallback);
        this.player.setStatusListener(this);
        this.player.addListener(this);
    }

    @Override
    public void onStateChanged(int newState, int newStateFlag, int oldState, int oldStateFlag) {
    }

    void removeClip(int index) {
        removeClips(Collections.singletonList(index));
    }

    void removeClips(List<Integer> selectedClips) {
        for (int i = this.mClipManager.getClipCount() - 1; i >= 0; i--) {
            if (selectedClips == null || !selectedClips.contains(i)) {
                this.player.removeClip(i);
            }
        }
        this.player.clearClips();
        this.player.setPlayMode(4);
    }

    public void releasePlayer() {
        this.player.restartPlayback();
    }

    public void onGraphicItemChanged(GraphicItem item) {
        if (!((AnimationView) this.view).isFragmentShowing(VideoTextFragment.class) && !((AnimationView) this.view).isFragmentShowing(StickerEditFragment.class) && (item instanceof BorderedGraphicItem)) {
            this.itemManager.invalidate();
            ((AnimationView) this.view).hideLoading();
        }
    }

    public void hideLoading() {
        this.player.stop();
    }

    void setSeekPosition(long position) {
        this.savedPosition = position;
    }

    public long getDuration() {
        return this.mClipManager.getTotalDuration();
    }

    @Override
    public void pausePlayback() {
        super.pausePlayback();
        pausePlayback2();
    }

    protected void removeClipAt(int removedIndex) {
        rebuildPlayer(Collections.singletonList(Integer.valueOf(removedIndex)));
    }

    /**
     * Rebuilds the player from the timeline. Overlap audio is detached from each clip, clips not
     * listed are sent again, audio clips are re-added as effects and the PiP effect is reapplied.
     * Finally, each listed index gets fresh properties, skipping any index that has no clip.
     */
    protected void rebuildPlayer(List<Integer> removedIndexes) {
        this.player.setPlayMode(4);
        for (int i = 0; i < this.mClipManager.getClipCount(); i++) {
            VideoClip2 clip2 = this.mClipManager.getClip(i);
            if (clip2.getOverlapInfo().hasClip()) {
                this.player.removeAudioTrack(clip2.getOverlapInfo().getClip());
            }
            if (removedIndexes == null || !removedIndexes.contains(Integer.valueOf(i))) {
                this.player.updateClip(clip2, i);
            }
        }
        this.player.clearClips();
        List<MediaClip> audioClips = this.mAudioManager.getItemsCopy();
        for (MediaClip audioClip : audioClips) {
            this.player.addEffect(audioClip);
        }
        PipClipUtils.applyPipEffect(this.context);
        if (removedIndexes != null) {
            for (int i = 0; i < removedIndexes.size(); i++) {
                int index = removedIndexes.get(i).intValue();
                VideoClip2 clip = this.mClipManager.getClip(index);
                if (clip != null) {
                    this.player.setClipProperty(index, clip.toVideoClipProperty());
                }
            }
        }
    }

    /**
     * Seeks across the whole timeline (index -1) and leaves isSeeking true, so onPositionChanged
     * does not reselect clips until seekAndPlay, seekToPosition or togglePlay clears it.
     */
    public void seekAndUpdate(long position) {
        setSeeking(true);
        long totalDuration = this.mClipManager.getTotalDuration();
        this.player.seekTo(-1, position, false);
        ((AnimationView) this.view).updatePosition(position);
        ((AnimationView) this.view).setTotalDuration(totalDuration);
    }

    @Override
    protected TimelineSnapshot createLoadParams() {
        // Read once; while requests are pending, PiP clips are left out of the snapshot.
        boolean isPending = AppState.pendingRequests.get();
        TimelineSnapshot d = super.createLoadParams();
        d.offsetX = this.mClipManager.getGlobalRatio();
        d.offsetY = this.mClipManager.getBaseRatio();
        d.startTime = this.mClipManager.getTotalDuration();
        d.mediaClips = this.mClipManager.getClipInfos();
        if (!isPending) {
            d.effectClips = this.mPipManager.getClipsCopy();
        }
        d.clipSegments = this.mBackgroundManager.cloneItems();
        d.pipClips = new ArrayList<>(this.mAudioManager.cloneAll());
        d.tags = new ArrayList();
        d.filePath = this.mClipManager.projectPath;
        // The effect id and mode go into width and height. The effect data's id and volume are
        // stored only when effect data exists, and speedLevel is 0 when there is no PiP effect
        // data.
        d.width = EffectDataManager.getInstance(this.context).getEffectId();
        d.height = EffectDataManager.getInstance(this.context).getEffectMode();
        d.duration = PreferenceHelper.getImageClipDuration();
        EffectData effectInfo = EffectCache.getInstance(this.context).loadEffectData();
        if (effectInfo != null) {
            d.rotation = effectInfo.id;
            d.volume = EffectCache.getInstance(this.context).getVolumeLevel();
        }
        PipEffectData pipEffectData = PipEffectStore.getInstance(this.context).loadPipEffectData();
        d.speedLevel = pipEffectData == null ? 0 : pipEffectData.effectId;
        // tags lists each main clip's source path in timeline order.
        for (int i = 0; i < this.mClipManager.getClipCount(); i++) {
            d.tags.add(this.mClipManager.getClip(i).getMediaInfo().getPath());
        }
        return d;
    }

    /**
     * Pauses, then seeks to targetClipIndex. If the playhead is already in that clip, its time
     * within the clip is kept; otherwise the seek starts at the previous clip's overlap effective
     * time, or at 0 when there is no previous clip.
     */
    public void switchClip(int targetClipIndex, int k) {
        if (this.player != null) {
            this.player.pause();
            long currentPosition = this.player.getCurrentPosition();
            VideoClipItem previous = this.mClipManager.getClipAt(currentPosition);
            VideoClip2 neighbor = this.mClipManager.getClip(targetClipIndex - 1);
            int prevIndex = this.mClipManager.indexOf(previous);
            long targetTime = 0;
            if (prevIndex == targetClipIndex) {
                targetTime = toClipTime(prevIndex, currentPosition);
            } else if (neighbor != null) {
                targetTime = neighbor.getOverlapInfo().getEffectiveTimeUs();
            }
            this.player.seekTo(targetClipIndex, targetTime, true);
        }
    }

    @Override
    protected ProjectStore createController(String rootPath) {
        return new DraftOpener(this.context, rootPath);
    }

    public void setSeeking(boolean seeking) {
        this.isSeeking = seeking;
    }

    /**
     * The default size is the shorter side of the ratio-1 render rect, and the watcher is resized
     * before the clip range is applied.
     */
    void applyPreviewSize(float ratio) {
        Rect rect = this.clipManager.getRenderRect(ratio);
        Rect sizeRect = this.clipManager.getRenderRect(1.0f);
        int defaultSize = Math.min(sizeRect.width(), sizeRect.height());
        this.sizeWatcher.resize(rect, true);
        applyClipRange(defaultSize, rect.width(), rect.height());
    }

    /**
     * Marks seeking so that position updates do not reselect clips, then pauses.
     */
    public void beginScrub() {
        setSeeking(true);
        pausePlayback2();
    }

    public void seekAndPlay(int clipIndexToSeek, long seekTime, boolean needRefresh) {
        setSeeking(false);
        // The player receives the raw seekTime, while the view receives the timeline time, snapped
        // to the end only when needRefresh is true.
        long clampedTime = clampSeekTime(clipIndexToSeek, seekTime, needRefresh);
        this.player.seekTo(clipIndexToSeek, seekTime, true);
        ((AnimationView) this.view).updatePosition(clampedTime);
    }

    public void seekToPosition(long position) {
        setSeeking(false);
        // Caps the position at the total duration; e.g. 25 s on a 20 s timeline seeks to 20 s.
        long stopTime = Math.min(position, this.mClipManager.getTotalDuration());
        this.player.seekTo(-1, stopTime, true);
        ((AnimationView) this.view).updatePosition(stopTime);
    }

    @Override
    public void resumePlayback() {
        super.resumePlayback();
        pausePlayback2();
    }

    public void togglePlay() {
        // Does nothing while isPrepared is true; otherwise it pauses a playing player, or clears
        // seeking and starts it.
        if (this.player.isPrepared()) {
            return;
        }
        if (this.player.isPlaying()) {
            this.player.pause();
            return;
        }
        setSeeking(false);
        this.player.start();
    }

    public void pauseAtCurrent() {
        this.player.pause();
        long currentTime = this.player.getCurrentPosition();
        // A negative player position falls back to savedPosition.
        if (currentTime < 0) {
            currentTime = this.savedPosition;
        }
        seekToTimeAndPause(currentTime);
    }

    public void updateRange(int first, int last) {
        // The range is inclusive, and indices without a clip are skipped, so callers may pass
        // first - 1 or last + 1 at the timeline edges.
        for (int index = first; index <= last; index++) {
            VideoClip2 clip = this.mClipManager.getClip(index);
            if (clip != null) {
                this.player.setClipProperty(index, clip.toVideoClipProperty());
            }
        }
    }

    public void seekToTimeAndPause(long microsecond) {
        this.player.pause();
        // Negative times are treated as 0 before the clip is located.
        ClipPosition position = locate(Math.max(0, microsecond));
        this.player.seekTo(position.index, position.startTime, true);
    }

    public void updateClipsAt(List<Integer> selectedClips) {
        for (Integer i : selectedClips) {
            VideoClip2 clip = this.mClipManager.getClip(i.intValue());
            if (clip != null) {
                this.player.setClipProperty(i.intValue(), clip.toVideoClipProperty());
            }
        }
    }

    /**
     * Re-attaches overlap audio for each clip that has it, the counterpart of the removal in
     * rebuildPlayer.
     */
    void releaseAudio() {
        for (VideoClipItem item : this.mClipManager.getClips()) {
            if (item.getOverlapInfo().hasClip()) {
                this.player.addAudioTrack(item.getOverlapInfo().getClip());
            }
        }
    }

    boolean releaseMediaItem(TrimInfo trimInfo) {
        StickerInfo stickerInfo = EffectCatalog.getInstance().findItem(trimInfo.getRepeatCount());
        if (stickerInfo != null) {
            stickerInfo.getPackageId();
        }
        return true;
    }

    /** Whether the presenter handled the back key itself; by default the screen handles it. */
    public boolean onBackPressed() {
        return false;
    }

    public boolean canSwitch() {
        return false;
    }

    /**
     * Render rect at the current global ratio.
     */
    Rect getPreviewRect() {
        return this.clipManager.getRenderRect(this.mClipManager.getGlobalRatio());
    }
}

/*
 * Runs the clip-swap screen, tracking a selected index and a pending index against the shared
 * timeline and player. A clip listener, a player position listener and a history listener feed
 * changes back into those indices, and onDestroy removes all three. seekToClip swaps two clips in
 * the timeline manager, updates the player's range, overlap clips and neighbour properties,
 * rewrites transition params from clip 0's values, seeks to the moved clip and records a history
 * action. When the effect mode is nonzero, it reapplies effects on an io thread. onCreate, while
 * AppState.paused is set, applies clip effects once before seeking to the start, doing so in the
 * background when there are more than 30 clips.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.presenter.BasePresenter;
import app.util2.EventBusHelper;
import app.ui3.EffectDataManager;
import event.AudioLoopEvent;
import events.TimelineChangedEvent;
import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryListener;
import app.editor.playback.HistoryManager;
import app.editor.playback.HistoryState;
import app.image.GlLog;
import app.export.AppState;
import app.util.AppLog;
import app.util.TimeUtils;
import app.mvp.view2.ClipListView;
import com.jalralin.instashot.common.ClipListener;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.EmptyTrackListener;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.fragment.video.VideoSwapFragment2;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import app.rx.android.MainThreadSchedulers;
import strings.StringDecoder;

import java.util.Arrays;
import java.util.List;

public class VideoSwapPresenter extends BasePresenter<ClipListView> implements HistoryListener, VideoPlayer.PositionListener {
    private final String logTag = StringDecoder.decode("", "");

    /**
     * No-op hook passed to doOnSubscribe; the returned Disposable is not kept.
     */
    private static void ignoreValue(Disposable ignore) {
    }
    /**
     * Shared player instance; this presenter stays registered as its position listener until
     * onDestroy.
     */
    private MediaPlayerWrapper playbackController;
    /**
     * Index the view highlights; the clip listener, history callbacks and position updates all
     * change it.
     */
    private int selectedIndex;
    private TimelineManager clipManager;
    /**
     * Index last aligned with the player; -1 after a history change, which makes syncPendingIndex
     * seek.
     */
    private int pendingIndex;

    public VideoSwapPresenter(ClipListView view) {
        super(view);
        // An added clip becomes the selection, a move refreshes the list, an update re-sends the
        // clips, and a replacement is handled like a removal. The listener is kept in
        // clipChangeListener so that onDestroy can unregister it.
        ClipListener listener = new EmptyTrackListener() {
            @Override
            public void onItemAdded(int i, VideoClipItem item) {
                super.onItemAdded(i, item);
                onClipSelected(i);
            }

            @Override
            public void onItemMoved(VideoClipItem item, int from, int to) {
                super.onItemMoved(item, from, to);
                view.refreshList();
            }

            @Override
            public void onItemUpdated(int i, VideoClipItem item) {
                super.onItemUpdated(i, item);
                List<VideoClip2> clips = clipManager.getClipInfos();
                view.setClips(clips, selectedIndex);
            }

            @Override
            public void onItemReplaced(int i, VideoClipItem item) {
                super.onItemReplaced(i, item);
                onClipRemoved(i);
            }
        };
        clipChangeListener = listener;
        playbackController = MediaPlayerWrapper.getInstance();
        clipManager = TimelineManager.getInstance(context);
        clipManager.addListener(listener);
        playbackController.addListener(this);
    }

    private ClipListener clipChangeListener;

    private void onPrepareFinished(Boolean aBoolean) {
        // Called on the main thread after the background effect pass; it seeks to clip 0 at
        // position 1 and then announces the new total duration.
        playbackController.seekTo(0, 1L, true);
        sessionManager.post(new TimelineChangedEvent(TimelineManager.getInstance(context).getTotalDuration()));
        sendPendingClipEvent();
        view.setLoading(false);
    }

    private void onPrepareFailed(Throwable throwable) {
        view.setLoading(false);
    }

    private void releasePlayer() {
        playbackController.stop();
    }

    private long getSeekPosition(int index, long position) {
        VideoClip2 prev = this.clipManager.getClip(index - 1);
        // Adds the previous clip's overlap effective time only when the position is exactly 0 and
        // a previous clip exists; for example, an overlap of 500000 with position 0 gives 500000,
        // while position 200 stays 200.
        return (prev != null && position == 0L) ? position + prev.getOverlapInfo().getEffectiveTimeUs() : position;
    }

    private void onClipSelected(int index) {
        this.selectedIndex = index;
        this.refreshClips();
        this.view.setSwapEnabled(this.clipManager.getClipCount() > 1);
    }

    private void onClipRemoved(int i) {
        // Keeps the selection within range; with 0 clips left it becomes -1.
        this.selectedIndex = Math.min(i, clipManager.getClipCount() - 1);
        this.refreshClips();
        this.view.setExtra(0, Boolean.TRUE);
        this.view.setSwapEnabled(this.clipManager.getClipCount() > 1);
        this.view.refreshList();
    }

    private void refreshClips() {
        List<VideoClip2> clips = clipManager.getClipInfos();
        // The manager is notified of the selection before the view receives the new list.
        this.clipManager.notifyClipChanged(this.selectedIndex);
        this.view.setClips(clips, selectedIndex);
        this.view.setCurrentClip(selectedIndex);
    }

    private long getClipStartTime(int index) {
        VideoClip2 clip = this.clipManager.getClip(index - 1);
        // Yields 0 when no previous clip is returned, and otherwise that clip's overlap effective
        // time.
        return clip != null ? clip.getOverlapInfo().getEffectiveTimeUs() : 0L;
    }

    private void logState() {
        String message =
                StringDecoder.decode("", "") + this.clipManager.getClipCount()
                        + StringDecoder.decode("", "") + this.selectedIndex
                        + StringDecoder.decode("", "")
                        + this.pendingIndex;
        AppLog.error(logTag, message);
    }

    private void sendPendingClipEvent() {
        // One-shot: posts an audio loop event for the first copied clip, then clears
        // AppState.enabled whether or not a clip existed.
        if (AppState.enabled) {
            CopiedClip copiedClip = ClipManager.getInstance(context).getClip(0);
            if (copiedClip != null) {
                VideoClip videoClip = new VideoClip(copiedClip);
                EventBusHelper.getInstance().postEvent(new AudioLoopEvent(0, new CopiedClip(copiedClip), false));
            }
            AppState.enabled = false;
        }
    }

    // Re-registers the overlap effects of every clip with the player.
    private void updateSpeedEffects() {
        // Cleared first so that repeated calls do not add the same overlap clip twice; clips whose
        // overlap has no clip are skipped.
        this.playbackController.clearOverlaps(4);
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            VideoClip2 clip = clipManager.getClip(i);
            if (clip.getOverlapInfo().hasClip()) {
                this.playbackController.addVideoClip(clip.getOverlapInfo().getClip());
            }
        }
    }

    private void refreshClipDurations(List<Integer> indices) {
        for (int index : indices) {
            VideoClip2 clip = this.clipManager.getClip(index);
            // Indices for which getClip returns null are skipped.
            if (clip != null) {
                this.playbackController.setClipProperty(index, clip.toVideoClipProperty());
            }
        }
    }

    public void pausePlayer() {
        this.playbackController.pause();
    }

    public void clampIndices() {
        // Both indices are clamped to the last clip, then the list is refreshed and the player is
        // reseeked if the two differ.
        if (this.selectedIndex >= this.clipManager.getClipCount()) {
            this.selectedIndex = this.clipManager.getClipCount() - 1;
        }
        if (this.pendingIndex >= this.clipManager.getClipCount()) {
            this.pendingIndex = this.clipManager.getClipCount() - 1;
        }
        refreshClips();
        syncPendingIndex();
    }

    public void selectClipDelayed(int index) {
        // Choosing a new non-negative index seeks there and stops the player 100 ms later through
        // releasePlayer; choosing the current clip or a negative index opens VideoSwapFragment2
        // instead.
        if (this.selectedIndex != index && index >= 0) {
            long startTime = getClipStartTime(index);
            this.selectedIndex = index;
            this.playbackController.pause();
            this.playbackController.seekTo(index, startTime, true);
            mainHandler.postDelayed(this::releasePlayer, 100L);
            clipManager.notifyClipChanged(index);
            view.showClipTime(index, startTime);
            this.view.setSelectedIndex(index);
        } else {
            view.startActivity(VideoSwapFragment2.class);
        }
    }

    public void selectClipImmediately(int index) {
        // Same seek as selectClipDelayed, but with no equality check and no delayed stop.
        long startTime = getClipStartTime(index);
        selectedIndex = index;
        playbackController.pause();
        playbackController.seekTo(index, startTime, true);
        clipManager.notifyClipChanged(index);
        view.showClipTime(index, startTime);
        view.setSelectedIndex(index);
    }

    private void syncPendingIndex() {
        // Seeks only when the indices differ, so setting pendingIndex to -1 forces a seek to the
        // selected clip.
        if (selectedIndex != pendingIndex) {
            long startTime = getClipStartTime(selectedIndex);
            playbackController.seekTo(selectedIndex, startTime, true);
            view.showClipTime(selectedIndex, startTime);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the three registrations made by the constructor and onCreate.
        HistoryManager.getInstance(context).removeListener(this);
        clipManager.removeListener(clipChangeListener);
        playbackController.removeListener(this);
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    private void onSwapCompleted(int index, long position, Boolean completed) {
        view.setLoading(false);
        // Re-seeks after the background pass, which moved the player's last position, and
        // refreshes the displayed time.
        playbackController.seekTo(index, position, true);
        view.showClipTime(index, position);
        view.setTimeText(TimeUtils.format(getAbsolutePosition(index, position)));
    }

    /**
     * Converts a within-clip position to an absolute one; for example, a start offset of 4000 and
     * position 1000 give 5000. An index of -1 returns the position unchanged.
     */
    private long getAbsolutePosition(int index, long position) {
        long startOffset = clipManager.getStartOffset(index);
        if (index != -1) {
            return position + startOffset;
        }
        return position;
    }

    /**
     * Converts an absolute position to a within-clip offset, kept below the clip's timeline
     * duration and never negative; for example, start 4000, duration 3000 and position 7000 give
     * an offset of 3000, which becomes min(2999, 2999) = 2999.
     */
    private long getSeekOffset(int index, long position) {
        if (index == -1) {
            return position;
        }
        long offset = position - clipManager.getStartOffset(index);
        VideoClip2 clip = clipManager.getClip(index);
        if (clip != null && offset >= clip.getTimelineDuration()) {
            offset = Math.min(offset - 1, clip.getTimelineDuration() - 1);
        }
        return Math.max(0, offset);
    }

    private void onSwapFailed(Throwable throwable) {
        view.setLoading(false);
    }

    /**
     * For each clip's transition params, an in effect takes startTime = time and has its out type
     * and duration cleared, an out effect takes duration = time and has its in type and startTime
     * cleared, and params with neither are fully zeroed.
     */
    private void resetClipMarks(long time) {
        int size = TimelineManager.getInstance(context).getClipCount();
        for (int i = 0; i < size; i++) {
            com.jalralin.graphics.entity.AnimationParams markDetail = TimelineManager.getInstance(context).getClip(i).getTransitionInfo();
            if (markDetail != null) {
                if (markDetail.hasAnyEffect()) {
                    markDetail.startTime = time;
                    markDetail.outAnimationType = 0;
                    markDetail.duration = 0;
                }
                if (markDetail.hasAnyOutEffect()) {
                    markDetail.duration = time;
                    markDetail.inAnimationType = 0;
                    markDetail.startTime = 0;
                }
                if (!markDetail.hasAnyEffect() && !markDetail.hasAnyOutEffect()) {
                    markDetail.startTime = 0;
                    markDetail.duration = 0;
                    markDetail.inAnimationType = 0;
                    markDetail.outAnimationType = 0;
                }
            }
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        this.selectedIndex = readPendingIndex(args, savedInstanceState);
        this.pendingIndex = readSelectedIndex(args, savedInstanceState);
        GlLog.logMessage(StringDecoder.decode("", "") + this.pendingIndex + StringDecoder.decode("", "") + this.selectedIndex);
        HistoryManager.getInstance(this.context).addListener(this);
        logState();
        refreshClips();
        syncPendingIndex();
        view.setSwapEnabled(this.clipManager.getClipCount() > 1);
        // AppState.paused triggers a one-time effect pass, a seek to the start and a duration
        // event. With more than 30 clips this runs on an io thread behind a loading state, and
        // onPrepareFinished finishes the work. The flag is cleared on both branches, and
        // sendPendingClipEvent runs on every path.
        if (AppState.paused) {
            if (TimelineManager.getInstance(this.context).getClipCount() > 30) {
                view.setLoading(true);
                Observable.fromCallable(this::clearPendingFlag)
                        .subscribeOn(Schedulers.io())
                        .observeOn(MainThreadSchedulers.get())
                        .doOnSubscribe(VideoSwapPresenter::ignoreEvent)
                        .subscribe(this::onPrepareFinished, this::onPrepareFailed);
            } else {
                EffectDataManager.getInstance(this.context).applyClipEffects(false);
                playbackController.seekTo(0, 1L, true);
                sessionManager.post(new TimelineChangedEvent(TimelineManager.getInstance(context).getTotalDuration()));
                sendPendingClipEvent();
            }
            AppState.paused = false;
        } else {
            sendPendingClipEvent();
        }
    }

    // The saved state takes precedence over the arguments.
    private int readSelectedIndex(Bundle args, Bundle savedInstanceState) {
        // Returns 0 when both bundles are null or the key is absent.
        int i = 0;
        if (savedInstanceState != null) {
            return savedInstanceState.getInt(StringDecoder.decode("", ""), 0);
        }
        if (args != null) {
            return args.getInt(StringDecoder.decode("", ""), 0);
        }
        return i;
    }

    private int readPendingIndex(Bundle args, Bundle savedInstanceState) {
        int i = 0;
        if (savedInstanceState != null) {
            return savedInstanceState.getInt(StringDecoder.decode("", ""), 0);
        }
        if (args != null) {
            return args.getInt(StringDecoder.decode("", ""), 0);
        }
        return i;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same keys that onSaveInstanceState writes.
        this.selectedIndex = savedInstanceState.getInt(StringDecoder.decode("", ""), 0);
        this.pendingIndex = savedInstanceState.getInt(StringDecoder.decode("", ""), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(StringDecoder.decode("", ""), this.selectedIndex);
        outState.putInt(StringDecoder.decode("", ""), this.pendingIndex);
    }

    private Boolean clearPendingFlag() {
        // Runs on an io thread; the returned value only signals completion to the subscriber.
        EffectDataManager.getInstance(this.context).applyClipEffects(false);
        return Boolean.TRUE;
    }

    private Boolean applyClipDuration(int index) {
        EffectDataManager.getInstance(this.context).applyClipEffects(false);
        // Also moves the player's last position to the swapped clip's new start offset.
        this.playbackController.setLastPosition(this.clipManager.getStartOffset(index));
        return Boolean.TRUE;
    }

    @Override
    public void onStateRemoved(HistoryState state) {
        // A history change can alter the clip list, so both indices are clamped and the player is
        // reseeked.
        pendingIndex = -1;
        clampIndices();

    }

    @Override
    public void onStateAdded(HistoryState state) {
        pendingIndex = -1;
        clampIndices();
    }

    public void seekToClip(int fromIndex, int toIndex) {
        // Out-of-range indices are logged and the call does nothing.
        if (fromIndex < 0 || toIndex < 0 || fromIndex > this.clipManager.getClipCount() - 1 || toIndex > this.clipManager.getClipCount() - 1) {
            AppLog.error(logTag, StringDecoder.decode("", "") + fromIndex + StringDecoder.decode("", "") + toIndex);
            return;
        }
        // Clip 0's transition start time, or its duration when the start is 0, is read before the
        // swap and later applied to every clip by resetClipMarks.
        long clipDuration = clipManager.getClip(0).getTransitionInfo().startTime;
        if (clipDuration == 0) {
            clipDuration = clipManager.getClip(0).getTransitionInfo().duration;
        }
        selectedIndex = toIndex;
        // The within-clip offset is taken from the source clip before swapClips changes the start
        // offsets.
        long currentPosition = getSeekOffset(fromIndex, playbackController.getCurrentPosition());
        clipManager.swapClips(fromIndex, toIndex);
        clipManager.notifyClipChanged(toIndex);
        playbackController.setLastPosition(clipManager.getStartOffset(toIndex));
        this.playbackController.setRange(fromIndex, toIndex);
        this.updateSpeedEffects();
        // Both swapped positions and the neighbours on each side get fresh properties; indices
        // that yield no clip are skipped in refreshClipDurations.
        int[] affected = new int[]{fromIndex, toIndex, fromIndex - 1, fromIndex + 1, toIndex - 1, toIndex + 1};
        refreshClipDurations(Arrays.asList(affected[0], affected[1], affected[2], affected[3], affected[4], affected[5]));
        long seekPosition = getSeekPosition(toIndex, currentPosition);
        resetClipMarks(clipDuration);
        playbackController.seekTo(toIndex, seekPosition, true);
        view.showClipTime(toIndex, seekPosition);
        view.setTimeText(TimeUtils.format(getAbsolutePosition(toIndex, seekPosition)));
        HistoryManager.getInstance(context).recordAction(AnalyticsEvent.SWAP_CLIP);
        // With a nonzero effect mode, effects are reapplied off the main thread, then
        // onSwapCompleted seeks again and updates the time.
        if (EffectDataManager.getInstance(context).getEffectMode() != 0) {
            view.setLoading(true);
            Observable.fromCallable(() -> applyClipDuration(toIndex))
                    .subscribeOn(Schedulers.io())
                    .observeOn(MainThreadSchedulers.get())
                    .doOnSubscribe(VideoSwapPresenter::ignoreValue)
                    .subscribe(val -> onSwapCompleted(toIndex, seekPosition, val),
                            VideoSwapPresenter.this::onSwapFailed);
        }
    }

    private static void ignoreEvent(Disposable ignore) {
    }

    @Override
    public void onPositionChanged(long position) {
        // Both indices follow the player, so syncPendingIndex will not seek again until they
        // diverge.
        ClipPosition info = createClipInfo(position);
        selectedIndex = (info.index);
        pendingIndex = selectedIndex;
        view.seekTo(position, info.index, info.startTime);
    }

    ClipPosition createClipInfo(long position) {
        // startTime holds the within-clip offset and endTime the absolute position; index is -1
        // when the manager cannot find the clip.
        ClipPosition info = new ClipPosition();
        info.clip = clipManager.getClipAt(position);
        info.index = clipManager.indexOf(info.clip);
        info.startTime = getSeekOffset(info.index, position);
        info.endTime = position;
        return info;

    }

}

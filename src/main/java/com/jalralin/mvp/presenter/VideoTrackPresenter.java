/*
 * Drives the audio-track editing screen: it turns player position, the selected track clip and
 * clip overlap counts into enabled states for the split, add, duplicate and delete controls, and
 * carries out track edits (split, copy, duplicate, delete, apply panel edits) on ClipManager, the
 * player and HistoryManager together. The constructor registers mPlaybackListener on the player,
 * onCreate registers mClipListener on ClipManager, and onDestroy removes both. Clip-list changes
 * come back through mClipListener, which re-runs refreshPosition, refreshState and refreshView.
 * seekToClip sets the seeking flag, and the animation end or a playing-state report clears it.
 * disableRefresh and onEditDone bracket a drag through refreshEnabled and savedTrackCount.
 */
package com.jalralin.mvp.presenter;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import app.export.AppPrefs;
import app.mvp.view.ToolsView;
import app.playback.StateListener;
import app.util.AppLog;
import app.util.BundleBuilder;
import app.util2.AppToast;

import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.instashot.common.AudioTrackProvider;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.fragment.video.AudioEditFragment;
import com.jalralin.instashot.fragment.video.AudioVoiceChangeFragment;
import com.jalralin.instashot.fragment.video.VideoTrackFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.utils.MoreOptionHelper;

import seek.SeekState;

import events.GraphicItemManager;

import android.animation.AnimatorListenerAdapter;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoTrackPresenter extends BaseClipPresenter<ToolsView> {
    /**
     * Used as the log tag for every AppLog call here and returned by getLogTag.
     */
    private final static String TAG = StringDecoder.decode("", "");
    /**
     * One second is 1,000,000 µs, and times 0.01f that gives 10,000 µs (10 ms). It is the step
     * that clampSeekStart and clampSeekEnd use to keep a seek target just inside a clip's edges.
     */
    private final static long SEEK_STEP_MICROS = (long) (TimeUnit.SECONDS.toMicros(1) * 0.01f);
    /**
     * Produces the split, copy and duplicate candidates used both by the button checks in
     * refreshState and by the real edits.
     */
    private final MoreOptionHelper mMoreOptionHelper;
    /**
     * Player position captured in beginScrub; onTrimDrag passes it to updateTrimState as the
     * position tested against the dragged clip bounds.
     */
    private long pausedPosition;
    /**
     * Cleared when the audio edit or voice change panel opens, and restored only through
     * setAutoPlay. While it is false, toggleClipPlayback refuses to remove a clip.
     */
    private boolean autoPlayEnabled = true;
    /**
     * False between disableRefresh and onEditDone. While false, adding or removing a clip skips
     * the selection hint and the toolbar reset, but still refreshes.
     */
    private boolean refreshEnabled = true;
    /**
     * Clip count captured in disableRefresh. onEditDone compares it with the current count to
     * decide whether a first clip appeared during the drag.
     */
    private int savedTrackCount = 0;
    /** The audio track's clips; hides the base's clip manager in this presenter. */
    private final ClipManager clipManager;
    /**
     * Each callback calls super first. Add and remove refresh position, buttons and the track
     * drawing, a size change only redraws, and a selection change only recomputes the buttons.
     */
    private final NoopListener mClipListener = new NoopListener() {
        @Override
        public void onItemAdded(TimelineItem item) {
            super.onItemAdded(item);
            // With refresh enabled, adding the clip that brings the count to exactly one shows the
            // selection hint.
            if (refreshEnabled) {
                onPlaybackPaused();
            }
            refreshPosition();
            refreshState();
            refreshView();
        }

        @Override
        public void onItemRemoved(TimelineItem item) {
            super.onItemRemoved(item);
            // With refresh enabled, removing the last clip resets the toolbar.
            if (refreshEnabled) {
                onPlaybackResumed();
            }
            refreshPosition();
            refreshState();
            refreshView();
        }

        @Override
        public void onItemChanged(TimelineItem item) {
            super.onItemChanged(item);
            refreshPosition();
            refreshState();
            refreshView();
        }

        @Override
        public void onItemSizeChanged(TimelineItem item, int left, int right, int top, int bottom) {
            super.onItemSizeChanged(item, left, right, top, bottom);
            refreshView();
        }

        @Override
        public void onItemSelected(TimelineItem item) {
            super.onItemSelected(item);
            refreshState();
        }
    };

    @Override
    public boolean supportsSeek() {
        return false;
    }

    /**
     * The clip listener is not registered here but in onCreate, so clip changes made before
     * onCreate trigger no refresh.
     */
    public VideoTrackPresenter(@NonNull ToolsView view) {
        super(view);
        AudioTrackProvider revision = new AudioTrackProvider(this.context);
        this.mMoreOptionHelper = new MoreOptionHelper(this.context);
        this.clipManager = ClipManager.getInstance(this.context);
        this.clipManager.setTouchListener(revision);
        // mPlaybackListener is declared lower in the class, but field initializers run before the
        // constructor body, so it is already set here.
        this.player.addStateListener(mPlaybackListener);
    }


    // === Internal operations ===
    private void selectClip(CopiedClip clip) {
        clipManager.selectClip(clip);
    }

    // === Selection & refresh ===
    private void updateClipSelection(CopiedClip clip) {
        // With nothing selected, the view keeps whatever index it had selected before.
        if (clip == null) return;
        view.setSelectedIndex(clipManager.indexOfClip(clip));
    }


    /** Redraws the audio track after its clips changed. */
    private void refreshView() {
        view.invalidateTrack();
    }

    /**
     * Builds four button states from the selection and the player position. Delete needs the
     * position more than 0.1 s inside the selected clip. The first flag comes from canAddAt,
     * meaning fewer than 4 clips at the position. Duplicate needs a non-null candidate that
     * hasTooManyOverlaps does not reject.
     */
    private void refreshState() {
        CopiedClip selected = clipManager.getCurrentClip();
        long posUs = player.getCurrentPosition();

        AppLog.error(TAG, StringDecoder.decode("", "") + posUs + StringDecoder.decode("", "") + selected);

        boolean showDelete = selected != null && isInsideClip(selected, posUs);
        boolean canSplit = canAddAt(posUs);
        // Runs even with no selection; a null candidate leaves duplicate disabled.
        CopiedClip dupPreview = mMoreOptionHelper.duplicate(selected);
        boolean canDuplicate = dupPreview != null && !hasTooManyOverlaps(dupPreview);

        updateClipSelection(selected);

        // Argument order: can add at position, has selection, can duplicate, can delete.
        view.updateButtons(canSplit, selected != null, canDuplicate, showDelete);
    }

    private void updateToolbarState(long posUs) {
        boolean canSplit = canAddAt(posUs);
        view.updateAddState(canSplit, hasSelectedClip());
    }

    /**
     * Returns true if appending one more clip to the current group is allowed.
     */
    private boolean canAddAt(long posUs) {
        // For example, with 4 track clips covering posUs the result is false, and with 3 clips it
        // is true.
        return clipManager.getClipsAtTime(posUs).size() < 4;  // allow if fewer than 4
    }

    // === Split / Trim / Insert ===


    /**
     * Splits a copy of the clip at the split point.
     * Returns true only if resulting clip duration meets minimum length.
     */
    private boolean canSplitAt(CopiedClip clip, long splitPosUs) {
        // The split runs on a throwaway copy, so the selected clip is not changed. The part
        // returned must last at least 100,000 µs (0.1 s).
        CopiedClip copy = new CopiedClip(clip);
        VideoClip split = mMoreOptionHelper.split(copy, splitPosUs);
        return split != null && split.getDuration() >= 100000L;
    }
    // === Overlay checks ===

    /** Reads the flag from the arguments bundle, defaulting to true. */
    private boolean isBundleFlagSet(Bundle bundle) {
        // A null bundle gives false. A bundle without the key gives true.
        return bundle != null && bundle.getBoolean(StringDecoder.decode("", ""), true);
    }


    /** Returns true while the player is seeking or the position is within 0.1 s of the project end. */
    private boolean isAtEnd() {
        // With a 5,000,000 µs project, a position of 4,950,000 µs is past the 4,900,000 threshold
        // and counts as at the end.
        return player.isSeeking() || getClipPosition() > mClipManager.getTotalDuration() - 100000L;
    }
    // === Trim state helpers ===
    /** Returns true if the selected clip is playable. */
    public boolean isCurrentVideoPlayable() {
        // The CopiedClip from getCurrentClip is assigned to a VideoClip, so this reads the
        // VideoClip view of the selection.
        VideoClip video = clipManager.getCurrentClip();
        return video != null && video.isLayerFile();
    }
    @Override
    public void onPositionChanged(long currentPosition) {
        super.onPositionChanged(currentPosition);
        // Skipped while either this presenter or the player is seeking, so split and add states
        // follow only positions reached outside a seek.
        if (!isSeeking && !player.isSeeking()) {
            updateSplitState(currentPosition);
            updateToolbarState(currentPosition);
        }
    }


    private void onPlaybackPaused() {
        if (clipManager.getClipCount() == 1) {
            // Shows the hint only when exactly one clip is on the track.
            view.showSelectionHint();
        }
    }

    private void restoreFromBundle(Bundle savedState) {
        // A null savedState fails the flag test, so on a fresh start an empty track only disables
        // editing. A bundle without the key shows the hint instead.
        if (isBundleFlagSet(savedState)) {
            view.showSelectionHint();
        }else if (clipManager.getClipCount()<=0) {
            view.setEditEnabled(false);
        }
    }

    private void onPlaybackResumed() {
        if (clipManager.getClipCount() <= 0) {
            view.resetToolbar();
        }
    }

    private long getClipPosition() {
        // The view's seek state, while present, wins over the player: item start time plus offset.
        // For example, item start 2,000,000 and offset 300,000 give 2,300,000.
        SeekState seekState = view.getSeekState();
        if (seekState != null) {
            return mClipManager.getStartTime(seekState.index) + seekState.offset;
        }
        return player.getCurrentPosition();
    }

    // === Playback controls ===
    /** Toggles play/pause, or stops playback when the position has reached the end. */
    private void togglePlayback() {
        view.dismissPopup();
        int state = player.getState();

        long posMicros = player.getCurrentPosition();
        // The end-of-duration check comes first, so a player at or past the end is stopped rather
        // than resumed from there.
        if (posMicros >= getDuration()) {
            stopPlayback();
        } else if (state == 3) {  // 3: playing
            player.pause();
        } else {
            player.start();
        }
    }

    // === Time / position helpers ===
    private long getPositionInItem(int index, long offset) {
        // Same sum as getClipPosition: the item's start on the base timeline plus the offset into
        // it.
        return mClipManager.getStartTime(index) + offset;
    }

    private int getClipThemeStyle(@NonNull CopiedClip clip) {
        // Compares the clip's second color against two fixed colors in order; any other color
        // falls through to the default style.
        if (clip.getColor2() == Color.parseColor(StringDecoder.decode("", ""))) {
            return R.style.AudioClipStyle_Primary;
        } else if (clip.getColor2() == Color.parseColor(StringDecoder.decode("", ""))) {
            return R.style.AudioClipStyle_Secondary;
        } else {
            return R.style.AudioClipStyle_Default;
        }
    }

    // === UI helpers ===
    private void refreshToolbarForItems(List<ClipItem> items) {
        // Only the list size decides whether adding is allowed.
        boolean canAdd = canAddItems(items);
        boolean hasSelection = hasSelectedClip();
        view.updateAddState(canAdd, hasSelection);
    }

    /**
     * Returns true if the candidate clip starts past the track's end (canInsert is true then:
     * MediaClipTimeProvider's isItemAfterTime) or would exceed the overlap limit.
     */
    private boolean hasTooManyOverlaps(CopiedClip candidate) {
        // A null candidate is not rejected here, so callers still handle null themselves.
        if (candidate == null) {
            return false;
        }
        // 1 ms is 1,000 µs, and a tenth of it is 100 µs. The overlap count is taken 100 µs after
        // the candidate's start, just inside it.
        long timeUs = candidate.getTimelineStart() + TimeUnit.MILLISECONDS.toMicros(1) / 10;
        List<CopiedClip> overlaps = clipManager.getClipsAtTime(timeUs);
        // Rejected when canInsert reports true for the candidate, or when 4 or more clips already
        // cover the probe time.
        return clipManager.canInsert(candidate) || overlaps.size() >= 4;
    }

    /**
     * Returns true if adding clip list won’t exceed max overlaps.
     */
    private boolean canAddItems(List<ClipItem> items) {
        return items.size() < 4;
    }

    /**
     * True if neighbor is directly adjacent to clip (no gap).
     */
    private boolean isAdjacent(ClipItem first, ClipItem second) {
        // first is dereferenced, so it must be non-null. For example, first 2,000,000–3,000,000
        // and second ending at 2,000,000 count as adjacent.
        return second != null &&
                (first.getTimelineStart() == second.getTimelineEnd() || first.getTimelineEnd() == second.getTimelineStart());
    }

    private long computeNudgePosition(long current, boolean forward) {
        // The same 10,000 µs step as SEEK_STEP_MICROS.
        long delta = (long) (TimeUnit.SECONDS.toMicros(1) * 0.01f);
        long proposed = forward ? current + delta : current - delta;
        // Clamped to [0, project duration]. For example, current 5,000 moving backward gives
        // -5,000, which is clamped to 0.
        return Math.max(0, Math.min(proposed, mClipManager.getTotalDuration()));
    }

    @NonNull
    private ClipPosition findSeekTarget(CopiedClip selected) {
        // A clip starting after the project end maps to the project end. Otherwise the edit
        // position is pulled inside the clip. For example, clip 1,000,000–3,000,000 and edit
        // position 500,000: clampSeekStart gives 1,010,000, which clampSeekEnd leaves as is.
        long endPos = selected.getTimelineStart() > mClipManager.getTotalDuration()
                ? mClipManager.getTotalDuration()
                : clampSeekEnd(selected, clampSeekStart(selected, getEditPosition()));
        return locate(Math.min(endPos,mClipManager.getTotalDuration()));
    }

    /**
     * Returns true if posUs is strictly inside clip bounds (with margin).
     */
    private boolean isInsideClip(CopiedClip clip, long posUs) {
        // Margins of 0.1 s on both sides mean a clip 0.2 s long or shorter never counts as inside.
        // For a clip 1,000,000–2,000,000, 1,100,000 is outside and 1,100,001 is inside.
        return clip != null &&
                posUs > clip.getTimelineStart() + 100000L &&
                posUs < clip.getTimelineEnd() - 100000L;
    }

    /**
     * Returns true if posUs is strictly within the trim handle range.
     */
    private boolean isInsideTrimRange(long start, long end, long posUs) {
        // The margin is one frame interval from TrackSizes, not the fixed 0.1 s used by
        // isInsideClip.
        long margin = TrackSizes.getFrameIntervalMicros();
        return posUs > start + margin && posUs < end - margin;
    }

    /**
     * Enables splitting when the position lies inside the selected clip.
     */
    private void updateSplitState(long posUs) {
        CopiedClip selected = clipManager.getCurrentClip();
        boolean canSplit = isInsideClip(selected, posUs);
        view.setSplitEnabled(canSplit);
    }

    private long clampSeekEnd(CopiedClip sel, long target) {
        long start = sel.getTimelineStart();
        long end   = sel.getTimelineEnd();
        // A target in [end, end+step] is pulled back to end-step. The end window is tested before
        // the start window.
        if (target <= end + SEEK_STEP_MICROS && target >= end) {
            return Math.max(0, end - SEEK_STEP_MICROS);
        }
        // A target in [start-step, start] is pushed to start+step. A target outside both windows
        // is only floored at 0.
        if (target >= start - SEEK_STEP_MICROS && target <= start) {
            return Math.max(0, start + SEEK_STEP_MICROS);
        }
        return Math.max(0, target);
    }

    private long clampSeekStart(CopiedClip sel, long target) {
        long start = sel.getTimelineStart();
        long end   = sel.getTimelineEnd();
        // A target at or before the start becomes start+step. A target at or after the end becomes
        // end-step, and that test is applied last, so it takes precedence. For example, clip
        // 1,000,000–3,000,000 and target 4,000,000 give 2,990,000.
        long clamped = target <= start ? start + SEEK_STEP_MICROS : target;
        return target >= end ? end - SEEK_STEP_MICROS : clamped;
    }

    /**
     * Seeks playback to the given clip, updates UI, and animates once complete.
     */
    private void seekToClip(CopiedClip clip, @NonNull Consumer<ClipPosition> onSeekComplete) {
        ClipPosition clipPos = findSeekTarget(clip);
        // The flag is set before the player seek. It is cleared only by the animation end below or
        // by onStateChanged seeing the playing state.
        setSeeking(true);
        AppLog.error(TAG, StringDecoder.decode("", "")+clipPos);
        player.seekTo(clipPos.index, clipPos.startTime, true);
        view.startAnimation(clipPos.index, clipPos.startTime, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setSeeking(false);
                onSeekComplete.accept(clipPos);
            }
        });
    }

    /**
     * Adds the clip to the track and selects it, seeking to it first
     * when the edit position lies outside the clip.
     */
    private void insertClip(CopiedClip clip) {
        // The new clip goes into both ClipManager and the player before any selection is made.
        clipManager.addClip(clip);
        clipManager.clearSelection();
        player.addAudioClip(clip);

        pauseAtCurrent();

        long posUs = getEditPosition();
        if (posUs >= clip.getTimelineStart() && posUs <= clip.getTimelineEnd()) {
            // The edit position is inside the clip, with both ends inclusive. Selection is posted
            // to the main handler, so it runs after this method and after refreshPosition below.
            mainHandler.post(() -> selectClip(clip));
        } else {
            // Outside the clip, the selection and the view position wait until the seek animation
            // finishes.
            seekToClip(clip, new Consumer<ClipPosition>() {
                @Override
                public void accept(ClipPosition target) {
                    clipManager.selectClip(clip);
                    view.updatePosition(target.startTime);
                }
            });
        }
        refreshPosition();
    }

    /**
     * Returns base playback position depending on playing / seek state.
     */
    private long getEditPosition() {
        long basePos = player.getCurrentPosition();
        // Only while the player is seeking does the view's seek state (item index plus offset)
        // replace the player position.
        if (player.isSeeking()) {
            SeekState seek = view.getSeekState();
            if (seek != null) {
                basePos = toTimelineTime(seek.index, seek.offset);
            }
        }

        return basePos;
    }

    /**
     * Updates split availability while a trim handle is dragged.
     */
    private void updateTrimState(long target, long endUs, boolean forward) {
        ClipItem sel = clipManager.getCurrentClip();
        if (sel == null) return;

        long start = sel.getTimelineStart();
        long end   = sel.getTimelineEnd();
        // A forward drag moves the start to target, otherwise the end moves. The check then tests
        // endUs, which onTrimDrag fills with pausedPosition, against the new range.
        if (forward) {
            start = target;
        } else {
            end = target;
        }
        boolean canTrim = isInsideTrimRange(start, end, endUs);
        view.setSplitEnabled(canTrim);
    }

    private boolean isVideoTrackHidden() {
        // Hidden when the track fragment is not showing, or when the audio edit panel is showing.
        return !view.isFragmentShowing(VideoTrackFragment.class) || view.isFragmentShowing(AudioEditFragment.class);
    }

    private void logTrackState() {
        // Logs the same two conditions that isVideoTrackHidden tests, one message for each.
        if (!view.isFragmentShowing(VideoTrackFragment.class)) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
        }

        if (view.isFragmentShowing(AudioEditFragment.class)) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
        }
    }

    public void applyClipSpeed(@NonNull ClipItem clip, int row, int column) {
        // Clips that are not VideoClip instances are ignored.
        if (!(clip instanceof VideoClip)) {
            return;
        }

        VideoClip video = (VideoClip) clip;
        // When the clip's row or column differs from the arguments, its player layer is removed
        // and re-added before the track update.
        if (video.getRow() != row || video.getColumn() != column) {
            player.removeClip(video.getLayerIndex());
            player.addAudioClip(video);
        }

        player.addAudioTrack(video);
        // Recorded as a move in the edit history for every VideoClip that reaches this point.
        HistoryManager.getInstance(context).recordAction(AnalyticsEvent.CLIP_MOVE);
        refreshPosition();
    }
    /**
     * Seeks to the selected clip and applies the clip action, unless its volume is too low.
     */
    public void splitAtCurrent() {
        CopiedClip clip = clipManager.getCurrentClip();
        if (clip == null)
            return;

        // Playback pauses before the volume check, so a refused call still pauses.
        pausePlayback2();

        // At a volume of 0.01 or lower, the seek and showClipMessage are not run.
        if (clip.getVolume() <= 0.01f) {
            AppToast.showTextAlt(context, context.getString(R.string.clip_volume_too_low));
            return;
        }
        // After the seek, onSeekedToClip moves the view to the target's end time and runs
        // showClipMessage.
        seekToClip(clip, this::onSeekedToClip);
    }

    private void onSeekedToClip(ClipPosition position) {
        view.updatePosition(position.endTime);
        showClipMessage();
    }

    /**
     * Toggles playback and clears the selection.
     */
    public void pauseAndSave() {
        togglePlayback();
        // Clears the selection after the toggle, whatever playback state the toggle left.
        clipManager.clearSelection();
    }


    public void openAudioEdit(@NonNull Point p) {
        // An index of -1 or any other out-of-range index is rejected by the bounds check in
        // openAudioEditAt.
        openAudioEditAt(p, clipManager.getCurrentIndex());
    }
    /**
     * Opens the AudioEditFragment for the clip at the given index.
     */
    public void openAudioEditAt(@NonNull Point p, int clipIndex) {
        if (clipIndex < 0 || clipIndex >= clipManager.getClipCount())
            return;

        // Blocks toggleClipPlayback until setAutoPlay(true) is called.
        autoPlayEnabled = false;
        // The seek starts before the index is set, but its callback runs only after the animation,
        // once the index below is already in place.
        seekToClip(clipManager.getClip(clipIndex), new Consumer<ClipPosition>() {
            @Override
            public void accept(ClipPosition item) {
                view.updatePosition(item.endTime);
            }
        });
        clipManager.setCurrentIndex(clipIndex);

        AppPrefs.setClassPoint(context, AudioEditFragment.class, p);


        // The panel arguments carry the tap point, the clip index and the style chosen from the
        // clip's color.
        Bundle args = BundleBuilder.create()
            .putInt(StringDecoder.decode("", ""), p.x)
            .putInt(StringDecoder.decode("", ""), p.y)
            .putInt(StringDecoder.decode("", ""), clipIndex)
            .putInt(StringDecoder.decode("", ""), getClipThemeStyle(clipManager.getClip(clipIndex)))
            .getBundle();

        pausePlayback2();
        view.showAudioEditFragment(args);
    }


    // === Player callbacks ===
    private final StateListener mPlaybackListener = new StateListener() {
        @Override
        public void onPlayerState(int state) {
            // Forwards to the view whether the new state equals the playing state the class
            // compares against elsewhere.
            view.setPlaying(state == 3);
        }
    };

    /**
     * Refreshes the toolbar state for the current clip position.
     */
    public void refreshPosition() {
        // Prefers the view's seek state over the player position, through getClipPosition.
        long timeUs = getClipPosition();
        updateToolbarState(timeUs);
    }

    // === Lifecycle ===
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the selection, then unregisters the clip listener added in onCreate and the
        // player listener added in the constructor.
        clipManager.clearSelection();
        // Remove our observers
        clipManager.removeListener(mClipListener);
        player.removeStateListener(mPlaybackListener);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    public void seekToCurrent() {
        long currentPosition = player.getCurrentPosition();
        updateSplitState(currentPosition);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedState, Bundle ignoredParam1) {
        super.onCreate(intent, savedState, ignoredParam1);

        // Sync initial state to UI
        refreshPosition();
        // Button states are set before restoreFromBundle may disable editing or show the hint.
        refreshState();

        restoreFromBundle(savedState);
        // Only when the third bundle is null is the stored position reset to 0.
        if (ignoredParam1 == null) {
            AppPrefs.setPosition(context, 0);
        }
        // Register clip change listener
        clipManager.addListener(mClipListener);
    }

    public void seekToItemOffset(int itemIndex, long offsetUs) {
        // Absolute timeline position
        long positionUs = getPositionInItem(itemIndex, offsetUs);

        // Update the split state for that position
        updateSplitState(positionUs);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Retrieve the saved selected clip index (defaulting to -1 if not found)
        int clipIndex = savedInstanceState.getInt(StringDecoder.decode("", ""), -1);

        // Re-establish the selected clip
        clipManager.setCurrentIndex(clipIndex);

    }

    // === UI callbacks ===

    @Override
    public boolean canSwitch() {
        // Always allows the switch. Before that, it shows the edit button and removes the track
        // fragment.
        view.showEditButton();
        view.removeFragment(VideoTrackFragment.class);

        return true;
    }


    /**
     * Pauses playback and opens the edit fragment at the current position.
     */
    public void openVideoEdit() {
        if (player != null) {
            player.pause();
        }

        // The options bundle carries the current position and the saved sort order.
        int order = AppPrefs.getSortOrder(context);
        long timeUs = player.getCurrentPosition();

        Bundle args = BundleBuilder.create()
    .putLong(StringDecoder.decode("", ""), timeUs)
    .putInt(StringDecoder.decode("", ""), order)
    .getBundle();

        clipManager.clearSelection();

        view.showOptions(args);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Current selected clip index
        int currentClipIndex = clipManager.getCurrentIndex();

        // Save instance
        outState.putInt(StringDecoder.decode("", ""), currentClipIndex);

    }

    /**
     * Enables auto-playback mode.
     */
    public void setAutoPlay(boolean autoPlay) {
        autoPlayEnabled = autoPlay;
    }

    /**
     * Stops playback and resets play/pause icon.
     */
    public void stopPlayback() {
        view.dismissPopup();
        player.stop();
        clipManager.clearSelection();

        // After stop, the view is told it is playing only if the player still reports the playing
        // state.
        if (player.getState() == 3) {
            view.setPlaying(true);
        }
    }
    /**
     * Returns true if a clip is currently selected.
     */
    public boolean hasSelectedClip() {
        // Same test as isClipSelected.
        return clipManager.getCurrentClip() != null;
    }

    /**
     * Returns true if the selected clip's effect info is open.
     */
    public boolean isSelectedVideoOpen() {
        CopiedClip selectedVideo = clipManager.getCurrentClip();
        return selectedVideo != null && clipManager.isClipOpen(selectedVideo);
    }

    public boolean isClipSelected() {
        return clipManager.getCurrentClip() != null;
    }
    /**
     * Splits the currently selected clip and inserts the right half.
     */
    public void splitSelectedClip() {
        CopiedClip clip = clipManager.getCurrentClip();
        int clipIndex = clipManager.getCurrentIndex();

        if (clip == null) {
            return;
        }

        // Splits at the player position, not at the view's seek position.
        final long splitTime = player.getCurrentPosition();

        // The check on a throwaway copy requires the returned part to last at least 0.1 s before
        // any real edit is made.
        if (canSplitAt(clip, splitTime)) {
            CopiedClip left = new CopiedClip(clip);
            CopiedClip right = mMoreOptionHelper.split(left, splitTime);
            if (right != null) {
                // The left copy is posted to sessionManager with the original index before the
                // right part is inserted and selected.
                sessionManager.post(new GraphicItemManager(clipIndex, left, false));
                insertClip(right);
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.CLIP_SPLIT);
            }
        }
    }

    /**
     * Ends seeking, clears the selection and refreshes the state.
     */
    public void onTrackScrolled(int offsetUs) {
        setSeeking(false);

        // Clears the selection, so refreshState then reports no selection and disables delete.
        clipManager.clearSelection();
        refreshState();
    }

    /**
     * Opens AudioVoiceChangeFragment for the selected clip.
     */
    public void openVoiceChangeAt(@NonNull Point offset) {
        int clipIndex = clipManager.getCurrentIndex();
        if (clipIndex < 0 || clipIndex >= clipManager.getClipCount())
            return;

        // Unlike openAudioEditAt, the auto-play flag is cleared before the volume check, so a
        // refusal for low volume still leaves it cleared.
        autoPlayEnabled = false;
        CopiedClip clip = clipManager.getClip(clipIndex);
        if ( clip.getVolume() <= 0.01f) {
            AppToast.showTextAlt(context, context.getString(R.string.clip_volume_too_low));
            return;
        }

        seekToClip(clip, new Consumer<ClipPosition>() {
            @Override
            public void accept(ClipPosition item) {
                view.updatePosition(item.endTime);
            }
        });

        clipManager.setCurrentIndex(clipIndex);

        AppPrefs.setClassPoint(context, AudioVoiceChangeFragment.class, offset);


        // The same argument layout as openAudioEditAt, built for the voice change panel.
        Bundle args = BundleBuilder.create()
                .putInt(StringDecoder.decode("", ""), offset.x)
                .putInt(StringDecoder.decode("", ""), offset.y)
                .putInt(StringDecoder.decode("", ""), clipIndex)
                .putInt(StringDecoder.decode("", ""), getClipThemeStyle(clipManager.getClip(clipIndex)))
                .getBundle();

        pausePlayback2();
        view.showVoiceChangeFragment(args);
    }

    /**
     * Disables refresh.
     */
    public void disableRefresh() {
        refreshEnabled = false;
        // The count saved here is what onEditDone compares against.
        savedTrackCount = clipManager.getClipCount();
    }

    /**
     * Copies the currently selected clip and inserts the copy.
     */
    public void duplicateClip() {
        CopiedClip source = clipManager.getCurrentClip();
        if (source == null)
            return;

        // Uses copy rather than duplicate, and runs no overlap check, unlike duplicateSelected.
        CopiedClip clip = mMoreOptionHelper.copy(source);
        if (clip != null) {
            insertClip(clip);
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.CLIP_COPY);
        }
    }

    @Override
    public void beginScrub() {
        super.beginScrub();
        // Saved for onTrimDrag, which tests it against the dragged clip bounds.
        pausedPosition = player.getCurrentPosition();
    }

    /**
     * Removes the selected clip from the player and the track when allowed.
     */
    public void toggleClipPlayback() {
        logTrackState();

        // Returns without any change when the track fragment is not showing or the audio edit
        // panel covers it.
        if (isVideoTrackHidden())
            return;

        long posUs = player.getCurrentPosition();
        int clipIndex = clipManager.getCurrentIndex();
        CopiedClip current = clipManager.getClip(clipIndex);
        // The index comes from ClipManager, so an unselected state is caught by the null check on
        // the clip.
        if (!autoPlayEnabled || current == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }

        player.pause();
        player.removeClip(current.getLayerIndex());
        // Re-seeks the player to the same absolute position after its layer is removed. seekTo
        // gets -1 here, as in the other absolute-position seeks.
        player.seekTo(-1, posUs, true);

        // Removed from ClipManager only after the player layer is gone.
        clipManager.removeClipAt(clipIndex);
        refreshPosition();
        HistoryManager.getInstance(context).recordAction(AnalyticsEvent.CLIP_DELETE);
    }

    /**
     * Called on playback pause. Refresh split-button state.
     */
    public void onPause(long currentPosition) {
        // Stores the position as the seek position before recomputing the split state for it.
        setSeekPosition(currentPosition);
        updateSplitState(currentPosition);
    }
    // === Clip / Timeline refresh ===
    /**
     * Applies the clip action to the selected clip, shows the result message
     * and refreshes the player.
     */
    public void showClipMessage() {
        CopiedClip clip = clipManager.getCurrentClip();
        if (clip == null) {
            return;
        }
        // When toggleNoiseReduce returns false, the message gets a prefix. A space is added after
        // the prefix except in CJK languages.
        boolean canAdd = clipManager.toggleNoiseReduce(clip);
        String msg = context.getString(R.string.clip_action_done);
        if (!canAdd) {
            String limit = context.getString(R.string.clip_action_prefix);
            if (!apputils.AppUtils.isCjkLanguage(context)) {
                limit = limit + " ";
            }
            msg = limit + msg;
        }

        AppToast.showText(context, msg);
        player.addAudioTrack(clip);
        // Re-seeks to the stored seek position so the player picks up the track change made just
        // before.
        player.seekTo(-1, player.getSeekPosition(), true);
        HistoryManager.getInstance(context).recordAction(AnalyticsEvent.CLIP_APPLY);

        refreshState();
    }

    public void finishEdit() {
        // Pauses first, then clears the selection.
        pausePlayback2();

        clipManager.clearSelection();
    }

    @Override
    public void onStateChanged(int state, int arg1, int arg2, int arg3) {
        super.onStateChanged(state, arg1, arg2, arg3);
        // The playing state can arrive before the seek animation ends; either event clears the
        // seeking flag.
        if (state == 3 && isSeeking) {
            setSeeking(false);
        }
    }
    /**
     * Duplicates the currently selected clip, if allowed by timeline constraints.
     */
    public void duplicateSelected() {
        CopiedClip clip = clipManager.getCurrentClip();
        if (clip == null) {
            return;
        }

        CopiedClip duplicate = mMoreOptionHelper.duplicate(clip);

        // The overlap check runs before the null check. A null duplicate passes it and is then
        // dropped below without any message.
        if (hasTooManyOverlaps(duplicate)) {
            view.showMessage(context.getString(R.string.track_overlap_limit));
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }

        if (duplicate != null) {
            insertClip(duplicate);
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.CLIP_COPY);
        }
    }

    /**
     * Seeks playback to handle position during drag.
     */
    public void onTrimDrag(long target, boolean flag, boolean forward) {
        // Moves the drag target by 10 ms forward or back, clamped to [0, project duration]. For
        // example, target 2,000,000 forward gives 2,010,000.
        long max = computeNudgePosition(target, forward);
        updateTrimState(max, pausedPosition, forward);
        // The boolean argument is passed through to the player's seek unchanged.
        player.seekTo(-1, Math.min(max,mClipManager.getTotalDuration()), flag);
    }

    /**
     * Returns the seek bounds for the clip at the given index, or null when
     * the current clip index is out of range.
     */
    public long[] getClipSeekBounds(int index) {
        ClipItem item = clipManager.getClip(index);
        // The clip's start and its end minus 1 µs select the first and last base timeline items it
        // covers, so an item that begins exactly at the clip end is not counted.
        VideoClipItem firstClip = mClipManager.getClipAt(item.getTimelineStart());
        VideoClipItem lastClip = mClipManager.getLastClipAt(item.getTimelineEnd() - 1L);
        int currentIndex = getCurrentClipIndex();
        int firstIndex = mClipManager.indexOf(firstClip);
        int lastIndex = mClipManager.indexOf(lastClip);
        AppLog.error(TAG,
                StringDecoder.decode("", "") + currentIndex + StringDecoder.decode("", "")
                + firstIndex + StringDecoder.decode("", "") + lastIndex);
        // The range check uses the base's current index, not the index argument.
        if (currentIndex >= 0 && currentIndex < mClipManager.getClipCount()) {
            long totalUs = mClipManager.getTotalDuration();
            long startUs = mClipManager.getStartTime(firstIndex);
            long endUs = mClipManager.getEndTime(lastIndex);
            // With no last item found: if at least 1 s remains from the clip start to the project
            // end, the end bound is the project end. Otherwise both the end and the total become
            // the clip end. For example, total 10,000,000 and clip 9,500,000–11,000,000 leave only
            // 500,000, so both become 11,000,000.
            if (lastIndex < 0) {
                if (totalUs - item.getTimelineStart() >= TimeUnit.SECONDS.toMicros(1)) {
                    endUs = totalUs;
                } else {
                    endUs = item.getTimelineEnd();
                    totalUs = item.getTimelineEnd();
                }
            }
            // Order: 0, start of the first covered item, total, end bound.
            return new long[]{0L, startUs, totalUs, endUs};
        }
        AppLog.error(TAG, StringDecoder.decode("", "") + currentIndex);
        return null;
    }

    public void openVoiceChange() {
        if (player != null) {
            player.pause();
        }

        clipManager.clearSelection();

        // The same option keys as openVideoEdit, but with the fixed value 2 in place of the saved
        // sort order.
        Bundle args = BundleBuilder.create()
    .putLong(StringDecoder.decode("", ""), player.getCurrentPosition())
    .putInt(StringDecoder.decode("", ""), 2)
    .getBundle();

        view.showOptions(args);
    }


    /**
     * Leaves audio editing unless the player is seeking or the position is near the end.
     */
    public boolean closeAudioEdit() {
        // The pause, the cleared selection and the dismissed popup all happen even when the call
        // is refused below.
        pausePlayback2();

        clipManager.clearSelection();

        view.dismissPopup();

        if (isAtEnd()) {
            AppToast.showTextResDuration(context, R.string.audio_edit_unavailable, Toast.LENGTH_SHORT);
            return false;
        }

        view.hideEditButton();
        view.removeFragment(VideoTrackFragment.class);
        view.setAddEnabled(true);

        return true;
    }
    /**
     * Re-enables refresh after a drag and updates the track UI state.
     */
    public void onEditDone() {
        refreshEnabled = true;
        // True only when the drag began with no clips and at least one exists now; the hint then
        // shows if exactly one clip is present.
        if (savedTrackCount == 0 && savedTrackCount != clipManager.getClipCount()) {
            onPlaybackPaused();
        }

        if (clipManager.getClipCount() == 0) {
            view.setEditEnabled(false);
        }
        clipManager.clearSelection();

        view.invalidateTrack();
    }

    public void onItemRemoved(ClipItem removed, ClipItem prev, int index, boolean removeTransition) {
        // The toast depends on whether the removed clip touches prev at either end.
        if (removeTransition) {
            // Determine appropriate transition message
            String msg = isAdjacent(removed, prev)
                    ? context.getString(R.string.clips_adjacent_tip)
                    : context.getString(R.string.clips_separated_tip);
            AppToast.showText(context, msg);
        }
        CopiedClip selected = clipManager.getCurrentClip();
        if (selected != null) {
            // Re-sends the selected clip to the player and records the rearrangement in history.
            player.addAudioTrack(selected);
            pauseAtCurrent();
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.CLIP_REARRANGE);
        }
        refreshView();
        refreshState();
        view.invalidateTrack();
    }

    /**
     * Takes the edit of the audio edit panel (its TrackSelection) into the track clip at the index.
     */
    public void applyAudioEdit(int index, VideoClip edited) {
        CopiedClip clip = clipManager.getClip(index);
        if (clip != null && edited != null) {
            // The panel's clip state is copied into the track clip, and then refreshClipAt pushes
            // it to the player.
            clip.copyFrom(edited);
            refreshClipAt(index);
        }
    }

    /**
     * Drops the track clip at the index, as the audio edit panel's delete asks (its CountValue).
     */
    public void deleteAudioClip(int index) {
        CopiedClip clip = clipManager.getClip(index);
        if (clip == null) {
            return;
        }
        // Like toggleClipPlayback, but with no fragment or auto-play checks and no re-seek after
        // the layer is removed.
        player.pause();
        player.removeClip(clip.getLayerIndex());
        clipManager.removeClipAt(index);
        refreshPosition();
        HistoryManager.getInstance(context).recordAction(AnalyticsEvent.CLIP_DELETE);
    }

    /**
     * Refreshes the player for the clip at the given index.
     */
    public void refreshClipAt(int index) {
        CopiedClip clip = clipManager.getClip(index);
        if (clip != null) {
            // An index with no clip does nothing. Otherwise the clip goes to the player, playback
            // holds at the current position, and the change is recorded.
            player.addAudioTrack(clip);
            pauseAtCurrent();
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.CLIP_UPDATE);
            refreshView();
        }
    }


    public void onItemsChanged(List<ClipItem> items, long currentPosition) {
        // seekAndUpdate runs before the toolbar and split states are recomputed for the same
        // position.
        seekAndUpdate(currentPosition);
        refreshToolbarForItems(items);
        updateSplitState(currentPosition);
    }

    public void onClipSelected(int index) {
        // The seeking flag is cleared even when the index has no clip, and in that case the
        // selection stays as it was.
        setSeeking(false);
        CopiedClip selected = clipManager.getClip(index);
        if (selected != null) {
            clipManager.selectClip(selected);
            refreshState();
        }
    }

}

/*
 * Keeps track of which timeline clip the playhead is on and carries that index across
 * instance-state saves. It also drives animated moves to the clip the view points at.
 * buildSwitchInfo works out the target clip and the start time inside it. switchClipAnimated and
 * animateToClip then seek the player there, keep seeking set until the view's animation ends, and
 * pass the result to a callback. toggleKeyframe adds or removes a keyframe on the selected item at
 * the playhead and records a history action. Small hooks give default playback behaviour that
 * subclasses can override.
 */
package com.jalralin.mvp.presenter;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import android.animation.AnimatorListenerAdapter;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;
import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import strings.StringDecoder;
import app.mvp.view.AnimationView;
import app.util.AppLog;

public abstract class BaseClipPresenter<V extends AnimationView> extends VideoPlaybackPresenter<V> {
    private final String logTag = StringDecoder.decode("", "");

    /**
     * Last index resolved by getCurrentClipIndex. It is the fallback when the playhead maps to no
     * clip, and it is saved and restored with instance state.
     */
    private int clipIndex;

    public BaseClipPresenter(V view) {
        super(view);
    }

    /**
     * A negative index, or one at or past the clip count, is out of range.
     */
    private boolean isIndexOutOfRange(int index) {
        return index < 0 || index >= mClipManager.getClipCount();
    }

    /**
     * Does nothing unless both items exist and itemA has at least one keyframe. itemB's keyframes
     * move by the gap between the start times: starts of 2,000 and 5,000 shift them by 3,000.
     * itemB then gets a keyframe at its own start, and both items are re-evaluated at their
     * current times so they show the new keyframe values.
     */
    protected void alignClipPair(final GraphicItem itemA, GraphicItem itemB, long duration) {
        if (itemA == null || itemB == null) {
            return;
        }
        if (itemA.getKeyframeCount() == 0) {
            return;
        }

        final long diffInPoint = itemB.getStartTime() - itemA.getStartTime();
        itemA.getController().removeOutOfRangeKeyframes();
        itemB.getController().shiftKeyframes(diffInPoint);
        itemB.getController().setKeyframe(itemB.getStartTime());
        itemA.getController().applyKeyframeAt(itemA.getTime());
        itemB.getController().applyKeyframeAt(itemB.getTime());
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle extra) {
        super.onCreate(intent, savedInstanceState, extra);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads -1 when the bundle has no saved index. That value is out of range, so
        // getCurrentClipIndex falls through to the view's index.
        clipIndex = savedInstanceState.getInt(StringDecoder.decode("", ""), -1);
        AppLog.error(logTag, StringDecoder.decode("", "") + clipIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(StringDecoder.decode("", ""), clipIndex);
        AppLog.error(logTag, StringDecoder.decode("", "") + clipIndex);
    }

    /**
     * With no selected item nothing happens. Otherwise playback pauses, then the keyframe at the
     * player's timestamp is removed if one is there, or added if not.
     */
    public void toggleKeyframe() {
        GraphicItem item = itemManager.getSelectedItem();
        if (item == null) {
            return;
        }
        pausePlayback2();

        final long currentPosition = player.getCurrentTimestamp();
        if (item.getController().hasKeyframe(currentPosition)) {
            item.getController().removeKeyframe(currentPosition);
            // The recorded action depends on the concrete presenter. Timeline editing records one
            // timeline event. VideoTimelinePresenter4 records one event per item kind: text,
            // sticker or GIF, or anything else. Other subclasses record nothing.
            if (this instanceof TimelineEditPresenter) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.REMOVE_TIMELINE_KEYFRAME);
            } else if (this instanceof VideoTimelinePresenter4) {
                if (ItemTypes.isText(item)) {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.REMOVE_PRIMARY_ITEM_KEYFRAME);
                } else if ((ItemTypes.isSticker(item) || ItemTypes.isGif(item))) {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.REMOVE_SECONDARY_ITEM_KEYFRAME);
                } else {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.REMOVE_ITEM_KEYFRAME);
                }
            }
        } else {
            item.getController().setKeyframe(currentPosition);
            if (this instanceof TimelineEditPresenter) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.ADD_TIMELINE_KEYFRAME);
            } else if (this instanceof VideoTimelinePresenter4) {
                if (ItemTypes.isText(item)) {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.ADD_PRIMARY_ITEM_KEYFRAME);
                } else if ((ItemTypes.isSticker(item) || ItemTypes.isGif(item))) {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.ADD_SECONDARY_ITEM_KEYFRAME);
                } else {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.ADD_ITEM_KEYFRAME);
                }
            }
        }
    }

    /**
     * When the target index differs from the clip under the playhead, the player seeks to the
     * target and the view's position jumps to the target's timeline time. Seeking stays set until
     * the view's animation ends, and only then does the callback run. Otherwise the callback runs
     * at once with the unchanged position.
     */
    void switchClipAnimated(Consumer<ClipPosition> callback) {
        int oldIndex = getCurrentClipIndex();
        ClipPosition info = buildSwitchInfo();
        // if switch index
        if (info.index != oldIndex) {
            setSeeking(true);
            player.seekTo(info.index, info.startTime, true);
            // update time
            ((AnimationView) view).updatePosition(info.endTime);
            // play animation
            ((AnimationView) view).startAnimation(info.index, info.startTime, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setSeeking(false);
                    callback.accept(info);
                }
            });
        } else {
            callback.accept(info);
        }
    }

    /**
     * Like switchClipAnimated, but always seeks and animates, even when the target is the clip
     * already under the playhead.
     */
    void animateToClip(Consumer<ClipPosition> callback) {
        // begin run animation
        ClipPosition info = buildSwitchInfo();
        setSeeking(true);
        player.seekTo(info.index, info.startTime, true);
        ((AnimationView) view).startAnimation(info.index, info.startTime, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setSeeking(false);
                callback.accept(info);
            }
        });
    }

    /**
     * Starts from what locate() finds for the player position, and replaces it only if the view
     * points at a different existing clip. Moving forward starts half the previous clip's overlap
     * time into the new clip. Moving back starts half the new clip's overlap, plus one, before its
     * end. Example: with an overlap of 400,000 and a timeline duration of 3,000,000, forward gives
     * 200,000 and back gives 2,799,999. endTime is that start converted to timeline time.
     */
    protected ClipPosition buildSwitchInfo() {
        ClipPosition info = locate(player.getCurrentPosition());

        int oldIndex = getCurrentClipIndex();
        long newStartTime = 0L;
        int newIndex = ((AnimationView) view).getCurrentIndex();
        VideoClipItem newClip = mClipManager.getClip(newIndex);
        if (newClip != null && oldIndex != newIndex) {
            if (newIndex > oldIndex) {
                VideoClip2 clipL = mClipManager.getClip(newIndex - 1);
                if (clipL != null) {
                    newStartTime = clipL.getOverlapInfo().getEffectiveTimeUs() / 2;
                }
            } else if (newIndex < oldIndex) {
                // seek time
                newStartTime = (newClip.getTimelineDuration() - (newClip.getOverlapInfo().getEffectiveTimeUs() / 2)) - 1L;
            }
            info.index = newIndex;
            info.startTime = newStartTime;
            info.clip = newClip;
            info.endTime = toTimelineTime(newIndex, newStartTime);
        }
        return info;
    }

    public VideoClipItem getClipAtPlayhead() {
        long duration = mClipManager.getTotalDuration();
        // Capping at the total duration means a position past the end is looked up as the end.
        long current = Math.min(player.getCurrentPosition(), duration);
        return mClipManager.getClipAt(current);
    }

    /**
     * Fallback order: the index of the clip at the playhead, then the stored index, then the
     * view's current index. The result is raised to at least 0 and stored. Example: the playhead
     * maps to no clip, clipIndex is -1 and the view index is 2, which gives 2. The view's index is
     * not range-checked.
     */
    public int getCurrentClipIndex() {
        VideoClipItem clip = getClipAtPlayhead();
        int actualIndex = mClipManager.indexOf(clip);
        if (isIndexOutOfRange(actualIndex)) {
            actualIndex = clipIndex;
        }
        clipIndex = Math.max(isIndexOutOfRange(actualIndex) ? ((AnimationView) view).getCurrentIndex() : actualIndex, 0);
        return clipIndex;
    }

    public long getPlaybackPosition() {
        long position = player.getCurrentPosition();
        // A negative player position is replaced by savedPosition when that is 0 or more.
        return savedPosition >= 0 && position < 0 ? savedPosition : position;
    }

    /** The timeline clip under a position: its index and the position inside it, as locate() finds them. */
    protected SeekInfo getSeekInfo(long totalPosition) {
        ClipPosition position = locate(totalPosition);
        SeekInfo info = new SeekInfo();
        info.index = position.index;
        info.seekPosition = position.startTime;
        info.totalPosition = totalPosition;
        return info;
    }

    /** Shows the edits made on the items in the player's current frame. */
    protected void applyChanges() {
        player.requestPreview();
    }

    /** Whether the screen starts the player when it opens. */
    public boolean shouldAutoPlay() {
        return true;
    }

    /** Whether the player resumes when the screen comes back. */
    public boolean shouldResumePlayback() {
        return true;
    }

    /** The player has its clips and shows frames. */
    public void onPlayerReady() {
        ((AnimationView) view).hideLoading();
    }

    /** Plays the timeline again from its start. */
    public void replay() {
        player.seekToClip(-1, 0, true);
        player.start();
    }

    /** The playhead stands at the end of the timeline: playback starts again from the start. */
    public void onPlaybackComplete() {
        replay();
    }

    /** Puts the player back, paused at its current position, after the screen changed what it plays. */
    public void restorePlayerState() {
        pauseAtCurrent();
    }

    /** An undo or redo changed the project: the items and the timeline's length are shown afresh. */
    public void onHistoryChanged() {
        itemManager.invalidate();
        ((AnimationView) view).setTotalDuration(mClipManager.getTotalDuration());
    }

    /** The screen's apply button: playback stops; true when the screen may close. */
    public boolean onApplyPressed() {
        pausePlayback2();
        return true;
    }
}

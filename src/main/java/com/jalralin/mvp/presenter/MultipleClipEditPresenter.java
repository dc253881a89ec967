/*
 * Shared presenter logic for editing items over a multi-clip timeline. It works out which clip the
 * player is in, scrolls the player and view to the clip the view points at, toggles keyframes on
 * the selected item, and realigns keyframes between a pair of items. updateCurrentClipIndex is the
 * hub. It resolves the clip under the playhead, falls back to the saved index and then the view's
 * index, and stores the result in mRestoreClipIndex, which also travels through the instance-state
 * Bundle. createSwitchPosition compares that index with the view's index to build a SeekInfo.
 * scrollToClipThen and forceScrollToClip use it to seek the player and animate the view, then hand
 * the SeekInfo to a callback once the animation ends.
 */
package com.jalralin.mvp.presenter;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;

import android.animation.AnimatorListenerAdapter;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemUtils;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.VideoClip;

import androidx.core.util.Consumer;

import app.history.BackForwardManager;
import app.history.ResourceIds;

import app.util.Logger;

import app.mvp.view2.PipPreviewView;

public abstract class MultipleClipEditPresenter<V extends PipPreviewView> extends BaseVideoPresenter<V> {

    private final String TAG = MultipleClipEditPresenter.class.getSimpleName();
    /**
     * Last index resolved by updateCurrentClipIndex and saved with instance state. It is restored
     * as -1 when the Bundle has no entry, which is out of range, so updateCurrentClipIndex moves
     * on to the view's index.
     */
    private int mRestoreClipIndex;

    public MultipleClipEditPresenter(V view) {
        super(view);
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.processCreate(intent, args, savedInstanceState);
    }


    @Override
    public void onRestoreInstanceState(Bundle args) {
        super.onRestoreInstanceState(args);

        mRestoreClipIndex = args.getInt("mRestoreClipIndex", -1);
        Logger.error(TAG, "onRestoreInstanceState, mRestoreClipIndex=" + mRestoreClipIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);

        args.putInt("mRestoreClipIndex", mRestoreClipIndex);
        Logger.error(TAG, "onSaveInstanceState, mRestoreClipIndex=" + mRestoreClipIndex);
    }

    /**
     * Adds a keyframe at the playhead if the selected item has none there, otherwise removes the
     * one there, then records a history state whose resource id depends on the presenter subtype
     * and the item kind. Playback is paused first so the timestamp read is where the keyframe
     * lands. With no selected item nothing happens. For other presenter subtypes the keyframe
     * still changes but no state is recorded.
     */
    public void toggleKeyframeAtCurrent() {
        GraphicItem graphicItem = itemManager.getSelectedItem();
        if (graphicItem == null) {
            return;
        }
        pausePlayback();
        long currentPosition = player.getCurrentTimestamp();

        int tabResId;
        boolean isAdd = !graphicItem.getController().hasKeyframe(currentPosition);
        if (isAdd) {
            graphicItem.getController().setKeyframe(currentPosition);
        } else {
            graphicItem.getController().removeKeyframe(currentPosition);
        }

        if (this instanceof VideoPipPresenter) {
            tabResId = isAdd ? ResourceIds.PIP_KEYFRAME_ADD : ResourceIds.PIP_KEYFRAME_REMOVE;
        } else if (((Object) this) instanceof VideoTimelinePresenter) {
            if (GraphicItemUtils.isLabelItem(graphicItem)) {
                tabResId = isAdd ? ResourceIds.LABEL_KEYFRAME_ADD : ResourceIds.LABEL_KEYFRAME_REMOVE;
            } else if (GraphicItemUtils.isMosaicItem(graphicItem)) {
                tabResId = isAdd ? ResourceIds.MOSAIC_KEYFRAME_ADD : ResourceIds.MOSAIC_KEYFRAME_REMOVE;
            } else {
                tabResId = isAdd ? ResourceIds.ITEM_KEYFRAME_ADD : ResourceIds.ITEM_KEYFRAME_REMOVE;
            }
        } else {
            return;
        }
        BackForwardManager.getInstance(context).applyTabState(tabResId);
    }

    /**
     * Brings the player to the clip the view points at, then runs consumer with the resulting
     * SeekInfo. If that clip differs from the one under the playhead, it seeks, updates the view
     * position and animates, and calls consumer only when the animation ends. Otherwise consumer
     * runs at once. The seeking flag is set before the seek and cleared only in onAnimationEnd.
     */
    void scrollToClipThen(Consumer<SeekInfo> consumer) {
        // Compared with seekInfo.index below to decide whether a seek and animation are needed at
        // all.
        int oldClipIndex = updateCurrentClipIndex();
        SeekInfo seekInfo = createSwitchPosition();
        if (seekInfo.index != oldClipIndex) {

            setSeeking(true);

            player.seekTo(seekInfo.index, seekInfo.seekPosition, true);

            view.updatePosition(seekInfo.totalPosition);

            view.startAnimation(seekInfo.index, seekInfo.seekPosition, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    setSeeking(false);

                    consumer.accept(seekInfo);
                }
            });
        } else {
            consumer.accept(seekInfo);
        }
    }

    /**
     * Like scrollToClipThen, but it always seeks and animates, even when the target is the current
     * clip, and it does not call view.updatePosition first.
     */
    void forceScrollToClip(Consumer<SeekInfo> consumer) {

        SeekInfo seekInfo = createSwitchPosition();

        setSeeking(true);

        player.seekTo(seekInfo.index, seekInfo.seekPosition, true);

        view.startAnimation(seekInfo.index, seekInfo.seekPosition, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setSeeking(false);

                consumer.accept(seekInfo);
            }
        });
    }

    /**
     * Builds a SeekInfo for the playhead. If the view points at a different existing clip, it
     * retargets the info to a point near that clip's edge. Moving forward lands half of the
     * preceding clip's valid overlap into the target: an overlap of 600,000 us gives 300,000.
     * Moving backward lands half the target's own overlap before its end, minus 1. For example, a
     * duration of 5,000,000 and an overlap of 400,000 give 5,000,000 - 200,000 - 1 = 4,799,999.
     */
    protected SeekInfo createSwitchPosition() {
        SeekInfo seekInfo = buildSeekInfo(player.getCurrentPosition());
        int nowClipIndex = updateCurrentClipIndex();
        int shouldClipIndex = view.getCurrentIndex();
        EditableClip shouldClip = clipManager2.getClipAt(shouldClipIndex);
        // The playhead-based info is returned unchanged when the view's index has no clip or
        // already matches the current clip.
        if (shouldClip == null || nowClipIndex == shouldClipIndex) {
            return seekInfo;
        }

        long pos = 0;
        if (shouldClipIndex > nowClipIndex) {
            VideoClip formerClip = clipManager2.getClipAt(shouldClipIndex - 1);
            pos = formerClip != null ? formerClip.getOverlapInfo().getValidDurationUs() / 2 : 0;
        } else if (shouldClipIndex < nowClipIndex) {
            pos = shouldClip.getTimelineDuration() - shouldClip.getOverlapInfo().getValidDurationUs() / 2 - 1;
        }

        seekInfo.index = shouldClipIndex;
        seekInfo.seekPosition = pos;
        seekInfo.clip = shouldClip;
        // The same point expressed on the whole timeline, which scrollToClipThen passes to
        // view.updatePosition.
        seekInfo.totalPosition = toTotalPosition(shouldClipIndex, pos);

        return seekInfo;
    }

    /**
     * Clamping to the total duration means getClipAtTime is never asked for a time past the
     * timeline's end.
     */
    public EditableClip getCurrentEditableClip() {
        long currPositionUs = player.getCurrentPosition();
        long totalDuration = clipManager2.getTotalDuration();
        currPositionUs = Math.min(currPositionUs, totalDuration);
        return clipManager2.getClipAtTime(currPositionUs);
    }

    /**
     * Fallback order is the clip under the playhead, then the stored index, then the view's index,
     * then 0. Each result, fallbacks included, is stored in mRestoreClipIndex. The last check only
     * replaces negatives, so a view index at or past the clip count is returned as is.
     */
    public int updateCurrentClipIndex() {
        int clipIndex = -1;
        {
            EditableClip clip = getCurrentEditableClip();
            clipIndex = clipManager2.indexOfClip(clip);
            if (isIndexOutOfRange(clipIndex)) {
                clipIndex = mRestoreClipIndex;
            }
            if (isIndexOutOfRange(clipIndex)) {
                clipIndex = view.getCurrentIndex();
            }
            if (clipIndex < 0) {
                clipIndex = 0;
            }
        }

        return mRestoreClipIndex = clipIndex;
    }

    /**
     * Uses savedPosition only when the player reports a negative position and a non-negative
     * position was saved. Otherwise it returns the player's value, which may still be negative.
     */
    public long getPlaybackPosition() {
        long position = player.getCurrentPosition();
        if (savedPosition >= 0 && position < 0) {
            position = savedPosition;
        }
        return position;
    }

    /**
     * Returns early if either item is null or oldItem has no keyframes. Otherwise oldItem drops
     * its out-of-range keyframes, and oldItemNext has its keyframes shifted by the difference in
     * start times and gets a keyframe pinned at its own start. Both items then re-apply keyframe
     * state at their current time. Example: starts of 2,000,000 and 3,500,000 give an offset of
     * 1,500,000.
     */
    protected void adjustItemsTimeline(GraphicItem oldItem, GraphicItem oldItemNext, long differentialTimeUs) {
        if (oldItem == null || oldItemNext == null) {
            return;
        }
        if (oldItem.getKeyframeCount() == 0) {
            return;
        }
        long offset = oldItemNext.getStartTime() - oldItem.getStartTime();

        oldItem.getController().removeOutOfRangeKeyframes();
        oldItemNext.getController().shiftKeyframes(offset);
        oldItemNext.getController().setKeyframe(oldItemNext.getStartTime());
        oldItem.getController().applyKeyframeAt(oldItem.getTime());
        oldItemNext.getController().applyKeyframeAt(oldItemNext.getTime());
    }

    private boolean isIndexOutOfRange(int index) {
        return index < 0 || index >= clipManager2.getClipCount();
    }


}

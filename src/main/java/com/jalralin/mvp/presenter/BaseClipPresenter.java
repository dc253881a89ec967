package com.jalralin.mvp.presenter;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import android.animation.AnimatorListenerAdapter;
import com.jalralin.graphicproc.graphicsitems.GalreRa2;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;
import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import strings.StringDecoder;
import app.mvp.view.AnimationView;
import app.util.AppLog;

public abstract class BaseClipPresenter<V extends AnimationView> extends VideoPlaybackPresenter<V> {
    private final String logTag4 = StringDecoder.decode("", "");

    private int clipIndex;

    public BaseClipPresenter(V view) {
        super(view);
    }

    private boolean isIndexOutOfRange(int index) {
        return index < 0 || index >= mClipManager.getClipCount();
    }

    protected void alignClipPair(final GalreRa2 itemA, GalreRa2 itemB, long duration) {
        if (itemA == null || itemB == null) {
            return;
        }
        if (itemA.getKeyframeCount() == 0) {
            return;
        }

        final long diffInPoint = itemB.getStartTime() - itemA.getStartTime();
        itemA.getKeyframes().truncateAt(itemA.getEndTime());
        itemB.getKeyframes().shiftBy(diffInPoint);
        itemB.getKeyframes().addKeyframe(itemB.getStartTime());
        itemA.getKeyframes().refresh();
        itemB.getKeyframes().refresh();
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle extra) {
        super.onCreate(intent, savedInstanceState, extra);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        clipIndex = savedInstanceState.getInt(StringDecoder.decode("", ""), -1);
        AppLog.error(logTag4, StringDecoder.decode("", "") + clipIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(StringDecoder.decode("", ""), clipIndex);
        AppLog.error(logTag4, StringDecoder.decode("", "") + clipIndex);
    }

    public void toggleKeyframe() {
        GalreRa2 item = itemManager.getSelectedItem();
        if (item == null) {
            return;
        }
        pausePlayback2();

        final long currentPosition = mPlayer.getCurrentTimestamp();
        if (item.getKeyframes().hasKeyframeAt(currentPosition)) {
            item.getKeyframes().removeKeyframe(currentPosition);
            if (this instanceof TimelineEditPresenter) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.REMOVE_TIMELINE_KEYFRAME);
            } else if (this instanceof VideoTimelinePresenter4) {
                if (ItemTypes.isPrimaryType(item)) {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.REMOVE_PRIMARY_ITEM_KEYFRAME);
                } else if (ItemTypes.isSecondaryType(item)) {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.REMOVE_SECONDARY_ITEM_KEYFRAME);
                } else {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.REMOVE_ITEM_KEYFRAME);
                }
            }
        } else {
            item.getKeyframes().addKeyframe(currentPosition);
            if (this instanceof TimelineEditPresenter) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.ADD_TIMELINE_KEYFRAME);
            } else if (this instanceof VideoTimelinePresenter4) {
                if (ItemTypes.isPrimaryType(item)) {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.ADD_PRIMARY_ITEM_KEYFRAME);
                } else if (ItemTypes.isSecondaryType(item)) {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.ADD_SECONDARY_ITEM_KEYFRAME);
                } else {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.ADD_ITEM_KEYFRAME);
                }
            }
        }
    }

    void switchClipAnimated(Consumer<ClipPosition> callback) {
        int oldIndex = getCurrentClipIndex();
        ClipPosition info = buildSwitchInfo();
        // if switch index
        if (info.index != oldIndex) {
            setSeeking(true);
            mPlayer.seekTo(info.index, info.startTime, true);
            // update time
            ((AnimationView) view).updateTimeText(info.endTime);
            // play animation
            ((AnimationView) view).playSwitchAnimation(info.index, info.startTime, new AnimatorListenerAdapter() {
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

    void animateToClip(Consumer<ClipPosition> callback) {
        // begin run animation
        ClipPosition info = buildSwitchInfo();
        setSeeking(true);
        mPlayer.seekTo(info.index, info.startTime, true);
        ((AnimationView) view).playSwitchAnimation(info.index, info.startTime, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setSeeking(false);
                callback.accept(info);
            }
        });
    }

    protected ClipPosition buildSwitchInfo() {
        ClipPosition info = locate(mPlayer.getCurrentPosition());

        int oldIndex = getCurrentClipIndex();
        long newStartTime = 0L;
        int newIndex = ((AnimationView) view).getSelectedClipIndex();
        VideoClipItem newClip = mClipManager.getClip(newIndex);
        if (newClip != null && oldIndex != newIndex) {
            if (newIndex > oldIndex) {
                VideoClip2 clipL = mClipManager.getClip(newIndex - 1);
                if (clipL != null) {
                    newStartTime = clipL.getTransitionInfo().getDuration() / 2;
                }
            } else if (newIndex < oldIndex) {
                // seek time
                newStartTime = (newClip.getPlayDuration() - (newClip.getTransitionInfo().getDuration() / 2)) - 1L;
            }
            info.index = newIndex;
            info.startTime = newStartTime;
            info.clip = newClip;
            info.endTime = toTimelineTime(newIndex, newStartTime);
        }
        return info;
    }

    public VideoClipItem getCurrentClip2() {
        long duration = mClipManager.getTotalDuration();
        long current = Math.min(mPlayer.getCurrentPosition(), duration);
        return mClipManager.getClipAt(current);
    }

    public int getCurrentClipIndex() {
        VideoClipItem clip = getCurrentClip2();
        int actualIndex = mClipManager.indexOf(clip);
        if (isIndexOutOfRange(actualIndex)) {
            actualIndex = clipIndex;
        }
        clipIndex = Math.max(isIndexOutOfRange(actualIndex) ? ((AnimationView) view).getFallbackClipIndex() : actualIndex, 0);
        return clipIndex;
    }

    public long getPlaybackPosition() {
        long position = mPlayer.getCurrentPosition();
        return mPendingSeekPosition >= 0 && position < 0 ? mPendingSeekPosition : position;
    }
}

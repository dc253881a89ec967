/*
 * Works out where a timeline item's start and end fall in one video clip's own time, and whether
 * the item is visible within that clip. update must run first: it fills the cached offsets,
 * durations and overflow flag that the getters, isVisibleInClip and toString read. Without a clip,
 * the bounds fall back to the item's own timeline times minus the limit passed in.
 */
package com.jalralin.instashot.common;

import android.util.Range;

import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;

import strings.StringDecoder;

/**
 * Хелпер, считающий границы для клипов/элемента с учётом крайних границ клипа
 */
class ClipBoundsHelper {
    private long startOffset;
    private long endOffset;
    private long remainingDuration;
    private long itemStartTime;
    private long itemDuration;
    private boolean exceedsBound;
    private ClipItem item;
    private VideoClip2 clip;

    ClipBoundsHelper(VideoClip2 clipItem, ClipItem item) {
        this.item = item;
        this.clip = clipItem;
    }

    private long calcEndBound(long limit) {
        if (clip == null) {
            return item.getTimelineEnd() - limit;
        }
        // The item end, taken relative to the clip's media offset, is clamped between 0 and the
        // clip's timeline duration before it is converted to playback time and the clip's start
        // time is added.
        long boundTime = clip.getTimelineDuration();
        boundTime = Math.min(
                Math.max(item.getTimelineEnd() - clip.getMediaTimeOffset(), 0L),
                boundTime
        );
        // to local time
        long localTs = clip.toPlaybackTime(boundTime);
        // convert to absolute
        return clip.getStartTime() + localTs;
    }

    private long calcStartBound(long limit) {
        if (clip == null) {
            return item.getTimelineStart() - limit;
        }
        // Same path as the end bound, but with only the lower clamp at 0.
        long boundTime = Math.max(item.getTimelineStart() - clip.getMediaTimeOffset(), 0L);
        // to local time
        long localTs = clip.toPlaybackTime(boundTime);
        // convert to absolute
        return clip.getStartTime() + localTs;
    }

    long calcClipEnd(long defltEnd) {
        return clip != null ? clip.getMediaTimeOffset() + clip.getTimelineDuration() : defltEnd;
    }

    ClipItem getItem() {
        return item;
    }

    VideoClip2 getClip() {
        return clip;
    }

    long getItemDuration() {
        return itemDuration;
    }

    long getRemainingDuration() {
        return remainingDuration;
    }

    long getStartOffset() {
        return startOffset;
    }

    long calcClipStart(long defltStart) {
        return clip != null ? clip.getMediaTimeOffset() : defltStart;
    }

    void update(long minStart) {
        long startTime = calcClipStart(minStart);
        // With no clip the end limit is minStart itself, so exceedsBound becomes true whenever the
        // item ends after minStart.
        long endLimit = calcClipEnd(minStart);
        startOffset = calcStartBound(minStart);
        endOffset = calcEndBound(minStart);
        // How far the item begins after the clip start, never negative.
        remainingDuration = Math.max(item.getTimelineStart() - startTime, 0L);
        itemStartTime = item.getTimelineStart();
        itemDuration = item.getDuration();
        this.exceedsBound = item.getTimelineEnd() > endLimit;
    }

    boolean isVisibleInClip() {
        if (clip == null) {
            return true;
        }
        if (exceedsBound) {
            return true;
        }
        // check intersection
        Range<Long> range = new Range<>(
                clip.getStartTime(),
                clip.getEndTime());

        // Range.contains is inclusive, so a bound exactly on the clip's start or end counts. The
        // Range constructor throws if the clip's start time exceeds its end time.
        return range.contains(startOffset) || range.contains(endOffset);
    }

    @Override
    public String toString() {
        // Builds a debug string from the layer and track indices, the overflow and visibility
        // flags, the item times and the cached bounds, closed with a brace.
        return StringDecoder.decode("", "") + item.getLayerIndex() +
                StringDecoder.decode("", "") + item.getTrackIndex() +
                StringDecoder.decode("", "") + exceedsBound +
                StringDecoder.decode("", "") + isVisibleInClip() +
                StringDecoder.decode("", "") + item.getTimelineStart() +
                StringDecoder.decode("", "") + item.getTimelineEnd() +
                StringDecoder.decode("", "") + itemStartTime +
                StringDecoder.decode("", "") + itemDuration +
                StringDecoder.decode("", "") + remainingDuration +
                StringDecoder.decode("", "") + startOffset +
                StringDecoder.decode("", "") + endOffset +
                '}';
    }
}

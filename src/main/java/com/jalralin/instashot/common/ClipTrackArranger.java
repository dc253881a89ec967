/*
 * Places MediaClip items onto numbered tracks for TrackManager and trims them so they do not
 * overlap neighbours on the same track. Time cuts go through the video clip's source progress: a
 * span is turned into a fraction of the source duration, and getFractionOfSource turns that
 * fraction into the new end time. Each track is kept sorted by start time and is reindexed after
 * an insert.
 */
package com.jalralin.instashot.common;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.utils.TrackManager;
import com.jalralin.instashot.videoengine.VideoClip;

import app.util.AppLog;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ClipTrackArranger extends TrackManager<MediaClip> {
    private static final String TAG = StringDecoder.decode("", "");

    public ClipTrackArranger(long timeGapThreshold, int maxTracks, boolean transparentTransitionEnabled) {
        super(timeGapThreshold, maxTracks, transparentTransitionEnabled);
    }

    @Override
    protected void insertItem(Map<Integer, List<TimelineItem>> tracks, TimelineItem item) {
        if (item == null) return;

        VideoClip videoClip = ((MediaClip) item).getClip();

        List<TimelineItem> targetTrack = null;

        // Если слой и трек уже назначены, кладём элемент в трек этого слоя
        if (item.getRow() != -1 && item.getColumn() != -1) {
            targetTrack = tracks.get(item.getRow());
        } else {
            InsertPosition insertPos = findInsertSlot(tracks, item);

            if (insertPos != null) {
                targetTrack = tracks.get(insertPos.index);
                item.setRow(insertPos.index);

                // trim item to nearest time
                if (insertPos.time != -1 && insertPos.time != Long.MAX_VALUE) {
                    long gap = insertPos.time - item.getSourceStart();
                    if (item.getDuration() > gap) {
                        long sourceDuation = Math.min(item.getDuration(), gap);
                        long sourceDuration = videoClip.getSourceDuration();
                        item.setEndTime(videoClip.getFractionOfSource(sourceDuation * 1.0F
                                / sourceDuration + videoClip.getStartProgress()));
                    }
                }
            }
        }

        // An item with a row but no list yet gets a new track list; if the row is still -1, the
        // item is not added anywhere.
        if (targetTrack == null && item.getRow() != -1) {
            targetTrack = new ArrayList<>();
            tracks.put(item.getRow(), targetTrack);
        }

        if (targetTrack != null) {
            targetTrack.add(item);
            // Sorting and reindexing come before overlap resolution, which finds an item's
            // neighbours by their list position.
            Collections.sort(targetTrack, startTimeComparator);
            reindex(targetTrack);
            updateSameTrack(item);
            resolveAllOverlaps(targetTrack);
        }
    }

    @Override
    protected void resolveOverlap(List<TimelineItem> items, TimelineItem movedItem) {
        VideoClip videoClip = ((MediaClip) movedItem).getClip();

        int index = items.indexOf(movedItem);

        if (index != -1) {
            TimelineItem next = getItemSafe(items, index - 1);
            TimelineItem upcoming = getItemSafe(items, index + 1);

            // The item held in next sits just before movedItem; an overlap with it moves
            // movedItem's start to that item's end.
            if (next != null && movedItem.getSourceStart() < next.getSourceEnd()) {
                movedItem.setSourceStart(next.getSourceEnd());
            }

            if (upcoming != null && movedItem.getSourceEnd() > upcoming.getSourceStart()) {
                // Timeline overlap with the following item is turned into source time through the
                // speed and cut from the end progress. 1_000_000 of overlap at speed 2 on a
                // 10_000_000 source lowers the end progress by 0.2.
                long duration = (long) ((movedItem.getSourceEnd() - upcoming.getSourceStart()) * movedItem.getSpeed());

                long sourceDuration = videoClip.getSourceDuration();
                movedItem.setEndTime(videoClip.getFractionOfSource(
                        videoClip.getEndProgress() - duration * 1.0F / sourceDuration));
            }
        }
    }

    @Override
    protected void stretchToNext(Map<Integer, List<TimelineItem>> tracks, TimelineItem ref) {
        if (ref == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }

        VideoClip videoClip = ((MediaClip) ref).getClip();

        // Only the item in the next column of the same row is considered.
        TimelineItem nextItem = getItemInTrack(ref.getRow(), ref.getColumn() + 1);
        if (nextItem != null) {
            long queryDiff = nextItem.getSourceStart() - ref.getSourceStart();
            if (ref.getDuration() > queryDiff) {
                long sourceDuration = videoClip.getSourceDuration();

                long duration = Math.min(ref.getDuration(), nextItem.getSourceStart() - ref.getSourceStart());
                ref.setEndTime(videoClip.getFractionOfSource(videoClip.getStartProgress() + duration * 1.0F / sourceDuration));

                // Float fractions can leave the end slightly past the next start. Up to three
                // passes shift the end progress by the remaining excess, until the source end sits
                // at least 1 before that start.
                for (int i = 0; i < 3 && ref.getSourceEnd() + 1 > nextItem.getSourceStart(); i++) {
                    long endDiff = nextItem.getSourceStart() - 1 - ref.getSourceEnd();
                    ref.setEndTime(videoClip.getFractionOfSource(videoClip.getEndProgress() + endDiff * 1.0F / sourceDuration));
                }
            }
        }
    }
}

package com.jalralin.instashot.common;

import com.jalralin.graphics.entity.ClipItem;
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
    protected void insertItem(Map<Integer, List<ClipItem>> tracks, ClipItem item) {
        if (item == null) return;

        VideoClip videoClip = ((MediaClip) item).getClip();

        List<ClipItem> targetTrack = null;

        // Если слой и трек уже назначены, кладём элемент в трек этого слоя
        if (item.getLayerIndex() != -1 && item.getTrackIndex() != -1) {
            targetTrack = tracks.get(item.getLayerIndex());
        } else {
            InsertPosition insertPos = findInsertSlot(tracks, item);

            if (insertPos != null) {
                targetTrack = tracks.get(insertPos.index);
                item.setLayerIndex(insertPos.index);

                // trim item to nearest time
                if (insertPos.time != -1 && insertPos.time != Long.MAX_VALUE) {
                    long gap = insertPos.time - item.getTimelineStart();
                    if (item.getDuration() > gap) {
                        long sourceDuation = Math.min(item.getDuration(), gap);
                        long sourceDuration = videoClip.getSourceDuration();
                        item.setTrimEnd(videoClip.getFractionOfSource(sourceDuation * 1.0F
                                / sourceDuration + videoClip.getFadeInDuration()));
                    }
                }
            }
        }

        if (targetTrack == null && item.getLayerIndex() != -1) {
            targetTrack = new ArrayList<>();
            tracks.put(item.getLayerIndex(), targetTrack);
        }

        if (targetTrack != null) {
            targetTrack.add(item);
            Collections.sort(targetTrack, startTimeComparator);
            reindex(targetTrack);
            updateSameTrack(item);
            resolveAllOverlaps(targetTrack);
        }
    }

    @Override
    protected void resolveOverlap(List<ClipItem> items, ClipItem movedItem) {
        VideoClip videoClip = ((MediaClip) movedItem).getClip();

        int index = items.indexOf(movedItem);

        if (index != -1) {
            ClipItem next = getItemSafe(items, index - 1);
            ClipItem upcoming = getItemSafe(items, index + 1);

            if (next != null && movedItem.getTimelineStart() < next.getTimelineEnd()) {
                movedItem.setTimelineStart(next.getTimelineEnd());
            }

            if (upcoming != null && movedItem.getTimelineEnd() > upcoming.getTimelineStart()) {
                long duration = (long) ((movedItem.getTimelineEnd() - upcoming.getTimelineStart()) * movedItem.getSpeedRatio());

                long sourceDuration = videoClip.getSourceDuration();
                movedItem.setTrimEnd(videoClip.getFractionOfSource(
                        videoClip.getFadeInDuration() - duration * 1.0F / sourceDuration));
            }
        }
    }

    @Override
    protected void stretchToNext(Map<Integer, List<ClipItem>> tracks, ClipItem ref) {
        if (ref == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }

        VideoClip videoClip = ((MediaClip) ref).getClip();

        ClipItem nextItem = getItemInTrack(ref.getLayerIndex(), ref.getTrackIndex() + 1);
        if (nextItem != null) {
            long queryDiff = nextItem.getTimelineStart() - ref.getTimelineStart();
            if (ref.getDuration() > queryDiff) {
                long sourceDuration = videoClip.getSourceDuration();

                long duration = Math.min(ref.getDuration(), nextItem.getTimelineStart() - ref.getTimelineStart());
                ref.setTrimEnd(videoClip.getFractionOfSource(videoClip.getFadeInDuration() + duration * 1.0F / sourceDuration));

                for (int i = 0; i < 3 && ref.getTimelineEnd() + 1 > nextItem.getTimelineStart(); i++) {
                    long endDiff = nextItem.getTimelineStart() - 1 - ref.getTimelineEnd();
                    ref.setTrimEnd(videoClip.getFractionOfSource(videoClip.getFadeOutDuration() + endDiff * 1.0F / sourceDuration));
                }
            }
        }
    }
}

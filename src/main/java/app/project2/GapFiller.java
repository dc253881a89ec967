/*
 * Copies a clip list, drops clips that start at or after the duration limit, and inserts a
 * media-less clip into each hole between consecutive clips of one layer, so every layer runs
 * without gaps from 0.
 */
package app.project2;

import com.jalralin.instashot.videoengine.VideoClip;

import java.util.ArrayList;
import java.util.List;

class GapFiller {

    // Copies the clips and inserts an empty clip wherever a layer has a gap before a clip.
    public List<VideoClip> fillGaps(List<VideoClip> clips, long maxTimelineDuration) {
        List<VideoClip> result = new ArrayList<>();
        if (clips == null || clips.isEmpty()) {
            return result;
        }
        // Input must be grouped by layer and sorted by start within each layer. trackEnd restarts
        // at 0 on each layer change, so a layer whose first clip starts at 500 gets a gap clip
        // covering 0 to 500.
        int currentTrack = 0;
        long trackEnd = 0;
        for (VideoClip clip : clips) {
            if (clip.getTimelineStart() >= maxTimelineDuration) {
                continue;
            }
            if (currentTrack != clip.getLayerIndex()) {
                currentTrack = clip.getLayerIndex();
                trackEnd = 0;
            }
            if (clip.getTimelineStart() > trackEnd) {
                VideoClip gap = new VideoClip(null);
                gap.setMediaInfo(null);
                gap.setLayerIndex(clip.getLayerIndex());
                gap.setTimelineStart(trackEnd);
                gap.setTrimStart(0L);
                gap.setTrimEnd(clip.getTimelineStart() - trackEnd);
                gap.setDuration(clip.getTimelineStart() - trackEnd);
                result.add(gap);
            }
            result.add(new VideoClip(clip));
            trackEnd = clip.getTimelineEnd();
        }
        return result;
    }
}

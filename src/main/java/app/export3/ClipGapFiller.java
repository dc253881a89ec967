/*
 * Copies each clip into a new list and inserts a silent placeholder (null path) wherever a clip
 * starts later than the previous clip on the same row ended. Clips starting at or after
 * lastCompositionTime are dropped, and null or empty input gives an empty list.
 */
package app.export3;

import com.jalralin.instashot.videoengine.VideoClip;

import java.util.ArrayList;
import java.util.List;

class ClipGapFiller {
    public List<VideoClip> fillGaps(List<VideoClip> clips, long lastCompositionTime) {
        List<VideoClip> finalClips = new ArrayList<>();
        if (clips == null || clips.isEmpty()) {
            return finalClips;
        }
        int row = 0;
        long prevEndTime = 0;
        for (VideoClip clip : clips) {
            if (clip.getSourceStart() >= lastCompositionTime) {
                continue;
            }
            // The gap baseline restarts at 0 on each row change, so clips must arrive grouped by
            // row and ordered by source start.
            if (row != clip.getRow()) {
                row = clip.getRow();
                prevEndTime = 0;
            }
            // Example: previous end 200 and next start 500 give a placeholder at source start 200
            // lasting 300.
            if (clip.getSourceStart() > prevEndTime) {
                VideoClip silentClip = new VideoClip();
                silentClip.setPath(null);
                silentClip.setRow(clip.getRow());
                silentClip.setSourceStart(prevEndTime);
                silentClip.setStartTime(0);
                silentClip.setEndTime(clip.getSourceStart() - prevEndTime);
                silentClip.setDuration(clip.getSourceStart() - prevEndTime);
                finalClips.add(silentClip);
            }
            finalClips.add(new VideoClip(clip));
            prevEndTime = clip.getSourceEnd();
        }

        return finalClips;
    }
}

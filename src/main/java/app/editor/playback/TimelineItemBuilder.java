/*
 * Captures the editor's current state into a TimelineSnapshot for history. getCurrentState chains
 * five steps, each copying one service's data into the snapshot and returning this: project clips,
 * duration, ratios and paths; audio manager items; clip manager items; media manager clips; and a
 * graphic item copy. These are the fields PlaybackSync.apply checks when it replays a state.
 */
package app.editor.playback;

import android.content.Context;

import com.jalralin.instashot.common.TimelineSnapshot;

import app.graphic.edit.ItemSnapshotUtils;

import java.util.ArrayList;
import java.util.List;

class TimelineItemBuilder extends StateProvider {

    TimelineItemBuilder(Context context) {
        super(context);
    }

    private TimelineItemBuilder applyVolume(TimelineSnapshot snapshot) {
        snapshot.effectClips = services.mediaManager.getClipsCopy();
        return this;
    }

    private TimelineItemBuilder applySpeed(TimelineSnapshot snapshot) {
        snapshot.clipSegments = services.clipManager.cloneItems();
        return this;
    }

    private TimelineItemBuilder applyCrop(TimelineSnapshot snapshot) {
        // Rewrites the two ratios applyTimeline already set, because this step runs last in the
        // chain.
        snapshot.offsetX = services.projectManager.getGlobalRatio();
        snapshot.offsetY = services.projectManager.getBaseRatio();
        snapshot.cropInfo = ItemSnapshotUtils.captureSnapshotCopy(context);
        return this;
    }

    private TimelineItemBuilder applyAnimation(TimelineSnapshot snapshot) {
        // Wrapped in a new list, so the snapshot holds its own list object.
        snapshot.pipClips = new ArrayList<>(services.audioManager.getItemsCopy());
        return this;
    }

    private TimelineItemBuilder applyTimeline(TimelineSnapshot snapshot) {
        snapshot.offsetX = services.projectManager.getGlobalRatio();
        snapshot.offsetY = services.projectManager.getBaseRatio();
        snapshot.startTime = services.projectManager.getTotalDuration();
        snapshot.mediaClips = services.projectManager.getClipInfos();
        snapshot.tags = collectClipPaths();
        return this;
    }

    private List<String> collectClipPaths() {
        List<String> paths = new ArrayList<>();
        // Produces one media path per project clip, in clip order.
        for (int i = 0; i < services.projectManager.getClipCount(); i++) {
            paths.add(services.projectManager.getClip(i).getMediaPath());
        }
        return paths;
    }

    @Override
    TimelineSnapshot getCurrentState() {
        TimelineSnapshot snapshot = new TimelineSnapshot();
        this.applyTimeline(snapshot).applyAnimation(snapshot).applySpeed(snapshot)
                .applyVolume(snapshot).applyCrop(snapshot);
        return snapshot;
    }
}

/*
 * Snapshots the current timeline into a new Project for history. It takes the clip list, clip
 * paths, duration, volume and speed from projectManager, pip clips from styleManager, effects from
 * effectManager, audioClips from memoryManager and filter from ItemRestoreHelper. Each setter
 * returns this, so currentState chains them all in one expression.
 */
package app.history;

import android.content.Context;

import com.jalralin.instashot.common.Project;

import alrevia.ItemRestoreHelper;

import java.util.ArrayList;
import java.util.List;

class MediaStateBuilder extends HistoryProvider {
    MediaStateBuilder(Context context) {
        super(context);
    }

    private MediaStateBuilder setFilterState(Project project) {
        project.audioClips = registry.memoryManager.getClipsCopy();
        return this;
    }

    private MediaStateBuilder setOverlayState(Project project) {
        project.effects = registry.effectManager.getClipInfosCopy();
        return this;
    }

    /**
     * Writes volume and speed again with the same getters that setTimelineState used. It runs last
     * in the chain, so its values are the ones kept.
     */
    private MediaStateBuilder setAudioState(Project project) {
        project.volume = registry.projectManager.getVolume();
        project.speed = registry.projectManager.getPixelRatio();
        project.filter = ItemRestoreHelper.saveInstanceCopy(context);
        return this;
    }

    private MediaStateBuilder setStickerState(Project project) {
        project.pipClips = registry.styleManager.snapshotClips();
        return this;
    }

    private MediaStateBuilder setTimelineState(Project project) {
        project.volume = registry.projectManager.getVolume();
        project.speed = registry.projectManager.getPixelRatio();
        project.durationUs = registry.projectManager.getTotalDuration();
        project.videoClips = registry.projectManager.getMediaInfoList();
        project.audioPaths = collectClipNames();
        return this;
    }

    /**
     * One path per projectManager clip, in index order; with no clips the list is empty.
     */
    private List<String> collectClipNames() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < registry.projectManager.getClipCount(); i++) {
            list.add(registry.projectManager.getClipAt(i).getPath());
        }
        return list;
    }

    @Override
    Project currentState() {
        // Each call builds a fresh Project rather than updating an earlier one.
        Project project = new Project();
        setTimelineState(project)
                .setStickerState(project)
                .setOverlayState(project)
                .setFilterState(project)
                .setAudioState(project);
        return project;
    }
}

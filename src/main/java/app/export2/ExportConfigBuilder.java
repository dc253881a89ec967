/*
 * Builds a VideoProject for an audio-only export: temp audio and video paths, 30 fps, 44.1 kHz,
 * 128 kbps AAC bitrate, audio on and video off, with the caller's clip items as the video clip
 * list. Callers chain setClipItems, setOutputPath and setDuration, then call build(). build() runs
 * three steps in a fixed order: output setup, then clip assignment, then audio clip setup. The
 * last step resets the audio clip list and runs the gap filling over the clips field.
 */
package app.export2;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.FeatureToggle;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoProject;

import app.settings.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import app.util3.AppUtils;

public class ExportConfigBuilder {
    private Context context;
    private VideoProject config;
    private List<VideoClip> clipItems;
    private List<VideoClip> clips;


    public ExportConfigBuilder(Context context) {
        this.context = context;
        this.config = new VideoProject();
    }

    /**
     * Walks the clips and copies each one into audioClips, putting a path-less silent clip before
     * it when it starts after the previous clip's end on the same track. Gaps come out right only
     * when each track's clips are next to each other and ordered by start.
     */
    private void fillGaps() {
        if (clips == null) {
            return;
        }
        int trackIndex = 0;
        long start = 0;
        for (VideoClip clip : clips) {
            // Clips ending at or after the project duration are dropped and do not move start, so
            // the next gap is measured from the last kept clip.
            if (clip.getEndTime() >= config.duration) {
                continue;
            }

            // On a new track, start goes back to 0 so that track's first gap begins at timeline
            // zero.
            if (trackIndex != clip.getTrackIndex()) {
                trackIndex = clip.getTrackIndex();
                start = 0;
            }

            // Gap length is measured to the clip's start time. Example: start 0, clip
            // starting at 5,000,000 gives a 5,000,000 silent clip.
            if (clip.getTimelineStart() > start) {
                VideoClip emptyClip = new VideoClip(null);
                emptyClip.setPath(null);
                emptyClip.setTrackIndex(clip.getTrackIndex());
                emptyClip.setStartTime(start);
                emptyClip.setTrimStart(0);
                emptyClip.setDuration(clip.getTimelineStart() - start);
                emptyClip.setSourceDuration(clip.getTimelineStart() - start);
                this.config.audioClips.add(emptyClip);
            }

            VideoClip newClip = new VideoClip(clip);
            this.config.audioClips.add(newClip);

            start = clip.getTimelineEnd();
        }
    }


    /**
     * setupOutput puts an empty videoClips list in place, then applyClipItems replaces it with
     * clipItems, which stays null if setClipItems was never called. setDuration must come before
     * build, because fillGaps compares against the duration.
     */
    public VideoProject build() {
        setupOutput();
        applyClipItems();
        initClips();
        return this.config;
    }

    public ExportConfigBuilder setClipItems(List<VideoClip> clipItems) {
        this.clipItems = clipItems;
        return this;
    }

    private void initClips() {
        this.config.audioBitrate = 128000;
        this.config.audioClips = new ArrayList<>();
        fillGaps();
    }


    private void setupOutput() {
        this.config.draftPath = AppPreferences.getDraftPath(context);
        // A path given earlier through setOutputPath is kept; only an empty one falls back to the
        // app root's .tempAudio.
        if (TextUtils.isEmpty(config.audioPath)) {
            this.config.audioPath = AppUtils.getAppRootDir(context) + "/.tempAudio";
        }

        config.frameRate = 30;
        this.config.videoPath = AppUtils.getAppRootDir(context) + "/.tempVideo";

        config.sampleRate = 44100;
        config.audioType = 0;
        config.isAudioEnabled = true;
        config.isVideoEnabled = false;
        config.useHardwareDecoder = FeatureToggle.useHardwareDecoder();
        this.config.videoClips = new ArrayList<>();
    }

    private void applyClipItems() {
        this.config.videoClips = this.clipItems;
    }

    /**
     * The same path becomes both the audio path and the final output path.
     */
    public ExportConfigBuilder setOutputPath(String audioPath) {
        config.audioPath = audioPath;
        config.outputPath = audioPath;
        return this;
    }

    public ExportConfigBuilder setDuration(long duration) {
        config.duration = duration;
        return this;
    }
}

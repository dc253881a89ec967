/*
 * Assembles a VideoProject through chained setters and a final build, from a context, a clip list,
 * an output path and a total duration. build first fills fixed defaults and paths, then puts the
 * given clips in place. It then rebuilds audioClips from clipItems, with empty clips filling the
 * gaps. The setters write into the same project object, so they must come before build, and
 * setDuration decides which clips fillGaps keeps.
 */
package project;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.FeatureToggle;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoProject;

import java.util.ArrayList;
import java.util.List;

import app.export.AppPrefs;

import app.util2.AppUtils;

import strings.StringDecoder;

public class ProjectBuilder {
    private static final String TAG = StringDecoder.decode("", "");
    private List<VideoClip2> clips;
    private List<VideoClip> clipItems;
    private Context context;
    private VideoProject project;

    public ProjectBuilder(Context context) {
        this.context = context;
        this.project = new VideoProject();
    }

    // Copies the clips into the project, inserting an empty clip wherever a clip
    // starts after the end of the previous clip on the same track.
    private void fillGaps() {
        if (this.clipItems == null) {
            return;
        }
        int trackIndex = 0;
        long lastEnd = 0;
        for (VideoClip videoClip : this.clipItems) {
            // Only clips starting before totalDuration are added; if setDuration was never called
            // it is 0, so every clip starting at 0 or later is dropped.
            if (videoClip.getStartTime() < this.project.totalDuration) {
                // lastEnd resets to 0 on each track change, so clips are expected grouped by track
                // and sorted by start. Example: clips at 0-2 s and 5-7 s on one track produce a
                // gap clip starting at 2 s and lasting 3 s. A clip starting at or before lastEnd
                // gets no gap.
                if (trackIndex != videoClip.getTrackIndex()) {
                    trackIndex = videoClip.getTrackIndex();
                    lastEnd = 0;
                }
                if (videoClip.getStartTime() > lastEnd) {
                    // The gap clip has no media path, offset 0, and both duration and source end
                    // set to the gap length.
                    VideoClip gapClip = new VideoClip(null);
                    gapClip.setMediaPath(null);
                    gapClip.setTrackIndex(videoClip.getTrackIndex());
                    gapClip.setStartTime(lastEnd);
                    gapClip.setOffset(0L);
                    gapClip.setDuration(videoClip.getStartTime() - lastEnd);
                    gapClip.setSourceEnd(videoClip.getStartTime() - lastEnd);
                    this.project.audioClips.add(gapClip);
                }
                VideoClip copy = new VideoClip(videoClip);
                this.project.audioClips.add(copy);
                lastEnd = videoClip.getEndTime();
            }
        }
    }

    private void initTracks() {
        this.project.outputHeight = 128000;
        // audioClips is replaced on every build, so fillGaps starts from an empty list.
        this.project.audioClips = new ArrayList();
        fillGaps();
    }

    private void initDefaults() {
        this.project.thumbnailPath = AppPrefs.getDeviceId(this.context);
        // A path set earlier by setOutputPath is kept; only an empty one is replaced by a path
        // under the app's base directory.
        if (TextUtils.isEmpty(this.project.backgroundImagePath)) {
            VideoProject videoProject = this.project;
            StringBuilder sb = new StringBuilder();
            sb.append(AppUtils.getBaseDir(this.context));
            sb.append(StringDecoder.decode("", ""));
            videoProject.backgroundImagePath = sb.toString();
        }
        this.project.volume = 30.0f;
        StringBuilder audioPath = new StringBuilder();
        audioPath.append(AppUtils.getBaseDir(this.context));
        audioPath.append(StringDecoder.decode("", ""));
        this.project.audioPath = audioPath.toString();
        this.project.bitrate = 44100;
        this.project.fps = 0;
        this.project.finished = true;
        this.project.enableAudio = false;
        this.project.useHardwareDecoder = FeatureToggle.isHardwareDecodeEnabled();
        // applyClips, which build calls next, overwrites this empty list with whatever setClips
        // passed, or null if setClips was never called.
        this.project.clips = new ArrayList();
    }

    private void applyClips() {
        this.project.clips = this.clips;
    }

    public VideoProject build() {
        initDefaults();
        applyClips();
        initTracks();
        return this.project;
    }

    public ProjectBuilder setClips(List<VideoClip2> clips) {
        this.clips = clips;
        return this;
    }

    /**
     * Sets both the background image path and the source path to the same value.
     */
    public ProjectBuilder setOutputPath(String path) {
        this.project.backgroundImagePath = path;
        this.project.sourcePath = path;
        return this;
    }

    public ProjectBuilder setDuration(long duration) {
        this.project.totalDuration = duration;
        return this;
    }
}

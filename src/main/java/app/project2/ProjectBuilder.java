/*
 * Assembles a VideoProject through chained setters. The constructor fills one shared project with
 * defaults and a storage description. Each setter writes a field, with some also filtering,
 * normalizing, sorting or validating the lists they receive, and returns the builder. build()
 * finishes the project and returns it. build() depends on earlier setters: it gap-fills the list
 * stored by setVideoClips up to the value from setDuration, and it overwrites the ratio taken from
 * setVideoEntries when setReverse or setFixedSize enabled their flags. The clip-list setters keep
 * the caller's non-empty lists by reference, so later changes to those lists show in the project.
 */
package app.project2;

import android.content.Context;

import app.export3.EditErrorDumper;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem3;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.FeatureToggle;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.mvp.presenter.BitrateHelper;
import com.jalralin.track.TrackSizes;

import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;

import strings.StringDecoder;

import app.export.AppPrefs;

import app.util2.AppDiagnostics;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProjectBuilder {

    private static final String tag =
            StringDecoder.decode("", "");
    private final Context context;
    /**
     * The single project every setter writes into. build() returns this same object, so setter
     * calls made after build() still change it.
     */
    private final VideoProject config;

    /**
     * projectName is filled only after createConfig() has created the project. It gets
     * StorageDumper's text, one line per storage volume, which is empty if listing fails at once.
     */
    public ProjectBuilder(Context context) {
        this.context = context;
        this.config = createConfig();
        this.config.projectName = StorageDumper.describeVolumes(context);
    }

    /**
     * Defaults such as volume 30 can later be replaced by setVolume. bitrate, fps, finished and
     * enableAudio have no setter here and keep these values. Both paths append a fixed suffix to
     * AppUtils.getBaseDir.
     */
    private VideoProject createConfig() {
        VideoProject config = new VideoProject();
        config.thumbnailPath = AppPrefs.getDeviceId(this.context);
        config.backgroundImagePath =
                AppUtils.getBaseDir(this.context) + StringDecoder.decode("", "");
        config.audioPath =
                AppUtils.getBaseDir(this.context) + StringDecoder.decode("", "");
        config.volume = 30;
        config.bitrate = 44100;
        config.fps = 0;
        config.finished = true;
        config.enableAudio = false;
        config.useHardwareDecoder = FeatureToggle.useHardwareDecoder();
        config.showBorder = FeatureToggle.showBorder();
        return config;
    }

    /**
     * Orders by ascending timeline start. Long.compare avoids the overflow that subtracting two
     * longs and narrowing the result to int could cause.
     */
    private static int compareByStartTime(EffectClip a, EffectClip b) {
        return Long.compare(a.getTimelineStart(), b.getTimelineStart());
    }

    /**
     * outputHeight is computed from the raw lists before gap filling. GapFiller then drops clips
     * starting at or after totalDuration, so setDuration must be called before build().
     */
    private void applyClipRanges() {
        this.config.outputHeight = BitrateHelper.computeMaxBitrate(this.config.clips,
                this.config.audioClips);
        this.config.audioClips =
                new GapFiller().fillGaps(this.config.audioClips, this.config.totalDuration);
    }

    /**
     * Rewrites clips in place. For each clip with a valid speed config, a VideoClipItem copy takes
     * that config's media and resets its bounds, and is copied back into the clip. Only then are
     * the speed points, the speed (back to 1.0) and the speed config cleared, since the media is
     * read from that config. Returns the same list, or an immutable empty list for null or empty
     * input.
     */
    private List<VideoClip2> normalizeVideoClips(List<VideoClip2> clips) {
        if (clips == null || clips.isEmpty()) {
            return Collections.emptyList();
        }
        for (VideoClip2 videoClip : clips) {
            if (videoClip.getSpeedConfig().isValid()) {
                VideoClipItem newClip = new VideoClipItem(videoClip);
                newClip.setMediaInfoAndResetBounds(videoClip.getSpeedConfig().getMediaInfo());
                videoClip.copyFrom(newClip, false);
                videoClip.clearSpeedPoints();
                videoClip.setPlaybackSpeed(1.0f);
                videoClip.getSpeedConfig().clear();
            }
        }
        return clips;
    }

    /**
     * Same in-place rewrite for picture-in-picture entries, driven by the clip's sub-clip info.
     * Afterwards the PipItem's bounds are reset from the clip's new trim start and end, and its
     * range from the new start and end times, so the wrapper matches the clip.
     */
    private List<PipItem> normalizeAudioClips(List<PipItem> clips) {
        if (clips == null || clips.isEmpty()) {
            return Collections.emptyList();
        }
        for (PipItem clip : clips) {
            VideoClip videoClip = clip.getClip();
            if (videoClip.getSubClipInfo().isValid()) {
                EditableClip newClip = new EditableClip(videoClip);
                newClip.setMediaSource(videoClip.getSubClipInfo().getSmoothedFileInfo());
                videoClip.copyFields(newClip, false);
                videoClip.clearSpeedPoints();
                videoClip.setSpeed(1.0f);
                videoClip.getSubClipInfo().clear();
                clip.setLowerBound(videoClip.getTrimStart());
                clip.setUpperBound(videoClip.getTrimEnd());
                clip.setRange(videoClip.getStartTime(), videoClip.getEndTime());
            }
        }
        return clips;
    }

    /**
     * Keeps only StickerItem entries, in input order, in a fresh list that replaces any earlier
     * one. A null list throws NullPointerException in the loop.
     */
    public ProjectBuilder setImageItems(List<GraphicItem> items) {
        this.config.imageItems = new ArrayList<>();
        for (GraphicItem item : items) {
            if (item instanceof StickerItem) {
                config.imageItems.add((StickerItem) item);
            }
        }
        return this;
    }

    /**
     * Same filtering for TextItem entries, stored in stickerItems and replacing any earlier list.
     */
    public ProjectBuilder setTextItems(List<GraphicItem> items) {
        this.config.stickerItems = new ArrayList<>();
        for (GraphicItem item : items) {
            if (item instanceof TextItem) {
                config.stickerItems.add((TextItem) item);
            }
        }
        return this;
    }

    public ProjectBuilder setDuration(long duration) {
        this.config.totalDuration = duration;
        return this;
    }

    /**
     * Stores milliseconds in outputWidth, so 15 becomes 15000. The int multiplication overflows
     * above 2147483 seconds.
     */
    public ProjectBuilder setDurationSeconds(int seconds) {
        config.outputWidth = seconds * 1000;
        return this;
    }

    public ProjectBuilder setPipEffect(PipEffectData data) {
        this.config.pipEffectData = data;
        return this;
    }

    public ProjectBuilder setHeight(int height) {
        this.config.canvasHeight = height;
        return this;
    }

    public ProjectBuilder setWidth(int width) {
        this.config.canvasWidth = width;
        return this;
    }

    /**
     * A set hasWatermark or lockAspect flag forces playbackRatio to -1.0, replacing the ratio from
     * setVideoEntries. Clip ranges are applied before AppDiagnostics.scaleToLimit receives the
     * project.
     */
    public VideoProject build() {
        if (this.config.hasWatermark || this.config.lockAspect) {
            this.config.playbackRatio = -1.0D;
        }
        applyClipRanges();
        AppDiagnostics.scaleToLimit(this.context, this.config);
        return this.config;
    }

    /**
     * The kept ImageItem objects are themselves changed: hardware acceleration is turned off on
     * the caller's item before it is added.
     */
    public ProjectBuilder setCoverItems(List<GraphicItem> items) {
        this.config.overlayItems = new ArrayList<>();
        for (GraphicItem item : items) {
            if (item instanceof ImageItem) {
                ImageItem imageItem = (ImageItem) item;
                imageItem.setHwAcceleration(false);
                this.config.overlayItems.add(imageItem);
            }
        }
        return this;
    }

    /**
     * Stores the list as audioClips, which build() later gap-fills. TrackValidator only logs,
     * reports and may show a toast, and it sorts its own grouped copies, so this list is not
     * reordered here.
     */
    public ProjectBuilder setVideoClips(List<VideoClip> items) {
        this.config.audioClips = items;
        new TrackValidator().checkTracks(this.context, items,
                TrackSizes.getFrameIntervalMicros());
        return this;
    }

    public ProjectBuilder setOutputPath(String outputPath) {
        this.config.textMarker = outputPath;
        return this;
    }

    /**
     * Sorts the caller's list in place by ascending start before validation, since effects holds
     * the same reference. The sort is stable, so equal starts keep their order.
     */
    public ProjectBuilder setSortedVideoClips(List<EffectClip> clips) {
        this.config.effects = clips;
        Collections.sort(
                this.config.effects,
                (a, b) -> compareByStartTime(a, b));
        new TrackValidator().checkTracks(this.context, clips,
                TrackSizes.getFrameIntervalMicros());
        return this;
    }

    public ProjectBuilder setGravity(int gravity) {
        this.config.canvasMode = gravity;
        return this;
    }

    public ProjectBuilder setVolume(int volume) {
        this.config.volume = volume;
        return this;
    }

    public ProjectBuilder setSpeed(int speed) {
        this.config.selectedIndex = speed;
        return this;
    }

    public ProjectBuilder setFilterItem(ImageItem3 item) {
        return this;
    }

    public ProjectBuilder setRotation(int rotation) {
        this.config.rotation = rotation;
        return this;
    }

    /**
     * entries must not be null: normalizeVideoClips accepts null, but the isEmpty check and the
     * loop below do not. playbackRatio comes from the first clip's scale after normalization.
     * Volume-adjusted clips take their volume from toVideoClipProperty().
     */
    public ProjectBuilder setVideoEntries(List<VideoClip2> entries) {
        this.config.clips = normalizeVideoClips(entries);
        if (!entries.isEmpty()) {
            this.config.playbackRatio = entries.get(0).getScale();
        }
        for (VideoClip2 clip : entries) {
            if (clip.isVolumeAdjusted()) {
                clip.setVolume(clip.toVideoClipProperty().volume);
            }
        }
        return this;
    }

    public ProjectBuilder setEffectItems(List<GraphicItem> items) {
        this.config.textItems =
                new ArrayList<>();
        for (GraphicItem item : items) {
            if (item instanceof ImageItem4) {
                config.textItems.add((ImageItem4) item);
            }
        }
        return this;
    }

    public ProjectBuilder setClipName(String name) {
        this.config.sourcePath = name;
        return this;
    }

    /**
     * The normalized entries go to filters. Volume-adjusted clips take the volume from the item's
     * toVideoClipProperty(). The list is then passed to EditErrorDumper together with
     * TrackSizes.getIdleTimeoutMicros(). A null list throws in the loop.
     */
    public ProjectBuilder setAudioClips(List<PipItem> entries) {
        this.config.filters = normalizeAudioClips(entries);
        for (PipItem clip : entries) {
            if (clip.getClip().isVolumeAdjusted()) {
                clip.getClip().setVolume(clip.toVideoClipProperty().volume);
            }
        }
        new EditErrorDumper().dumpErrors(this.context, entries,
                TrackSizes.getIdleTimeoutMicros());
        return this;
    }

    public ProjectBuilder setPipClips(List<VideoClip2> clips) {
        this.config.pipClips = clips;
        return this;
    }

    public ProjectBuilder setMuted(boolean muted) {
        this.config.muted = muted;
        return this;
    }

    public ProjectBuilder setFrameRate(int fps) {
        this.config.mainIndex = fps;
        return this;
    }

    /**
     * build() reads hasWatermark and, when it is true, discards the playback ratio.
     */
    public ProjectBuilder setReverse(boolean enabled) {
        this.config.hasWatermark = enabled;
        return this;
    }

    public ProjectBuilder setLooping(boolean enabled) {
        this.config.pipMode = enabled;
        return this;
    }

    /**
     * build() reads lockAspect and, when it is true, discards the playback ratio the same way.
     */
    public ProjectBuilder setFixedSize(boolean fixed) {
        this.config.lockAspect = fixed;
        return this;
    }
}

/*
 * Builds a VideoProject export configuration through chained setters. The constructor fills
 * defaults: paths from preferences and the app root, 30 fps, 44100 Hz audio, decoder and border
 * flags, and a storage volume description. Setters store or filter clip and item lists, some
 * rewriting clips in place; several also run EditErrorDumper on what they receive. build() clears
 * the output ratio for previews, estimates the bit rate, fills audio gaps up to fillUntilTime, and
 * applies InstallChecker.limitResolution before returning the same config object.
 */
package app.export3;

import android.content.Context;

import app.settings.AppPreferences;
import app.util3.AppUtils;
import app.util3.InstallChecker;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.MosaicItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;
import com.jalralin.instashot.FeatureToggle;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.mvp.presenter.EstimatedBitRateHelper;
import com.jalralin.track.TrackDimens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;

public class ExportConfigBuilder {
    /**
     * The single config instance every setter mutates and build() returns, so one builder yields
     * one shared object.
     */
    private final VideoProject config;
    private final Context context;

    public ExportConfigBuilder(Context context) {
        this.context = context;
        this.config = createDefaultConfig();
        // Records the device's storage volumes in the config as descriptive text.
        this.config.storageInfo = StorageInfo.describeStorageVolumes(context);
    }

    private VideoProject createDefaultConfig() {
        VideoProject config = new VideoProject();

        // 基础路径设置
        config.draftPath = AppPreferences.getDraftPath(context);
        config.tempAudioPath = AppUtils.getAppRootDir(context) + "/.tempAudio";
        config.tempVideoPath = AppUtils.getAppRootDir(context) + "/.tempVideo";

        // setQuality later overwrites this frameRate with the value it receives.
        config.frameRate = 30.0f;  // 固定帧率
        config.sampleRate = 44100;  // 采样率
        config.audioFormat = 0;  // 音频格式
        config.hasAudio = true;  // 包含音频
        config.isVideoOnly = false;  // 非纯视频导出

        // Decoder and border flags come from FeatureToggle when the builder is constructed, not
        // when build() runs.
        config.useHardwareDecoder = FeatureToggle.useHardwareDecoder();
        config.showBorder = FeatureToggle.showBorder();

        return config;
    }

    /**
     * Orders effect clips by source start ascending, despite the method name.
     */
    private static int compareByDuration(EffectClip lhs2, EffectClip rhs2) {
        return Long.compare(lhs2.getSourceStart(), rhs2.getSourceStart());
    }

    /**
     * The bit rate is estimated from the audio list before gap placeholders are added, and
     * fillUntilTime must already be set when build() runs.
     */
    private void applyTimeline() {
        config.estimatedBitRate = EstimatedBitRateHelper.estimateBitRate(config.videoClips, config.audioClips);

        ClipGapFiller clipGapFiller = new ClipGapFiller();
        config.audioClips = clipGapFiller.fillGaps(config.audioClips, config.fillUntilTime);
    }

    /**
     * Despite its name it is applied to video clips. Each clip with valid sub-clip info has its
     * media source switched to the smoothed file, its speed points cleared, its speed reset to 1
     * and its sub-clip info cleared. Clips are changed in place and the same list is returned;
     * null or empty input gives an immutable empty list.
     */
    private List<VideoClip> filterEnabledAudio(List<VideoClip> clips) {
        if (clips == null || clips.isEmpty()) {
            return Collections.emptyList();
        }
        for (VideoClip clip : clips) {
            if (clip.getSubClipInfo().isValid()) {
                EditableClip editableClip = new EditableClip(clip);
                editableClip.setMediaSource(clip.getSubClipInfo().getSmoothedFileInfo());
                clip.copyFields(editableClip, false);
                clip.clearSpeedPoints();
                clip.setSpeed(1);
                clip.getSubClipInfo().clear();
            }
        }
        return clips;
    }

    /**
     * Applies the same smoothed-source rewrite to each picture-in-picture item's clip, then resets
     * the item's bounds to the clip's trim range and its range to the clip's start and end times.
     */
    private List<PipItem> filterEnabledVideo(List<PipItem> items) {
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        }
        for (PipItem item : items) {
            VideoClip clip = item.getClip();
            if (clip.getSubClipInfo().isValid()) {
                EditableClip editableClip = new EditableClip(clip);
                editableClip.setMediaSource(clip.getSubClipInfo().getSmoothedFileInfo());
                clip.copyFields(editableClip, false);
                clip.clearSpeedPoints();
                clip.setSpeed(1);
                clip.getSubClipInfo().clear();
                item.setLowerBound(clip.getTrimStart());
                item.setUpperBound(clip.getTrimEnd());
                item.setRange(clip.getStartTime(), clip.getEndTime());
            }
        }
        return items;
    }

    // ========== Builder 方法 ==========

    public ExportConfigBuilder setWatermark(WatermarkItem watermarkItem) {
        return this;
    }

    public ExportConfigBuilder setRotationAngle(int rotationAngle) {
        config.rotationAngle = rotationAngle;
        return this;
    }

    /**
     * Stores the caller's list as is; build() later replaces it with a gap-filled copy.
     */
    public ExportConfigBuilder setAudioClips(List<VideoClip> audioClips) {
        config.audioClips = audioClips;

        EditErrorDumper dumper = new EditErrorDumper();
        dumper.dumpErrors(context, audioClips, TrackDimens.getFrameDurationUs());

        return this;
    }

    /**
     * videoClips must not be null, since it is used directly after filtering. The output ratio is
     * taken from the first clip's scale.
     */
    public ExportConfigBuilder setVideoClips(List<VideoClip> videoClips) {
        config.videoClips = filterEnabledAudio(videoClips);

        if (!videoClips.isEmpty()) {
            config.outputRatio = videoClips.get(0).getScale();
        }

        // Clips marked as volume-adjusted get their volume reset from the value in their clip
        // property.
        for (VideoClip clip : videoClips) {
            if (clip.isVolumeAdjusted()) {
                clip.setVolume(clip.toClipProperty().volume);
            }
        }
        return this;
    }

    /**
     * Keeps only MosaicItem instances, in a freshly allocated list.
     */
    public ExportConfigBuilder setMosaicItems(List<GraphicItem> mosaicItems) {
        config.mosaicItems = new ArrayList<>();
        for (GraphicItem item : mosaicItems) {
            if (item instanceof MosaicItem) {
                config.mosaicItems.add((MosaicItem) item);
            }
        }
        return this;
    }

    public ExportConfigBuilder setTag(String saveTag) {
        config.tag = saveTag;
        return this;
    }

    /**
     * items must not be null, since it is iterated after filtering. Errors are checked against the
     * snap threshold rather than the frame duration.
     */
    public ExportConfigBuilder setPipItems(List<PipItem> items) {
        config.pipItems = filterEnabledVideo(items);

        for (PipItem item : items) {
            if (item.getClip().isVolumeAdjusted()) {
                item.getClip().setVolume(item.toVideoClipProperty().volume);
            }
        }
        EditErrorDumper dumper = new EditErrorDumper();
        dumper.dumpErrors(context, items, TrackDimens.getSnapThresholdUs());
        return this;
    }

    public ExportConfigBuilder setAudioOnly(boolean audioOnly) {
        config.audioOnly = audioOnly;
        return this;
    }

    public ExportConfigBuilder setQuality(int quality) {
        config.frameRate = quality;
        return this;
    }

    public ExportConfigBuilder setPreviewOnly(boolean previewonly) {
        config.isPreviewOnly = previewonly;
        return this;
    }

    public ExportConfigBuilder setFastPreview(boolean fastPreview) {
        config.isFastPreview = fastPreview;
        return this;
    }

    /**
     * Sticker items are stored in config.imageItems.
     */
    public ExportConfigBuilder setStickerItems(List<GraphicItem> stickerItems) {
        config.imageItems = new ArrayList<>();

        for (GraphicItem item : stickerItems) {
            if (item instanceof StickerItem) {
                config.imageItems.add((StickerItem) item);
            }
        }
        return this;
    }

    /**
     * Text items are stored in config.stickerItems.
     */
    public ExportConfigBuilder setTextItems(List<GraphicItem> textItems) {
        config.stickerItems = new ArrayList<>();
        for (GraphicItem item : textItems) {
            if (item instanceof TextItem) {
                config.stickerItems.add((TextItem) item);
            }
        }
        return this;
    }

    public ExportConfigBuilder setFillUntilTime(long fillUntilTime) {
        config.fillUntilTime = fillUntilTime;
        return this;
    }

    public ExportConfigBuilder setMaxDurationSec(int maxDurationSec) {
        // Converts seconds to milliseconds in int arithmetic; for example, 60 becomes 60000.
        config.maxDurationMs = maxDurationSec * 1000;
        return this;
    }

    /**
     * Each ImageItem kept also has hardware acceleration switched off on the shared item.
     */
    public ExportConfigBuilder setImageItems(List<GraphicItem> graphics) {
        config.overlayItems = new ArrayList<>();
        for (GraphicItem item : graphics) {
            if (item instanceof ImageItem) {
                ImageItem imageItem = (ImageItem) item;
                imageItem.setHwAcceleration(false);
                config.overlayItems.add(imageItem);
            }
        }
        return this;
    }

    public ExportConfigBuilder setOutputPath(String mSavePath) {
        config.outputPath = mSavePath;
        return this;
    }

    public ExportConfigBuilder setEffectClips(List<EffectClip> effectClips) {
        config.effectClips = effectClips;

        // Sorts the caller's list in place by source start.
        Collections.sort(effectClips, (lhs2, rhs2) -> compareByDuration(lhs2, rhs2));

        EditErrorDumper dumper = new EditErrorDumper();
        dumper.dumpErrors(context, effectClips, TrackDimens.getFrameDurationUs());
        return this;
    }

    public ExportConfigBuilder setEncodeMode(int encodeMode) {
        config.encodeMode = encodeMode;
        return this;
    }

    public ExportConfigBuilder setBitRate(int videoBitRate) {
        config.bitRate = videoBitRate;
        return this;
    }

    public ExportConfigBuilder setCodecProfile(int encodeProfileKey) {
        config.codecProfile = encodeProfileKey;
        return this;
    }

    public ExportConfigBuilder setOutputWidth(int outputWidth) {
        config.outputWidth = outputWidth;
        return this;
    }

    public ExportConfigBuilder setOutputHeight(int outputHeight) {
        config.outputHeight = outputHeight;
        return this;
    }

    public ExportConfigBuilder setDuration(long duration) {
        config.duration = duration;
        return this;
    }

    public ExportConfigBuilder setMaxTextureSize(int maxTextureSize) {
        config.maxTextureSize = maxTextureSize;
        return this;
    }

    public ExportConfigBuilder setAudioEnabled(boolean audioEnabled) {
        config.isAudioEnabled = audioEnabled;
        return this;
    }

    public ExportConfigBuilder setLevel(int codecLevel) {
        config.codecLevel = codecLevel;
        return this;
    }

    public ExportConfigBuilder setForceEncode(boolean forceEncode) {
        config.forceEncode = forceEncode;
        return this;
    }

    public ExportConfigBuilder setReverse(boolean reverse) {
        config.isReverse = reverse;
        return this;
    }

    public ExportConfigBuilder setPipEffect(PipEffectData pipEffect) {
        config.pipEffectData = pipEffect;
        return this;
    }

    public ExportConfigBuilder setPipTextures(List<com.jalralin.instashot.videoengine.VideoClip2> pipClips) {
        config.pipClips = pipClips;
        return this;
    }

    public ExportConfigBuilder setFps(int fps) {
        config.fps = fps;
        return this;
    }

    /**
     * Preview and fast preview override any output ratio set by setVideoClips with -1.
     */
    public VideoProject build() {
        if (config.isPreviewOnly || config.isFastPreview) {
            config.outputRatio = -1;
        }

        // Gap filling runs on each build() call, and the resolution limit is applied after the
        // timeline is final.
        applyTimeline();

        InstallChecker.limitResolution(context, config);

        return config;
    }
}

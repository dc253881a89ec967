/*
 * Carries the playback render settings: frame rate, output size, alpha support, video clips, and
 * helpers built from overlay items, audio clips and effect clips. The package-private setters
 * return this for chaining, and each list setter wraps its list in a new selector, sorter or
 * timeline.
 */
package app.export;

import com.jalralin.graphicproc.graphicsitems.MosaicItem;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.List;

/**
 * 渲染配置
 */
class PlaybackConfig {

    /**
     * Defaults to 30; setFrameRate truncates, so 29.97 becomes 29.
     */
    private int frameRate = 30;
    private int width;
    private int height;
    private long durationUs;
    private List<VideoClip> clips;          // 视频片段
    private OverlayItemSelector overlaySelector;
    private AudioClipSorter audioSorter;
    private ClipTimeline timeline;          // 特效片段
    private boolean supportAlpha;

    private void updateDuration() {
        if (clips != null && !clips.isEmpty()) {
            VideoClip last = clips.get(clips.size() - 1);
            // Duration is the end of the last clip in the list: start offset 4,000,000 plus
            // timeline duration 2,000,000 gives 6,000,000. A null or empty list keeps the previous
            // value.
            durationUs = last.getStartOffset() + last.getTimelineDuration();
        }
    }

    public ClipTimeline getTimeline() {
        return timeline;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public List<VideoClip> getClips() {
        return clips;
    }

    public OverlayItemSelector getOverlaySelector() {
        return overlaySelector;
    }

    public AudioClipSorter getAudioSorter() {
        return audioSorter;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public boolean isSupportAlpha() {
        return supportAlpha;
    }

    PlaybackConfig buildTimeline(List<EffectClip> clips) {
        // durationUs is read at this moment, so setClips must run first for the timeline to
        // receive the real duration.
        timeline = new ClipTimeline(clips, durationUs);
        return this;
    }

    PlaybackConfig setFrameRate(float frameRate) {
        this.frameRate = (int) frameRate;
        return this;
    }

    PlaybackConfig setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    PlaybackConfig setClips(List<VideoClip> clips) {
        this.clips = clips;
        updateDuration();
        return this;
    }

    PlaybackConfig setOverlayItems(List<MosaicItem> items) {
        this.overlaySelector = new OverlayItemSelector(items);
        return this;
    }

    PlaybackConfig setAudioClips(List<PipItem> audioClips) {
        this.audioSorter = new AudioClipSorter(audioClips);
        return this;
    }

    PlaybackConfig setSupportAlpha(boolean supportAlpha) {
        this.supportAlpha = supportAlpha;
        return this;
    }
}

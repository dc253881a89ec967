/*
 * Holds the settings for one playback run and is built with chained setters that return this.
 * Several setters wrap the given list in a helper (item filter, effect resolver, order sorter)
 * instead of storing it. durationUs is derived from the clips only inside setClips, so
 * setEffectResolver passes whatever duration exists at that moment; call setClips first for the
 * resolver to receive the real duration.
 */
package app.audio;

import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;
import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;

import java.util.List;

class PlaybackConfig {
    private List<VideoClip2> clips;
    private List<VideoClip2> overlayClips;
    private ActiveItemFilter itemLayers;
    private boolean paused;
    private boolean looping;
    private long durationUs;
    private PipEffectData pipData;
    private ClipEffectResolver effectResolver;
    private ClipOrderSorter transitions;
    private int width;
    private int height;
    /**
     * Stays 30 unless setFrameRate is called.
     */
    private int frameRate = 30;

    /**
     * Duration is the last clip's media time offset plus its timeline duration, for example
     * 10,000,000 + 5,000,000 = 15,000,000 µs. A null or empty list keeps the previous value,
     * initially 0.
     */
    private void updateDuration() {
        if (clips == null || clips.isEmpty()) {
            return;
        }
        VideoClip2 videoClip = clips.get(clips.size()-1);
        durationUs = videoClip.getMediaTimeOffset() + videoClip.getTimelineDuration();

    }

    public ClipEffectResolver getEffectResolver() {
        return effectResolver;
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

    public boolean isPaused() {
        return paused;
    }

    public List<VideoClip2> getClips() {
        return clips;
    }

    public ActiveItemFilter getItemLayers() {
        return itemLayers;
    }

    public List<VideoClip2> getOverlayClips() {
        return overlayClips;
    }

    public PipEffectData getPipData() {
        return pipData;
    }

    public ClipOrderSorter getTransitions() {
        return transitions;
    }

    public long getDurationUs() {
        return durationUs;
    }

    /**
     * The list given here is kept only inside the resolver; it does not touch the overlayClips
     * field.
     */
    PlaybackConfig setEffectResolver(List<EffectClip> overlayClips) {
        this.effectResolver = new ClipEffectResolver(overlayClips, durationUs);
        return this;
    }

    /**
     * The cast truncates toward zero, so 29.97 becomes 29.
     */
    PlaybackConfig setFrameRate(float frameRate) {
        this.frameRate = (int) frameRate;
        return this;
    }

    PlaybackConfig setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    PlaybackConfig setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    PlaybackConfig setClips(List<VideoClip2> clips) {
        this.clips = clips;
        updateDuration();
        return this;
    }

    /**
     * A new filter is built on each call; a null list is allowed and makes the filter return an
     * empty list.
     */
    PlaybackConfig setItemLayers(List<ImageItem4> items) {
        itemLayers = new ActiveItemFilter(items);
        return this;
    }

    /**
     * A new sorter is built on each call; with a null list the sorter skips the time update and
     * leaves the order unchanged.
     */
    PlaybackConfig setTransitions(List<PipItem> transitions) {
        this.transitions = new ClipOrderSorter(transitions);
        return this;
    }

    public PlaybackConfig setOverlayClips(List<VideoClip2> overlayClips) {
        this.overlayClips = overlayClips;
        return this;
    }

    public PlaybackConfig setPaused(boolean paused) {
        this.paused = paused;
        return this;
    }

    public boolean isLooping() {
        return looping;
    }

    public PlaybackConfig setPipData(PipEffectData pipData) {
        this.pipData = pipData;
        return this;
    }
}

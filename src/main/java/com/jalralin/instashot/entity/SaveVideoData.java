/*
 * Parameters of one save job: the clip to write, the output folder, the event label and which mode
 * flag is set (smooth video, smooth pip, down-sample). Instances are built by SaveVideoFactory
 * through chained setters, each returning this. toJson turns them into JSON with the Gson from
 * ViewportCache, and SaveVideoFactory.parseSaveData reads that JSON back.
 */
package com.jalralin.instashot.entity;

import android.content.Context;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.ViewportCache;

import com.google.gson.annotations.SerializedName;

public class SaveVideoData {

    /**
     * createVideoSmoothTask sets editingIndex and index to the same position, while
     * createPipSmoothTask sets them separately.
     */
    @SerializedName("editing_index")
    private int editingIndex;

    @SerializedName("index")
    private int index;

    /**
     * Filled from the duration argument of the smooth-task factories.
     */
    @SerializedName("seek_pos")
    private long seekPos;

    @SerializedName("smooth_video")
    private boolean smoothVideo;

    @SerializedName("smooth_pip")
    private boolean smoothPip;

    @SerializedName("down_sample_video")
    private boolean downSampleVideo;

    @SerializedName("reverse_video")
    private boolean reverseVideo;

    @SerializedName("media_clip")
    private VideoClip mediaClip;

    @SerializedName("output_dir")
    private String outputDir;

    @SerializedName("event_label")
    private String eventLabel;

    /**
     * Package-private, so code outside this package gets instances only from SaveVideoFactory or
     * from parsing JSON.
     */
    SaveVideoData() {
    }

    public int getEditingIndex() {
        return editingIndex;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public int getIndex() {
        return index;
    }

    public VideoClip getMediaClip() {
        return mediaClip;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public long getSeekPos() {
        return seekPos;
    }

    public boolean isDownSampleVideo() {
        return downSampleVideo;
    }

    public boolean isSmoothPip() {
        return smoothPip;
    }

    public boolean isSmoothVideo() {
        return smoothVideo;
    }

    public boolean isReverseVideo() {
        return reverseVideo;
    }

    public SaveVideoData setDownSampleVideo(boolean downSampleVideo) {
        this.downSampleVideo = downSampleVideo;
        return this;
    }

    public SaveVideoData setEditingIndex(int index) {
        this.editingIndex = index;
        return this;
    }

    public SaveVideoData setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
        return this;
    }

    public SaveVideoData setIndex(int index) {
        this.index = index;
        return this;
    }

    public SaveVideoData setMediaClip(VideoClip mediaClip) {
        this.mediaClip = mediaClip;
        return this;
    }

    public SaveVideoData setOutputDir(String path) {
        this.outputDir = path;
        return this;
    }

    public SaveVideoData setSeekPos(long seekPos) {
        this.seekPos = seekPos;
        return this;
    }

    public SaveVideoData setSmoothPip(boolean smoothPip) {
        this.smoothPip = smoothPip;
        return this;
    }

    public SaveVideoData setSmoothVideo(boolean smoothVideo) {
        this.smoothVideo = smoothVideo;
        return this;
    }

    /**
     * Serializes every field, including the whole VideoClip.
     */
    public String toJson(Context context) {
        return ViewportCache.getGson(context).toJson(this);
    }
}

/*
 * Gson-serialized parameters for one video edit: the prepared clip, seek position, pip or video
 * flags, clip and editing indices, output folder, down-sample and reverse flags, and an event
 * label. Setters return this for chaining. The constructor is package-private, so code outside the
 * package gets instances from EditParamsFactory or from Gson. toJson writes the object with the
 * app's Gson, and EditParamsFactory.fromJson reads it back.
 */
package com.jalralin.instashot.entity;

import android.content.Context;

import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.GsonFactory;
import com.google.gson.annotations.SerializedName;

public class VideoEditParams {
    /**
     * The serialized names are the JSON keys that fromJson expects; renaming one stops older JSON
     * from filling that field.
     */
    @SerializedName("media_clip")
    private VideoClip2 mediaClip;
    @SerializedName("seek_pos")
    private long seekPos;
    @SerializedName("smooth_pip")
    private boolean smoothPip;
    @SerializedName("smooth_video")
    private boolean smoothVideo;
    @SerializedName("index")
    private int clipIndex;
    @SerializedName("editing_index")
    private int editingIndex;
    @SerializedName("output_dir")
    private String outputDir;
    @SerializedName("down_sample_video")
    private boolean downSampleVideo;
    @SerializedName("reverse_video")
    private boolean reverseVideo;
    @SerializedName("event_label")
    private String eventLabel;

    /**
     * Gson can use this constructor, so fields whose keys are missing from the JSON stay 0, false
     * or null.
     */
    VideoEditParams() {}

    public int getEditingIndex() {
        return editingIndex;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public int getClipIndex() {
        return clipIndex;
    }

    public VideoClip2 getMediaClip() {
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

    public VideoEditParams setDownSampleVideo(boolean downSampleVideo) {
        this.downSampleVideo = downSampleVideo;
        return this;
    }

    public VideoEditParams setEditingIndex(int editingIndex) {
        this.editingIndex = editingIndex;
        return this;
    }

    public VideoEditParams setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
        return this;
    }

    public VideoEditParams setClipIndex(int clipIndex) {
        this.clipIndex = clipIndex;
        return this;
    }

    public VideoEditParams setMediaClip(VideoClip2 mediaClip) {
        this.mediaClip = mediaClip;
        return this;
    }

    public VideoEditParams setOutputDir(String outputDir) {
        this.outputDir = outputDir;
        return this;
    }

    public VideoEditParams setSeekPos(long seekPos) {
        this.seekPos = seekPos;
        return this;
    }

    public VideoEditParams setSmoothPip(boolean smoothPip) {
        this.smoothPip = smoothPip;
        return this;
    }

    public VideoEditParams setSmoothVideo(boolean smoothVideo) {
        this.smoothVideo = smoothVideo;
        return this;
    }

    /**
     * Produces the text that EditParamsFactory.fromJson parses with a Gson from the same
     * GsonFactory.
     */
    public String toJson(Context context) {
        return GsonFactory.createGson(context).toJson(this);
    }
}

/*
 * Carries the settings for one clip edit session as a Gson-mapped bean. EditConfigFactory fills it
 * through chained setters, toJson writes it out, and EditConfigFactory.fromJson reads it back. The
 * JSON keys come from the annotations, so renaming a Java field keeps stored JSON readable, but
 * changing an annotation value does not.
 */
package com.jalralin.instashot.entity;

import android.content.Context;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.GsonFactory;

import com.google.gson.annotations.SerializedName;

public class ClipEditConfig {
    @SerializedName("media_clip")
    private VideoClip mediaClip;
    @SerializedName("output_dir")
    private String outputDir;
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
    @SerializedName("editing_index")
    private int editingIndex;
    @SerializedName("event_label")
    private String eventLabel;
    @SerializedName("index")
    private int index;

    /**
     * The constructor is package-private, so code outside this package gets new instances from
     * EditConfigFactory, while Gson still creates them reflectively when it parses.
     */
    ClipEditConfig() {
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

    public boolean getDownSampleVideo() {
        return downSampleVideo;
    }

    public boolean getSmoothPip() {
        return smoothPip;
    }

    public boolean getSmoothVideo() {
        return smoothVideo;
    }

    /**
     * Each setter returns this, so a config can be built in one chained expression, as the factory
     * methods do.
     */
    public ClipEditConfig setDownSampleVideo(boolean downSampleVideo) {
        this.downSampleVideo = downSampleVideo;
        return this;
    }

    public ClipEditConfig setEditingIndex(int editingIndex) {
        this.editingIndex = editingIndex;
        return this;
    }

    public ClipEditConfig setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
        return this;
    }

    public ClipEditConfig setIndex(int index) {
        this.index = index;
        return this;
    }

    public ClipEditConfig setMediaClip(VideoClip mediaClip) {
        this.mediaClip = mediaClip;
        return this;
    }

    public ClipEditConfig setOutputDir(String dirName) {
        this.outputDir = dirName;
        return this;
    }

    public ClipEditConfig setSeekPos(long seekPos) {
        this.seekPos = seekPos;
        return this;
    }

    public ClipEditConfig setSmoothPip(boolean smoothPip) {
        this.smoothPip = smoothPip;
        return this;
    }

    public ClipEditConfig setSmoothVideo(boolean smoothVideo) {
        this.smoothVideo = smoothVideo;
        return this;
    }

    /**
     * Serializes with a Gson from GsonFactory.createGson, the same call fromJson uses for parsing.
     */
    public String toJson(Context context) {
        return GsonFactory.createGson(context).toJson(this);
    }
}

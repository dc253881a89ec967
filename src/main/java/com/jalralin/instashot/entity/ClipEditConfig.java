package com.jalralin.instashot.entity;

import android.content.Context;

import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.mvp.presenter.JsonHelper;

import serialization.FieldKey;

public class ClipEditConfig {
    @FieldKey("media_clip")
    private MediaClipInfo mediaClip;
    @FieldKey("output_dir")
    private String outputDir;
    @FieldKey("seek_pos")
    private long seekPos;
    @FieldKey("smooth_video")
    private boolean smoothVideo;
    @FieldKey("smooth_pip")
    private boolean smoothPip;
    @FieldKey("down_sample_video")
    private boolean downSampleVideo;
    @FieldKey("reverse_video")
    private boolean reverseVideo;
    @FieldKey("editing_index")
    private int editingIndex;
    @FieldKey("event_label")
    private String eventLabel;
    @FieldKey("index")
    private int index;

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

    public MediaClipInfo getMediaClip() {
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

    public ClipEditConfig setMediaClip(MediaClipInfo mediaClip) {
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

    public String toJson(Context context) {
        return JsonHelper.getInstance(context).toJson(this);
    }
}

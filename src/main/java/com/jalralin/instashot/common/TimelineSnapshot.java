package com.jalralin.instashot.common;

import com.jalralin.instashot.videoengine.TextClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoClip3;

import java.util.List;

import state.GraphicState;

public class TimelineSnapshot {
    public List<TextClip> clipSegments;
    public List<VideoClip2> mediaClips;
    public List<VideoClip3> pipClips;
    public List<VideoClip> effectClips;
    public int width;
    public int height;
    public List<String> tags;
    public String filePath;
    public int rotation;
    public int speedLevel;
    public long duration;
    public long startTime;
    public float offsetX;
    public float offsetY;
    public float volume;
    public GraphicState galreRa;
    public com.jalralin.graphicproc.graphicsitems.ItemSnapshot cropInfo;
}

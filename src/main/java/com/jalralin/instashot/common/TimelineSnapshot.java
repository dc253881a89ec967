/*
 * Public-field holder for a timeline's state: lists of clips by kind, canvas width and height,
 * tags, a file path, rotation, speed, timing, offsets and volume, plus two item snapshots. It has
 * no logic; callers fill and read the fields directly.
 */
package com.jalralin.instashot.common;

import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;

import java.util.List;

public class TimelineSnapshot {
    public List<EffectClip> clipSegments;
    public List<VideoClip2> mediaClips;
    public List<PipItem> pipClips;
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
    /**
     * These two fields use ItemSnapshot types that share a simple name, so both are written fully
     * qualified.
     */
    public com.jalralin.graphicproc.graphicsitems.ItemSnapshot itemSnapshot;
    public app.graphic.edit.ItemSnapshot cropInfo;
}

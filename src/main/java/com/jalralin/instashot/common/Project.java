/*
 * Holds a project's state in public mutable fields with no logic: video, audio, effect and pip
 * clip lists, audio paths, size, volume, speed, aspect ratio, duration, and saved filter and
 * sticker snapshots.
 */
package com.jalralin.instashot.common;

import alrevia.ItemRestoreInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.PipItem;

import java.util.List;

import com.jalralin.graphicproc.graphicsitems.ItemSnapshot;

public class Project {
    public List<VideoClip> videoClips;
    public List<VideoClip> audioClips;
    public List < String > audioPaths;
    public List<EffectClip> effects;
    public List<PipItem> pipClips;
    public String projectName;
    public int width;
    public int height;
    public float volume;
    public float speed;
    public float aspectRatio;
    public long durationUs;
    public ItemRestoreInfo filter;
    public ItemSnapshot stickers;
}

package com.jalralin.instashot.common;

import com.jalralin.instashot.videoengine.VideoClip;

/**
 * Clip created from another video clip.
 * 由另一个视频片段创建的片段。
 */
public class CopiedClip extends VideoClip {

    public CopiedClip(VideoClip clip) {
        super(clip);
    }
}

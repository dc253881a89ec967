package com.jalralin.instashot.common;

import com.jalralin.instashot.videoengine.VideoClip;

/**
 * Wraps an VideoClip through its copy constructor.
 */
public class ClipCopy extends VideoClip {
    public ClipCopy(VideoClip clip) {
        super(clip);
    }
}

package com.jalralin.instashot.common;

import com.jalralin.instashot.videoengine.AudioClip;

/**
 * Wraps an AudioClip through its copy constructor.
 */
public class ClipCopy extends AudioClip {
    public ClipCopy(AudioClip clip) {
        super(clip);
    }
}

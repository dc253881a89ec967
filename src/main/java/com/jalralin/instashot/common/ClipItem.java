package com.jalralin.instashot.common;

import com.jalralin.instashot.videoengine.TextClip;

/**
 * An effect clip on the timeline, held by ClipManager3.
 */
public class ClipItem extends TextClip {
    public ClipItem(TextClip clip) {
        super(clip);
    }
}

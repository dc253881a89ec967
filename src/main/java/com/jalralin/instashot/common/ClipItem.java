package com.jalralin.instashot.common;

import com.jalralin.instashot.videoengine.EffectClip;

/**
 * An effect clip on the timeline, held by ClipManager3.
 */
public class ClipItem extends EffectClip {
    public ClipItem(EffectClip clip) {
        super(clip);
    }
}

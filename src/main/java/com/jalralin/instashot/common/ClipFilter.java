/*
 * Declares two tests: one against a VideoClip and one against an item of any type.
 */
package com.jalralin.instashot.common;

import com.jalralin.instashot.videoengine.VideoClip;

public interface ClipFilter {

    boolean matchesClip(VideoClip clip);

    boolean matchesItem(Object item);
}

package com.jalralin.instashot.common;

/**
 * Tests a clip and an arbitrary item for a match.
 */
public interface ClipFilter {

    boolean matchesClip(ClipMeta clip);

    boolean matchesItem(Object item);
}

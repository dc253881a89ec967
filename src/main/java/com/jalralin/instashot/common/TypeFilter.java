/*
 * Matches when the item's runtime class is ClipTrackAdapter or a supertype of it; a null item
 * throws.
 */
package com.jalralin.instashot.common;

public abstract class TypeFilter implements EntityHandler {
    @Override
    public boolean matches(Object item) {
        return item.getClass().isAssignableFrom(ClipTrackAdapter.class);
    }
}

/*
 * Base handler whose matches accepts objects whose class is AudioFollowFrame or a supertype of it.
 */
package com.jalralin.instashot.common;

public abstract class AudioFollowFrameHandler implements EntityHandler {
    @Override
    public boolean matches(Object ent) {
        return ent.getClass().isAssignableFrom(AudioFollowFrame.class);
    }
}

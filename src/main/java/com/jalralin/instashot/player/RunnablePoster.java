/*
 * Posts a Runnable for later execution, returning whether posting succeeded.
 */
package com.jalralin.instashot.player;

public interface RunnablePoster {
    boolean post(Runnable runnable);
}

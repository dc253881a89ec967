/*
 * Contract for posting a Runnable to run and for reporting whether the runner is busy.
 */
package com.jalralin.instashot.common;

public interface TaskRunner {
    void post(Runnable runnable);

    boolean isBusy();
}

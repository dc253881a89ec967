/*
 * Interface for anything that can accept a Runnable for execution.
 */
package com.jalralin.graphicproc.graphicsitems;

public interface ActionRunner {
    boolean post(Runnable runnable);
}

/*
 * refreshLayout hands its resource release to this callback instead of running it inline.
 */
package com.jalralin.graphicproc.graphicsitems;

public interface ReleaseCallback {
    boolean postRunnable(Runnable runnable);
}

/*
 * Contract for objects that paint themselves onto the Android Canvas they are given.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Canvas;

public interface CanvasDrawer {
    void drawOn(Canvas canvas);
}

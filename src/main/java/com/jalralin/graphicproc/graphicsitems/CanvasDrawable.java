/*
 * Contract for anything that renders itself onto an Android Canvas.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Canvas;

public interface CanvasDrawable {
    void draw(Canvas canvas);
}

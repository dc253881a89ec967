/*
 * Bordered graphic item whose draw override is empty, so drawing it paints nothing on the canvas.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;

public class PlaceholderItem extends BorderedGraphicItem {
    public PlaceholderItem(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {

    }
}

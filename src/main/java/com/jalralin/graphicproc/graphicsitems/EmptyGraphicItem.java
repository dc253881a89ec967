/*
 * A bordered item whose draw override is empty, so it paints no content of its own.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;

public class EmptyGraphicItem extends BorderedGraphicItem {
    public EmptyGraphicItem(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
    }
}

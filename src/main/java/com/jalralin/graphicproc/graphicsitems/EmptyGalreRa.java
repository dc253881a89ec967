package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Item with border behaviour that draws nothing.
 */
public class EmptyGalreRa extends BorderedGraphicItem {
    public EmptyGalreRa(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
    }
}

package com.jalralin.graphicproc.graphicsitems;

import app.graphic.edit.BorderState;

public interface ItemLoadCallback {
    void onLoaded(BorderState state, boolean isError);
}

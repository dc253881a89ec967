package com.jalralin.graphicproc.graphicsitems;

/**
 * Renders the graphic items; RenderListener hears when an item bitmap load is asked for, when it
 * starts, and when the renderer turns busy or idle.
 */
public final class ItemRenderer {
    public interface RenderListener {
        void onLoadRequested();

        void onLoadStarted();

        void setBusy(boolean busy);
    }
}

/*
 * Reports the loaded item's flags and whether loading failed.
 */
package com.jalralin.graphicproc.graphicsitems;

import alrevia.ItemFlags;

public interface ItemLoadCallback {
    void onLoaded(ItemFlags state, boolean isError);
}

/*
 * A sticker listener that holds the StickerOutlinePresenter it is handed when an outline gets
 * applied.
 */
package app.video;

import com.jalralin.graphicproc.graphicsitems.StickerItem;

public final class OutlineCallback implements StickerItem.StickerListener {

    public final StickerOutlinePresenter presenter;

    public OutlineCallback(StickerOutlinePresenter outlineTracker) {
        presenter = outlineTracker;
    }
}

/*
 * Implements the sticker listener interface but only stores the BackgroundPresenter passed in; it
 * overrides no methods.
 */
package presenter;

import com.jalralin.graphicproc.graphicsitems.StickerItem;

public final class ClipItemListener implements StickerItem.StickerListener {

    public final BackgroundPresenter holder;

    public ClipItemListener(BackgroundPresenter holder) {
        this.holder = holder;
    }
}

/*
 * View contract for the image sticker screen: it receives either resource paths with their sticker
 * or, when there are none, the sticker alone.
 */
package sticker;

import store.StoreItem;

import java.util.List;

public interface ImageStickerView extends StickerView<ImageStickerPresenter> {
    void showStickerList(List<String> resPaths, StoreItem itemBean);
    void showEmptySticker(StoreItem itemBean);

}

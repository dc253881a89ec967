/*
 * View contract that SavedItemPresenter drives to show one item or a list of items.
 */
package app.graphics.presenter;

import app.store.model.MediaInfo;

import java.util.List;

public interface ItemInfoView extends GraphicItemView<SavedItemPresenter> {
    void showItem(MediaInfo item);

    void showItemList(List<String> items, MediaInfo primaryItem);
}

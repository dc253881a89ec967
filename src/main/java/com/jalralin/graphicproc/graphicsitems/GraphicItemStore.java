/*
 * Holds the one shared set of graphic items for an editing session. It keeps a master list in
 * layer order, separate lists for text, sticker/image and mosaic items, and direct references to
 * the grid container and the watermark. Items come in one at a time through addItem, or the whole
 * set is replaced by one of the two restore methods. Each of these paths rewrites the layer
 * indices, and addItem and bringItemToFront also move the watermark to the end. Selection is an
 * index into the master list, and a ClipGridProvider mirrors that list and holds the item
 * listeners.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;

import app.graphics.gl.GraphicItemListener;
import app.util.Logger;
import alrevia.BitmapLoaderManager;
import alrevia.ItemBitmapLoader;
import alrevia.ItemRestoreHelper;
import alrevia.ItemRestoreInfo;
import com.jalralin.graphicproc.utils.ClipDataSource;
import com.jalralin.graphicproc.utils.ClipGridProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GraphicItemStore {
    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out a
     * reference to an object that is only partly built.
     */
    private static volatile GraphicItemStore instance;
    private List<GraphicItem> textItems;
    private List<GraphicItem> stickerItems;
    private WatermarkItem backgroundItem;
    private GridContainerItem gridItem;
    /**
     * Index into items, with -1 meaning nothing is selected. deleteItem and bringItemToFront look
     * the selected item up again after they reorder the list.
     */
    private int currentIndex = -1;
    /**
     * Master list, where a item's position is its layer index as written by updateItemIndices.
     * Position 0 is the bottom layer and is where grid containers are inserted.
     */
    private List<GraphicItem> items = new ArrayList<>();

    public WeakReference<ItemView> itemView;
    private List<GraphicItem> overlayItems;

    private ClipGridProvider<GraphicItem> touchHelper;
    private boolean restored;
    private boolean adsorptionEnabled = true;

    private GraphicItemStore() {
        this.textItems = new ArrayList<GraphicItem>();
        this.stickerItems = new ArrayList<GraphicItem>();
        this.overlayItems = new ArrayList<GraphicItem>();
        // The first argument works out to 1,000,000 / 20 = 50,000 microseconds, which is one
        // twentieth of a second.
        this.touchHelper = new ClipGridProvider<GraphicItem>(TimeUnit.SECONDS.toMicros(1) / 20, -1, true);
    }

    /**
     * Only BorderedGraphicItem instances are acted on, through onSelectionChanged. Any other type
     * passes through as a no-op, so callers can hand in any item they are dropping.
     */
    private void releaseTextItem(GraphicItem item) {
        if (item instanceof BorderedGraphicItem) {
            ((BorderedGraphicItem) item).onSelectionChanged();
        }
    }

    /**
     * The context argument is never read. The first call creates the store and every later call
     * returns that same instance.
     */
    public static GraphicItemStore getInstance(Context context) {
        if (instance == null) {
            synchronized (GraphicItemStore.class) {
                if (instance == null)
                    instance = new GraphicItemStore();
            }
        }

        return instance;
    }

    /**
     * Getters.
     */
    public GridContainerItem getGridItem() {
        return gridItem;
    }

    public ClipGridProvider getTouchHelper() {
        return touchHelper;
    }

    public int getGridItemIndex() {
        // Returns the number of entries inside the grid container, or 0 when no container has been
        // added or restored yet.
        if (gridItem != null) {
            return gridItem.getItemCount();
        }
        return 0;
    }


    public int indexOfItem(GraphicItem item) {
        return items.indexOf(item);
    }

    public List<GraphicItem> getStickerItems() {
        return this.stickerItems;
    }

    public int getStickerItemCount() {
        return this.stickerItems.size();
    }

    /**
     * Out-of-range indexes, including -1, give null instead of throwing.
     */
    public synchronized GraphicItem getItemAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public GraphicItem getTextItem(int index) {
        return index >= 0 && index < textItems.size() ? textItems.get(index) : null;
    }

    public List<GraphicItem> getTextItems() {
        return this.textItems;
    }

    public int getTextItemCount() {
        return this.textItems.size();
    }

    public List<GraphicItem> getItems() {
        // Hands out the live list. Changes made through it skip updateItemIndices, the type lists
        // and the touch helper.
        return this.items;
    }

    public int getItemCount() {
        return this.items.size();
    }


    public GraphicItem getOverlayItemAt(int index) {
        return index >= 0 && index < overlayItems.size() ? overlayItems.get(index) : null;
    }

    public List<GraphicItem> getOverlayItems() {
        return this.overlayItems;
    }

    public int getOverlayItemCount() {
        return this.overlayItems.size();
    }

    public WatermarkItem getBackgroundItem() {
        return backgroundItem;
    }

    public GridImageItem getGridItemInfo() {
        if (gridItem != null) {
            return gridItem.getSelectedItem();
        }
        return null;
    }

    public GraphicItem getSelectedItem() {
        // Also returns null when currentIndex has been left pointing past the end of a list that
        // has shrunk.
        return currentIndex != -1 && currentIndex >= 0 && currentIndex < items.size() ? items.get(currentIndex) : null;
    }

    public int getSelectedIndex() {
        return this.currentIndex;
    }

    public TextItem getSelectedTextItem() {
        GraphicItem currentItem = getSelectedItem();
        if (currentItem instanceof TextItem) {
            return (TextItem) currentItem;
        }
        return null;
    }

    // Only the selected item stays touchable; image and grid items are left untouched.
    public void updateSelection() {
        // When nothing is selected, selectedItem is null, so every item that is not an image or
        // grid item loses touchability.
        GraphicItem selectedItem = getSelectedItem();
        for (GraphicItem item : items) {
            boolean visible2;
            if (item == selectedItem) {
                visible2 = true;
            } else {
                if (item instanceof BaseImageItem || item instanceof GridContainerItem) {
                    continue;
                }
                visible2 = false;
            }
            item.setTouchable(visible2);
        }
    }

    public GraphicItem getStickerItemAt(int index) {
        return index >= 0 && index < stickerItems.size() ? stickerItems.get(index) : null;
    }

    public void release() {
        Logger.error("GraphicItemStore", "release");
        // Text and sticker renderers are torn down first, while their lists still hold the items.
        // Clearing those lists before this call would leave the renderers alive.
        destroyTextRenderers();

        for (GraphicItem item : items) {
            item.refreshLayout();
        }

        items.clear();
        textItems.clear();
        stickerItems.clear();
        this.overlayItems.clear();
        currentIndex = -1;
        backgroundItem = null;
        gridItem = null;
        touchHelper.clear();
        BitmapLoaderManager.getInstance().clearGifCache();
    }

    public void removeItemListener(GraphicItemListener listener) {
        touchHelper.removeListener(listener);
    }

    public void setTouchHelper(ClipGridProvider<GraphicItem> touchHelper) {
        // The new provider does not receive the old listeners or items. attachItemListener is what
        // fills a provider from the master list again.
        this.touchHelper = touchHelper;
    }


    public void setAdsorptionEnabled(boolean enabled) {
        adsorptionEnabled = enabled;
    }

    public void setAdsorptionListener(ClipDataSource dataSource) {
        touchHelper.setDataSource(dataSource);
    }

    public void setAllItemsSelected(boolean selected) {
        for (GraphicItem graphicItem : items) {
            if (!(graphicItem instanceof BaseImageItem) && !(graphicItem instanceof GridContainerItem)) {
                graphicItem.setTouchable(selected);
            }
        }

    }

    public void setBackgroundSelected(boolean selected) {
        if (backgroundItem != null) {
            backgroundItem.setTouchable(selected);
        }
    }

    public void setOverlayItemsSelected(boolean selected) {
        // Walks the master list rather than overlayItems. The two give the same set only while
        // every MosaicItem has been added through addItem.
        for (GraphicItem graphicItem : items) {
            if (graphicItem instanceof MosaicItem) {
                graphicItem.setTouchable(selected);
            }
        }

    }

    public void setStickerItemsSelected(boolean selected) {
        for (GraphicItem graphicItem : stickerItems) {
            graphicItem.setTouchable(selected);
        }
    }

    public void setTextItemsSelected(boolean selected) {
        for (GraphicItem graphicItem : textItems) {
            graphicItem.setTouchable(selected);
        }
    }

    public void setGridItemFocus(boolean visible) {
        if (gridItem != null) {
            gridItem.setVisible2(visible);
        }
    }

    public void setOverlayItemsFocus(boolean visible) {
        for (GraphicItem graphicItem :  overlayItems) {
            graphicItem.setVisible2(visible);
        }

    }

    public void attachItemListener(GraphicItemListener listener) {
        // The provider's items are cleared and then filled again from items, so it matches the
        // current layer order even if it was stale.
        touchHelper.addListener(listener);
        touchHelper.clearItems();
        touchHelper.insertItems(items);

    }

    public void addItemListener(GraphicItemListener listener) {
        touchHelper.addListener(listener);
    }

    public void selectItem(GraphicItem selectedItem) {
        // If selectedItem is not in the list, every item is deselected but currentIndex keeps its
        // old value.
        for (int i = 0; i < items.size(); i++) {
            GraphicItem item = items.get(i);
            if (item == selectedItem) {
                currentIndex = i;
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }

        // The provider is told about the newly selected item, which can be null.
        touchHelper.notifyItemRemoved(selectedItem);
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public void setStickerItemsFocus(boolean visible) {
        for (GraphicItem graphicItem : stickerItems) {
            graphicItem.setVisible2(visible);
        }

    }

    public void setTextItemsFocus(boolean visible) {
        for (GraphicItem graphicItem : textItems) {
            graphicItem.setVisible2(visible);
        }

    }

    private void updateItemIndices() {
        // Example: with items [grid, A, B], A receives layer index 1 and B receives 2. Inserting
        // something at position 0 shifts each of them up by one.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setLayerIndex(i);
        }
    }

    public synchronized void addItem(GraphicItem item) {
        // The item first goes into the list for its type. A type matching none of these checks,
        // such as a grid container or watermark, goes only into the master list.
        if (item instanceof TextItem) {
            textItems.add(item);
        } else if (GraphicItemUtils.isImageItem(item) || GraphicItemUtils.isStickerItem(item)) {
            stickerItems.add(item);
        } else if (item instanceof MosaicItem) {
            overlayItems.add(item);
        }

        if (item instanceof GridContainerItem) {
            gridItem = (GridContainerItem) item;
            items.add(0, item);
        } else if (item instanceof WatermarkItem) {
            items.add(item);
            backgroundItem = (WatermarkItem) item;
        } else {
            items.add(item);
        }

        // Keeps the watermark on top. Example: [G, W] plus a new sticker S gives [G, W, S], which
        // becomes [G, S, W] with indices 0, 1, 2.
        if (backgroundItem != null) {
            items.remove(backgroundItem);
            items.add(backgroundItem);
        }

        updateItemIndices();
        touchHelper.addItem(item);
    }

    public void onItemsUpdated(boolean notify) {
    }

    /** Marks the items as restored from a draft (VideoWorkspace after restoreItemsFromState). */
    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    public void refreshTextItems() {
        // Calls onInteractionEnd on every bordered item in the master list, whatever type list it
        // sits in.
        for (GraphicItem item : items) {
            if (item instanceof BorderedGraphicItem) {
                ((BorderedGraphicItem) item).onInteractionEnd();
            }
        }
    }

    public void bringItemToFront(GraphicItem selectedItem) {
        GraphicItem currentItem = getSelectedItem();
        // Nothing is reordered while the current selection is the grid container or a grid
        // container showing its own selection.
        if (selectedItem == null) {
            return;
        }

        if (GraphicItemUtils.isGridContainerItem(currentItem)) {
            return;
        }
        if (GraphicItemUtils.isGridContainerShowingSelection(currentItem)) {
            return;
        }
        if (GraphicItemUtils.isMosaicItem(selectedItem)) {
            overlayItems.remove(selectedItem);
            overlayItems.add(selectedItem);
        }

        // Example: [G, A, B, W], bringing A forward gives [G, B, W, A], then the watermark is
        // moved back to give [G, B, A, W]. currentIndex becomes 2. The touch helper's copy is not
        // reordered here.
        items.remove(selectedItem);
        items.add(selectedItem);

        if (backgroundItem != null) {
            items.remove(backgroundItem);
            items.add(backgroundItem);
        }

        currentIndex = items.indexOf(selectedItem);
        updateItemIndices();
    }

    public void clearSelection() {
        currentIndex = -1;
        for (GraphicItem item : items) {
            item.setSelected(false);
        }

        // Also clears the grid container's own inner selection, then notifies the provider with
        // null.
        if (gridItem != null) {
            gridItem.resetSelectedIndex();
        }
        touchHelper.notifyItemRemoved(null);
    }


    public boolean restoreItemsFromState(Context context, ItemRestoreInfo info) {
        // Returns false when info or the restored list is null. Otherwise it returns true only
        // when info supplies a grid container.
        if (info == null) {
            Logger.error("GraphicItemStore", "createItemFromSavedState: info == null");
            return false;
        }
        // The provider and type lists are emptied before ItemRestoreHelper is called with this
        // store. If the helper returns null, they stay empty while items still holds the old
        // content.
        touchHelper.clearItems();
        textItems.clear();
        stickerItems.clear();
        overlayItems.clear();

        List<GraphicItem> list = ItemRestoreHelper.restoreInstanceState(context, this, info);
        if (list == null) {
            Logger.error("GraphicItemStore", "createItemFromSavedState: list == null");
            return false;
        }

        // 清理旧的label renderer
        List<Long> timestampList = new ArrayList<>();
        // Bordered items are matched by their lastModified stamp. Example: old stamps {10, 20} and
        // restored stamps {20, 30} mean only the old item stamped 10 is released, while 20 is
        // treated as surviving.
        for (GraphicItem item : list) {
            if (!(item instanceof BorderedGraphicItem)) {
                continue;
            }
            timestampList.add(((BorderedGraphicItem) item).getLastModified());
        }

        for (GraphicItem item : items) {
            if (!(item instanceof BorderedGraphicItem)) {
                continue;
            }

            if (!timestampList.contains(((BorderedGraphicItem) item).getLastModified())) {
                releaseTextItem(item);
            }
        }

        // The master list is replaced wholesale and reindexed, and the provider is filled again
        // from it. The new bordered items then get onLayoutChanged.
        items.clear();
        items.addAll(list);
        updateItemIndices();
        gridItem = info.backgroundItem;
        touchHelper.insertItems(items);
        for (GraphicItem item : list) {
            if (item instanceof BorderedGraphicItem) {
                ((BorderedGraphicItem) item).onLayoutChanged();
            }
        }
        return gridItem != null;
    }

    public void restoreItemsFromSavedState(Context context, ItemSnapshot info) {
        // Unlike restoreItemsFromState, this path does not clear or refill the touch helper,
        // returns no result, and rebuilds the grid container from the snapshot.
        if (info == null) {
            Logger.error("GraphicItemStore", "createItemFromSavedState: info == null");
            return;
        }
        // The type lists are cleared here, as in restoreItemsFromState.
        textItems.clear();
        stickerItems.clear();
        overlayItems.clear();
        List<GraphicItem> list = ItemRestoreHelper.restoreFromInfo(context, this, info);
        if (list == null) {
            Logger.error("GraphicItemStore", "createItemFromSavedState: list == null");
            return;
        }


        // 清理旧的label renderer
        List<Long> timestampList = new ArrayList<>();
        for (GraphicItem item : list) {
            if (!(item instanceof BorderedGraphicItem)) {
                continue;
            }
            timestampList.add(((BorderedGraphicItem) item).getLastModified());
        }

        for (GraphicItem item : items) {
            if (!(item instanceof BorderedGraphicItem)) {
                continue;
            }

            if (!timestampList.contains(((BorderedGraphicItem) item).getLastModified())) {
                releaseTextItem(item);
                // Here dropped bordered items also get refreshLayout, which restoreItemsFromState
                // does not call.
                item.refreshLayout();
            }
        }

        items.clear();
        items.addAll(list);
        // Must run after items is replaced, because it inserts the container at position 0. It
        // must also run before updateItemIndices, so the container gets layer 0.
        restoreBackForwardItems(context, info);
        updateItemIndices();
        for (GraphicItem item : list) {
            if (item instanceof BorderedGraphicItem) {
                ((BorderedGraphicItem) item).onLayoutChanged();
            }
        }
    }

    private void restoreBackForwardItems(Context context, ItemSnapshot info) {
        //找出现有图片列表和info里多出的图片列表
        List<String> currentImageList = new ArrayList<>(gridItem.getItemNames());
        List<GridImageItem> newImageList = info.meta.getItemList();
        List<GridImageItem> addList = new ArrayList<>();
        // Snapshot entries whose file path is not among the current container's names are queued
        // for loading. Example: current [a, b] and snapshot [b, c] queue only c.
        for (GridImageItem curNewItem : newImageList) {
            String newItemName = curNewItem.getFilePath();
            if (!currentImageList.contains(newItemName)) {
                addList.add(curNewItem);
            }
            Logger.error("GraphicItemStore", " 加载  恢复的图片 222  " + newItemName);
        }
        //图片网格容器项
        try {
            // If cloning fails, gridItem keeps the old container and nothing is inserted at
            // position 0. The bitmap loads below still run.
            GridContainerItem containerItem = info.meta.clone();
            gridItem = containerItem;
            containerItem.selected = false;
            items.add(0, containerItem);
        } catch (CloneNotSupportedException e) {
            Logger.error("GraphicItemStore", "restoreGridItemOnBackForward   error");
            e.printStackTrace();
        }
        //添加到当前图片网格容器项
        for (GridImageItem curItem : addList) {
            String itemName = curItem.getFilePath();
            // Each queued entry is loaded by file path into its GridImageItem. The callback passes
            // the load result on to setRendererBusy.
            ItemBitmapLoader.getInstance(context).loadBitmap(false, itemName, curItem, loaded -> ItemBitmapLoader.getInstance(context).setRendererBusy(loaded));
        }
    }

    // 删除指定图层
    public synchronized void deleteItem(GraphicItem graphicItem) {
        Logger.error("GraphicItemStore", "deleteItem:" + graphicItem);
        // The selection is captured before anything is removed, so its new position can be found
        // afterwards.
        GraphicItem currentItem = getSelectedItem();

        // Label items leave textItems, and image or sticker items leave stickerItems with their
        // renderer released and layout refreshed. A watermark only clears backgroundItem, and a
        // grid image is taken out of its container.
        if (GraphicItemUtils.isLabelItem(graphicItem)) {
            textItems.remove(graphicItem);
            releaseTextItem(graphicItem);
        } else if (GraphicItemUtils.isImageItem(graphicItem) || GraphicItemUtils.isStickerItem(graphicItem)) {
            stickerItems.remove(graphicItem);
            releaseTextItem(graphicItem);
            graphicItem.refreshLayout();
        } else if (GraphicItemUtils.isWatermarkItem(graphicItem)) {
            backgroundItem = null;
        } else if (gridItem != null && GraphicItemUtils.isGridImageItem(graphicItem)) {
            gridItem.removeItem((GridImageItem) graphicItem);

        } else {
            if (GraphicItemUtils.isMosaicItem(graphicItem)) {
                overlayItems.remove(graphicItem);
            }
        }

        if (graphicItem == currentItem) {
            currentIndex = -1;
        }

        // Example: in [G, A, B, W] with B selected at 2, deleting A moves B to index 1. When the
        // item was not in the master list, as with a grid image held by its container, only the
        // reindex runs.
        if (items.remove(graphicItem)) {
            touchHelper.removeItem(graphicItem);
            if (currentItem != null && graphicItem != currentItem) {
                currentIndex = items.indexOf(currentItem);
            }
            updateItemIndices();
        } else {
            updateItemIndices();
        }
    }

    public synchronized void destroyTextRenderers() {
        Logger.error("GraphicItemStore", "destroyTextRenderer");
        // Every entry of both lists is cast to BorderedGraphicItem, so any other type in either
        // list throws ClassCastException.
        for (GraphicItem textItem : textItems) {
            ((BorderedGraphicItem) textItem).onSelectionChanged();
        }

        for (GraphicItem stickerItem : stickerItems) {
            ((BorderedGraphicItem) stickerItem).onSelectionChanged();
        }
    }

}

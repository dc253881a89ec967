/*
 * Saves and restores the editable graphic items held by the GraphicItemStore singleton. The save
 * paths walk the store's item list in order and stamp each item's position as its layer index.
 * They group items by type into an ItemRestoreInfo, either by reference or as clones, or clone
 * stickers and texts into an ItemSnapshot, and then renumber the store's per-type track indices.
 * The restore paths push those items back into the store's sticker, text and overlay lists and
 * drop stickers and images whose files no longer validate. They then sort the combined result by
 * layer index and the store lists by track index, with null items ordered first by both
 * comparators.
 */
package alrevia;

import android.content.Context;
import android.net.Uri;

import app.util3.FileUtils;
import app.util.Logger;
import app.util.StringUtils;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.GraphicItemUtils;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemSnapshot;
import com.jalralin.graphicproc.graphicsitems.MosaicItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ItemRestoreHelper {

    /**
     * Orders items by ascending layer index, the value the save methods stamp from each item's
     * position in the store's list; nulls sort before any item.
     */
    public static final Comparator<GraphicItem> positionComparator = new Comparator<GraphicItem>() {
        @Override
        public int compare(GraphicItem itemA, GraphicItem itemB) {
            if (itemA == null) {
                return itemB == null ? 0 : -1;
            }
            if (itemB == null) {
                return 1;
            }
            int layerA = itemA.getLayerIndex();
            int layerB = itemB.getLayerIndex();
            if (layerA > layerB) {
                return 1;
            }
            // Equal indices compare as 0, and Collections.sort is stable, so such items keep their
            // incoming order.
            if (layerA == layerB) {
                return 0;
            }
            if (layerA < layerB) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Same ordering by track index, which the update*Indices helpers set from each item's position
     * in its per-type store list.
     */
    public static final Comparator<GraphicItem> zOrderComparator = new Comparator<GraphicItem>() {
        @Override
        public int compare(GraphicItem itemA, GraphicItem itemB) {
            if (itemA == null) {
                return itemB == null ? 0 : -1;
            }
            if (itemB == null) {
                return 1;
            }
            int trackIndexA = itemA.getTrackIndex();
            int trackIndexB = itemB.getTrackIndex();
            if (trackIndexA > trackIndexB) {
                return 1;
            }
            if (trackIndexA == trackIndexB) {
                return 0;
            }
            if (trackIndexA < trackIndexB) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Removes, in place, stickers whose image path neither starts with android.resource nor parses
     * to a valid URI, and image items whose source file is invalid, then reports whether anything
     * is left. It mutates the caller's list, which is the store's own sticker list in the restore
     * methods' second call.
     */
    private static boolean checkItems(List<GraphicItem> list) {
        Logger.error("ItemRestoreHelper", "checkStickerItems");
        Iterator<GraphicItem> it = list.iterator();
        while (it.hasNext()) {
            GraphicItem next = it.next();
            // Null entries are left in the list and still count toward the size.
            if (next != null) {
                if (next instanceof StickerItem) {
                    StickerItem stickerItem = (StickerItem) next;
                    if (!stickerItem.getImagePath().startsWith("android.resource")
                        && !FileUtils.isUriValid(Uri.parse(stickerItem.getImagePath()))) {
                        it.remove();
                        Logger.error("ItemRestoreHelper", "checkStickerItems: remove stickerItem");
                    }
                }
                if ((next instanceof ImageItem)
                        && !FileUtils.isFileValid(((ImageItem) next).getSourcePath())) {
                    it.remove();
                    Logger.error("ItemRestoreHelper", "checkAnimationItems: remove animationItem");
                }
            }
        }
        return list.size() > 0;
    }

    /**
     * Captures a clone of the grid item, plus clones of every sticker and of each text that passes
     * isLabelNameChanged; no other item type is captured. Layer indices are written onto the live
     * items before cloning, so the clones carry them.
     */
    public static ItemSnapshot buildRestoreInfo(Context context) {
        ItemSnapshot info = new ItemSnapshot();
        // A clone failure ends the try block and returns the snapshot with only the fields set so
        // far; effects and keyframeTracks are assigned only after the loop.
        try {
            GraphicItemStore manager = GraphicItemStore.getInstance(context);
            info.meta = manager.getGridItem().clone();
            List<GraphicItem> items = manager.getItems();
            List<TextItem> cloneTexts = new ArrayList<>();
            List<StickerItem> cloneStickers = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                GraphicItem item = items.get(i);
                item.setLayerIndex(i);
                if (item instanceof StickerItem) {
                    cloneStickers.add((StickerItem) item.clone());
                } else if (item instanceof TextItem && GraphicItemUtils.isLabelNameChanged(context, item)) {
                    cloneTexts.add((TextItem) item.clone());
                }
            }
            // Track indices are refreshed on the store's lists after cloning, so the clones keep
            // whatever track indices the items had before this call.
            updateStickerIndices(manager);
            updateTextIndices(manager);
            info.effects = cloneTexts;
            info.keyframeTracks = cloneStickers;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns null only for a null info; otherwise the returned list holds every restored item,
     * including the grid container.
     */
    public static List<GraphicItem> restoreInstanceState(Context context, GraphicItemStore manager, ItemRestoreInfo info) {
        if (info == null) {
            Logger.error("ItemRestoreHelper", "restoreInstanceState: info == null || info.getBaseItemList() == null");
            return null;
        }
        List<GraphicItem> items = new ArrayList<>();
        // Saved items are added by reference both to the returned list and to the store's lists;
        // nothing in this method clears the store lists first.
        if (info.stickerItems != null) {
            items.addAll(info.stickerItems);
            manager.getStickerItems().addAll(info.stickerItems);
            Logger.error("ItemRestoreHelper", "restoreInstanceState: stickerItems size=" + info.stickerItems.size());
        }
        if (info.textItems != null) {
            // Texts that fail isLabelNameChanged are removed from info.textItems itself before
            // they reach either list.
            removeInvalidTextItems(context, info.textItems);
            for (int i = 0; i < info.textItems.size(); i++) {
                TextItem textItem = info.textItems.get(i);
                if (textItem != null) {
                    // Sets the typeface path from the stored font name and rebuilds the layout.
                    textItem.setTypefacePath(textItem.getFontName());
                    textItem.refreshLayout();
                }
            }
            items.addAll(info.textItems);
            manager.getTextItems().addAll(info.textItems);
            Logger.error("ItemRestoreHelper", "restoreInstanceState: textItems size=" + info.textItems.size());
        }
        // Image items go into the store's sticker list, not a list of their own, with hardware
        // acceleration switched on.
        if (info.animationItems != null) {
            for (ImageItem imageItem : info.animationItems) {
                imageItem.setHwAcceleration(true);
            }
            items.addAll(info.animationItems);
            manager.getStickerItems().addAll(info.animationItems);
            Logger.error("ItemRestoreHelper", "restoreInstanceState: animationItem size=" + info.animationItems.size());
        }
        // Mosaics go into the store's overlay list.
        if (info.mosaicItems != null) {
            items.addAll(info.mosaicItems);
            manager.getOverlayItems().addAll(info.mosaicItems);
            Logger.error("ItemRestoreHelper", "restoreInstanceState: mosaicItem size=" + info.mosaicItems.size());
        }
        if (info.backgroundItem != null) {
            // The container's children are replaced by the saved border items, each with its
            // viewport rebuilt from its crop edit points and the container's gap and cell height;
            // if borderItems is null or empty, the container keeps its current children.
            if (info.borderItems != null && info.borderItems.size() > 0) {
                for (int i2 = 0; i2 < info.borderItems.size(); i2++) {
                    GridImageItem gridItem = info.borderItems.get(i2);
                    gridItem.setViewport(gridItem.getCropViewport().getEditPoints(), info.backgroundItem.getGap(), info.backgroundItem.getCellHeight(), gridItem.getViewWidth(), gridItem.getViewHeight());
                }
                info.backgroundItem.getItemList().clear();
                info.backgroundItem.addItems(info.borderItems);
            }
            items.add(info.backgroundItem);
        }
        // Prunes only the combined list; the store's sticker list is pruned separately below.
        checkItems(items);
        // Sorting by the layer indices stamped at save time restores the stacking order the items
        // had in the store.
        Collections.sort(items, positionComparator);
        for (GraphicItem item : items) {
            // Only the grid container keeps its selection and time; every other item is deselected
            // and its time set to 0.
            if (!(item instanceof GridContainerItem)) {
                item.setSelected(false);
                item.setTime(0L);
            }
        }
        if (info.textItems != null) {
            Collections.sort(info.textItems, zOrderComparator);
        }
        // This checkItems call also prunes the store's sticker list in place; the sort is skipped
        // when the list ends up empty.
        if (manager.getStickerItems() != null && checkItems(manager.getStickerItems())) {
            Collections.sort(manager.getStickerItems(), zOrderComparator);
        }
        return items;
    }

    /**
     * Groups the store's items by type into an ItemRestoreInfo, keeping references to the live
     * items; only the grid container is cloned, and its child list is copied so later changes to
     * the container's list do not alter borderItems. Types are tested in the order sticker, text,
     * image, mosaic, container, and a text that fails the label check falls through to the later
     * tests.
     */
    public static ItemRestoreInfo saveInstanceState(Context context) {
        ItemRestoreInfo info = new ItemRestoreInfo();
        List<TextItem> texts = new ArrayList<>();
        List<StickerItem> stickers = new ArrayList<>();
        List<ImageItem> images = new ArrayList<>();
        List<MosaicItem> mosaics = new ArrayList<>();
        GraphicItemStore manager = GraphicItemStore.getInstance(context);
        List<GraphicItem> items = manager.getItems();
        for (int i = 0; i < items.size(); i++) {
            GraphicItem item = items.get(i);
            item.setLayerIndex(i);
            if (item instanceof StickerItem) {
                stickers.add((StickerItem) item);
            } else if (item instanceof TextItem && GraphicItemUtils.isLabelNameChanged(context, item)) {
                texts.add((TextItem) item);
            } else if (item instanceof ImageItem) {
                images.add((ImageItem) item);
            } else if (item instanceof MosaicItem) {
                mosaics.add((MosaicItem) item);
            } else if (item instanceof GridContainerItem) {
                try {
                    // If cloning fails, backgroundItem stays null while borderItems is still
                    // filled.
                    info.backgroundItem = (GridContainerItem) item.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                info.borderItems = new ArrayList<>(((GridContainerItem) item).getItemList());
            }
        }
        // Because the saved items are the live ones, this renumbering is what they carry for the
        // track-index sort on restore.
        updateStickerIndices(manager);
        updateTextIndices(manager);
        updateMosaicIndices(manager);
        info.textItems = texts;
        info.stickerItems = stickers;
        info.animationItems = images;
        info.mosaicItems = mosaics;
        // Takes the store's background item as it is, including null.
        info.selectedItem = manager.getBackgroundItem();
        return info;
    }

    /**
     * Clones stickers, texts, images and mosaics, but stores the grid container and its items by
     * reference, in a copy of its item list. Unlike saveInstanceState, it does not refresh mosaic
     * track indices.
     */
    public static ItemRestoreInfo saveInstanceCopy(Context context) {
        ItemRestoreInfo info = new ItemRestoreInfo();
        List<TextItem> texts = new ArrayList<>();
        List<StickerItem> stickers = new ArrayList<>();
        List<ImageItem> images = new ArrayList<>();
        List<MosaicItem> mosaics = new ArrayList<>();
        GraphicItemStore manager = GraphicItemStore.getInstance(context);
        List<GraphicItem> items = manager.getItems();
        for (int i = 0; i < items.size(); i++) {
            GraphicItem item = items.get(i);
            item.setLayerIndex(i);
            if (item instanceof StickerItem) {
                // A failed clone drops only that item, and the loop continues.
                try {
                    stickers.add((StickerItem) item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            } else if (item instanceof TextItem && GraphicItemUtils.isLabelNameChanged(context, item)) {
                try {
                    texts.add((TextItem) item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            } else if (item instanceof ImageItem) {
                try {
                    images.add((ImageItem) item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            } else if (item instanceof GridContainerItem) {
                // Held by reference, unlike the other types, so later edits to the container show
                // in the saved info.
                GridContainerItem gridItem = (GridContainerItem) item;
                info.backgroundItem = gridItem;
                info.borderItems = new ArrayList<>(gridItem.getItemList());
            } else if (item instanceof MosaicItem) {
                try {
                    mosaics.add((MosaicItem) item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        updateStickerIndices(manager);
        updateTextIndices(manager);
        info.textItems = texts;
        info.stickerItems = stickers;
        info.animationItems = images;
        info.mosaicItems = mosaics;
        if (manager.getBackgroundItem() != null) {
            info.selectedItem = manager.getBackgroundItem();
        }
        return info;
    }

    /**
     * Restores an ItemSnapshot by adding fresh clones of its stickers and valid texts to the store
     * and to the returned list; the snapshot's own item objects are not inserted. Returns null
     * only for a null snapshot.
     */
    public static List<GraphicItem> restoreFromInfo(Context context, GraphicItemStore manager, ItemSnapshot snapshot) {
        if (snapshot == null) {
            Logger.error("ItemRestoreHelper", "restoreInstanceState: info == null || info.getBaseItemList() == null");
            return null;
        }
        List<GraphicItem> items = new ArrayList<>();
        if (snapshot.keyframeTracks != null) {
            for (StickerItem stickerItem : snapshot.keyframeTracks) {
                try {
                    // The selection callback and layout refresh run on the snapshot's sticker
                    // before cloning, so the clone carries the refreshed state.
                    stickerItem.onSelectionChanged();
                    stickerItem.refreshLayout();
                    StickerItem stickerClone = stickerItem.clone();
                    manager.getStickerItems().add(stickerClone);
                    items.add(stickerClone);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                Logger.error("ItemRestoreHelper", "restoreInstanceState: stickerItems size=" + snapshot.keyframeTracks.size());
            }
        }
        if (snapshot.effects != null) {
            // Drops texts that fail the label check from snapshot.effects itself, so the snapshot
            // is changed by this call.
            removeInvalidTextItems(context, snapshot.effects);
            for (int i = 0; i < snapshot.effects.size(); i++) {
                try {
                    TextItem textItem = snapshot.effects.get(i);
                    textItem.onSelectionChanged();
                    TextItem textClone = (TextItem) textItem.clone();
                    if (textClone != null) {
                        // The typeface path comes from the source item's font name.
                        textClone.setTypefacePath(textItem.getFontName());
                        textClone.refreshLayout();
                        items.add(textClone);
                        manager.getTextItems().add(textClone);
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            Logger.error("ItemRestoreHelper", "restoreInstanceState: textItems size=" + manager.getTextItems().size());
        }
        // Stickers whose image URI is no longer valid are removed from the returned list; the
        // store's copy is pruned by the checkItems call further down.
        checkItems(items);
        Collections.sort(items, positionComparator);
        // Unlike restoreInstanceState, item times are left as they are.
        for (GraphicItem item : items) {
            if (!(item instanceof GridContainerItem)) {
                item.setSelected(false);
            }
        }
        if (snapshot.effects != null) {
            // Sorts the snapshot's own text list in place by track index.
            Collections.sort(snapshot.effects, zOrderComparator);
        }
        if (manager.getStickerItems() != null && checkItems(manager.getStickerItems())) {
            Collections.sort(manager.getStickerItems(), zOrderComparator);
        }
        return items;
    }

    /**
     * False for null; otherwise true when StringUtils.isInvalid reports the item's matrix invalid.
     */
    public static boolean hasValidEmptyText(GraphicItem item) {
        return item != null && StringUtils.isInvalid(item.getMatrix());
    }

    /**
     * False for null; otherwise true when either the original or the current points contain a
     * value StringUtils.containsInvalid flags.
     */
    public static boolean hasEmptyFont(GraphicItem item) {
        return !(item == null || !(StringUtils.containsInvalid(item.getOriginalPoints()) || StringUtils.containsInvalid(item.getCurrentPoints())));
    }

    /**
     * False for null; otherwise true when the layout width or height is zero or negative.
     */
    public static boolean hasEmptySize(GraphicItem item) {
        return !(item == null || (item.getLayoutWidth() > 0 && item.getLayoutHeight() > 0));
    }

    /**
     * Keeps null entries and texts that pass isLabelNameChanged; every other text is removed in
     * place.
     */
    private static void removeInvalidTextItems(Context context, List<TextItem> list) {
        Iterator<TextItem> it = list.iterator();
        while (it.hasNext()) {
            TextItem next = it.next();
            if (next != null && !GraphicItemUtils.isLabelNameChanged(context, next)) {
                it.remove();
                Logger.error("ItemRestoreHelper", "removeInvalidTextItem: remove item");
            }
        }
    }

    /**
     * Each overlay item's track index becomes its position in the store's overlay list.
     */
    private static void updateMosaicIndices(GraphicItemStore manager) {
        for (int i = 0; i < manager.getOverlayItemCount(); i++) {
            manager.getOverlayItemAt(i).setTrackIndex(i);
        }
    }

    private static void updateStickerIndices(GraphicItemStore manager) {
        for (int i = 0; i < manager.getStickerItemCount(); i++) {
            manager.getStickerItemAt(i).setTrackIndex(i);
        }
    }

    private static void updateTextIndices(GraphicItemStore manager) {
        for (int i = 0; i < manager.getTextItemCount(); i++) {
            manager.getTextItem(i).setTrackIndex(i);
        }
    }
}

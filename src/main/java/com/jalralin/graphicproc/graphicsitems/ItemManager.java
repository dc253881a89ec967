/*
 * Keeps one shared, ordered set of graphic items for an editing session, sorting each added item
 * into a primary, secondary or subtitle list by its class, and tracking one background item and
 * one group item. The order of mItems is the layer order: updateItemIndexes writes each position
 * into the item's layer index after every insert, move or removal. Any background item is moved
 * back to the end of mItems after each add or move, and any group item is inserted at the front.
 * Selection is stored only as an index into mItems, so it is recomputed whenever positions shift.
 * A TrackManager timeline mirrors the items and is told about adds, removals and selection, while
 * loadFromProject and loadFromDraft replace the whole item list from a snapshot.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;

import alrevia.BitmapLoaderManager;
import alrevia.ItemBitmapLoader;
import app.graphic.edit.ItemSnapshotUtils;
import app.util.AppLog;
import app.clip.ClipChangeListener;
import com.jalralin.graphicproc.utils.TimelineSource;
import com.jalralin.graphicproc.utils.TrackManager;
import strings.StringDecoder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ItemManager {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ItemManager sInstance;
    private ImageItem3 mBackgroundItem;
    /**
     * Layer order: a position in this list is the item's layer index, with the group item inserted
     * at 0 and any background item kept at the end.
     */
    private List<GraphicItem> mItems = new ArrayList<>();
    private ItemGroup mMainItem;

    // primary items
    private List<GraphicItem> mPrimaryItems = new ArrayList<>();

    // secondary items
    private List<GraphicItem> mSecondaryItems = new ArrayList<>();

    // subtitle items
    private List<GraphicItem> mSubtitleItems = new ArrayList<>();
    /**
     * Position of the selected item in mItems, or -1 for none; getSelectedItem range-checks it, so
     * a stale value yields null rather than an exception.
     */
    private int mSelectedIndex = -1;
    private TrackManager<GraphicItem> mTimeline;
    /**
     * Held weakly so this singleton does not keep the view alive; invalidate does nothing once it
     * is unset or cleared.
     */
    public WeakReference<ItemView> itemViewRef;
    private boolean restored;

    private ItemManager() {
        // The first argument works out to 1,000,000 / 20 = 50,000 microseconds.
        mTimeline = new TrackManager<>(TimeUnit.SECONDS.toMicros(1) / 20, -1, true);
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner one stops two
     * threads that both saw null from each building an instance.
     */
    public static ItemManager getInstance( Context context) {
        if (sInstance == null) {
            synchronized (ItemManager.class) {
                if (sInstance == null) {
                    sInstance = new ItemManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the live list, so changes made through it do not reach mItems or the timeline.
     */
    public List<GraphicItem> getSecondaryItems() {
        return mSecondaryItems;
    }

    public int getSecondaryItemCount() {
        return mSecondaryItems.size();
    }

    /**
     * Out-of-range indexes, negative ones included, give null instead of an exception.
     */
    public GraphicItem getPrimaryItemAt(final int index) {
        if (index >= 0 && index < mPrimaryItems.size()) {
            return mPrimaryItems.get(index);
        }
        return null;
    }

    public List<GraphicItem> getPrimaryItems() {
        return mPrimaryItems;
    }

    public int getPrimaryItemCount() {
        return mPrimaryItems.size();
    }

    public ImageItem3 getBackgroundItem() {
        return mBackgroundItem;
    }

    /**
     * Primary and secondary items are released and every item relaid out while the lists still
     * hold them; only after that are all lists, the selection, the background, the group item and
     * the timeline reset.
     */
    public void clearAll() {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        releaseAllItems();
        for (final GraphicItem item : mItems) {
            item.refreshLayout();
        }
        mItems.clear();
        mPrimaryItems.clear();
        mSecondaryItems.clear();
        mSubtitleItems.clear();
        mSelectedIndex = -1;
        mBackgroundItem = null;

        mMainItem = null;
        mTimeline.clearAll();

        BitmapLoaderManager.getInstance().clearGifCache();
    }

    public void removeTimelineListener(final ClipChangeListener listener) {
        mTimeline.removeListener(listener);
    }

    /**
     * Replaces the timeline object outright; items and listeners added to the previous one are not
     * carried over by this method.
     */
    public void setTimeline(TrackManager<GraphicItem> timeline) {
        mTimeline = timeline;
    }

    public void setItemListener(TimelineSource source) {
        mTimeline.setSource(source);
    }

    /**
     * TexturedGraphicItem and ItemGroup items are skipped, so their touchable state stays as it
     * was.
     */
    public void setAllItemsSelectable(boolean z) {
        for (GraphicItem item : mItems) {
            if (!(item instanceof TexturedGraphicItem) && !(item instanceof ItemGroup)) {
                item.setTouchable(z);
            }
        }
    }

    public void setCurrentItemEnabled(boolean z) {
        GraphicItem backgroundItem = this.mBackgroundItem;
        if (backgroundItem != null) {
            backgroundItem.setTouchable(z);
        }
    }


    public void setEffectItemsEnabled(final boolean enabled) {
        for (final GraphicItem item : mItems) {
            if (item instanceof ImageItem4) {
                item.setTouchable(enabled);
            }
        }
    }

    /**
     * Leaves only the selected item touchable; with no selection every item except
     * TexturedGraphicItem and ItemGroup ones becomes untouchable, and those two kinds keep their
     * state.
     */
    public void selectCurrentItemOnly() {
        final GraphicItem current = getSelectedItem();
        for (final GraphicItem item : mItems) {
            final boolean enabled;
            if (item == current) {
                enabled = true;
            } else {
                if (item instanceof TexturedGraphicItem || item instanceof ItemGroup) {
                    continue;
                }
                enabled = false;
            }
            item.setTouchable(enabled);
        }
    }

    public void setMainItemEnabled(boolean enabled) {
        if (mMainItem != null) {
            mMainItem.setVisible2(enabled);
        }
    }

    public void setSubtitleItemsVisible(boolean isVisible) {
        for (GraphicItem item : mSubtitleItems) {
            item.setVisible2(isVisible);
        }
    }

    /**
     * After the listener is added, the tracks are cleared and refilled from mItems in layer order,
     * so the timeline holds exactly the current items.
     */
    public void attachTimelineListener(final ClipChangeListener listener) {
        mTimeline.addListener(listener);
        mTimeline.clearTracks();
        mTimeline.addAll(mItems);
    }

    /**
     * Deselects every other item; if graphicItem is not in mItems, all items end up deselected and
     * mSelectedIndex keeps its earlier value.
     */
    public void selectItem(GraphicItem graphicItem) {
        for (int i = 0; i < mItems.size(); i++) {
            final GraphicItem item = mItems.get(i);
            if (item == graphicItem) {
                mSelectedIndex = i;
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
        mTimeline.notifyItemUpdated(graphicItem);
    }

    /**
     * No range check here; getSelectedItem treats an out-of-range index as no selection.
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    public void setSecondaryItemsEnabled(final boolean enabled) {
        for (GraphicItem item : mSecondaryItems) {
            item.setVisible2(enabled);
        }
    }

    /** Shows or hides the text, sticker and subtitle items (hidden while a clip is trimmed). */
    public void setShowItems(boolean show) {
        setPrimaryItemsEnabled(show);
        setSecondaryItemsEnabled(show);
        setSubtitleItemsVisible(show);
    }

    public void setPrimaryItemsEnabled(final boolean enabled) {
        for (GraphicItem item : mPrimaryItems) {
            item.setVisible2(enabled);
        }
    }

    public void setPrimaryItemsSelectable(final boolean selectable) {
        for (GraphicItem item : mPrimaryItems) {
            item.setTouchable(selectable);
        }
    }

    public void setSecondaryItemsSelectable(final boolean selectable) {
        for (GraphicItem item : mSecondaryItems) {
            item.setTouchable(selectable);
        }
    }

    /**
     * Sorts by class into one category list (TextItem to primary, gif or sticker to secondary,
     * ImageItem4 to subtitle, other classes to none), then places it in mItems. Example: [group,
     * a, bg] plus text t becomes [group, a, bg, t], then [group, a, t, bg] once the background is
     * moved last, with layer indexes 0 to 3.
     */
    public synchronized void addItem(GraphicItem item) {
        List<GraphicItem> collection;
        if (item instanceof TextItem) {
            collection = mPrimaryItems;
            collection.add(item);
        } else if (ItemTypes.isGif(item) || ItemTypes.isSticker(item)) {
            collection = mSecondaryItems;
            collection.add(item);
        } else if (item instanceof ImageItem4) {
            collection = mSubtitleItems;
            collection.add(item);
        }

        if (item instanceof ItemGroup) {
            mMainItem = (ItemGroup) item;
            mItems.add(0, item);
        } else if (item instanceof ImageItem3) {
            mItems.add(item);
            mBackgroundItem = (ImageItem3) item;
        } else {
            mItems.add(item);
        }

        // Moving the background last again keeps it at the end whatever was just appended.
        if (mBackgroundItem != null) {
            mItems.remove(mBackgroundItem);
            mItems.add(mBackgroundItem);
        }

        // Layer indexes are rewritten before the timeline sees the new item.
        updateItemIndexes();
        mTimeline.add(item);
    }

    public void addTimelineListener( final ClipChangeListener listener) {
        mTimeline.addListener(listener);
    }

    public void pauseEffects() {
        for (final GraphicItem item : mItems) {
            if (!(item instanceof BorderedGraphicItem)) {
                continue;
            }
            ((BorderedGraphicItem) item).onInteractionEnd();
        }
    }

    /**
     * Moves item to the end of mItems, just ahead of any background, and selects it there. Nothing
     * happens for a null item or when ItemTypes reports the current selection as video or muted
     * video. Example: [g, a, b, bg] with a brought forward gives [g, b, a, bg] and mSelectedIndex
     * 2.
     */
    public void bringItemToFront(GraphicItem item) {
        final GraphicItem selectedItem = getSelectedItem();
        if (item == null) {
            return;
        }

        if (ItemTypes.isVideo(selectedItem)) {
            return;
        }

        if (ItemTypes.isVideoMuted(selectedItem)) {
            return;
        }

        // Image items are also moved to the end of the subtitle list so that order follows the
        // layers.
        if (ItemTypes.isImage(item)) {
            mSubtitleItems.remove(item);
            mSubtitleItems.add(item);
        }

        mItems.remove(item);
        mItems.add(item);

        if (mBackgroundItem != null) {
            mItems.remove(mBackgroundItem);
            mItems.add(mBackgroundItem);
        }

        mSelectedIndex = mItems.indexOf(item);
        updateItemIndexes();
    }

    /**
     * Also resets the group item's own selection and tells the timeline with null that nothing is
     * selected.
     */
    public void clearSelection() {
        mSelectedIndex = -1;
        for (final GraphicItem item : mItems) {
            item.setSelected(false);
        }
        if (mMainItem != null) {
            mMainItem.resetSelection();
        }
        mTimeline.notifyItemUpdated(null);
    }

    /**
     * Returns false, after one error log, for a null snapshot or when restoreSnapshot gives null;
     * otherwise it returns whether snapshot.frameItem is non-null.
     */
    public boolean loadFromProject(final Context context, final app.graphic.edit.ItemSnapshot snapshot) {
        String tag;
        String format;
        String format1;
        // These three locals carry the arguments for the single failure log at the end of the
        // method.
        if (snapshot == null) {
            tag = TAG;
            format = "";
            format1 = "";
        } else {
            // The timeline and the category lists are emptied before restoreSnapshot runs with
            // this manager.
            mTimeline.clearTracks();
            mPrimaryItems.clear();
            mSecondaryItems.clear();
            mSubtitleItems.clear();
            final List<GraphicItem> items = ItemSnapshotUtils.restoreSnapshot(context, this, snapshot);
            if (items == null) {
                tag = TAG;
                format = "";
                format1 = "";
            } else {

                // Old bordered items are matched against the restored ones by getLastModified
                // value; an old item whose value is absent is released, and one sharing a value is
                // left unreleased.
                final List<Long> lastModified = new ArrayList<>();
                for (GraphicItem item : items) {
                    if (item instanceof BorderedGraphicItem) {
                        lastModified.add(((BorderedGraphicItem) item).getLastModified());
                    }
                }
                for (final GraphicItem item : mItems) {
                    if (item instanceof BorderedGraphicItem && !lastModified.contains(((BorderedGraphicItem) item).getLastModified())) {
                        releaseItem(item);
                    }
                }

                mItems.clear();
                mItems.addAll(items);
                updateItemIndexes();
                // The group item comes from snapshot.frameItem, not from the restored list.
                mMainItem = snapshot.frameItem;
                mTimeline.addAll(mItems);

                for (GraphicItem item : items) {
                    if (item instanceof BorderedGraphicItem) {
                        ((BorderedGraphicItem) item).onLayoutChanged();
                    }
                }

                return mMainItem != null;
            }
        }
        AppLog.error(tag, StringDecoder.decode(format, format1));
        return false;
    }

    /**
     * Unlike loadFromProject, this leaves the subtitle list and the timeline as they are, also
     * relays out each released item, and lets restoreItems insert the group item before
     * reindexing.
     */
    public void loadFromDraft( final Context context,  final ItemSnapshot snapshot) {
        String tag;
        String format;
        String format1;
        if (snapshot == null) {
            tag = TAG;
            format = "";
            format1 = "";
        } else {
            mPrimaryItems.clear();
            mSecondaryItems.clear();
            final List<GraphicItem> items = ItemSnapshotUtils.restoreBackup(context, this, snapshot);
            if (items == null) {
                tag = TAG;
                format = "";
                format1 = "";
            } else {
                final List<Long> lastModified = new ArrayList<>();
                for (GraphicItem item : items) {
                    if (item instanceof BorderedGraphicItem) {
                        lastModified.add(((BorderedGraphicItem)item).getLastModified());
                    }
                }
                for (final GraphicItem item : mItems) {
                    if (item instanceof BorderedGraphicItem && !lastModified.contains(((BorderedGraphicItem)item).getLastModified())) {
                        releaseItem(item);
                        item.refreshLayout();
                    }
                }

                mItems.clear();
                mItems.addAll(items);

                // Runs after mItems is refilled, so the cloned group item lands at index 0 ahead
                // of the restored items, and before updateItemIndexes so that index is counted.
                restoreItems(context, snapshot);
                updateItemIndexes();

                for (GraphicItem item : items) {
                    if (item instanceof BorderedGraphicItem) {
                        ((BorderedGraphicItem)item).onLayoutChanged();
                    }
                }
                return;
            }
        }
        AppLog.error(tag, StringDecoder.decode(format, format1));
    }

    /**
     * Only the first matching ItemTypes branch runs. For an audio item it casts to
     * ShapeGraphicItem and removes it from the group, and for a color item it only drops the
     * background reference, while mItems removal happens below for every kind.
     */
    public synchronized void removeItem(GraphicItem item) {
        AppLog.error(TAG, StringDecoder.decode("", "") + item);
        final GraphicItem selectedItem = getSelectedItem();
        if (ItemTypes.isText(item)) {
            mPrimaryItems.remove(item);
            releaseItem(item);
        } else if (ItemTypes.isGif(item) || ItemTypes.isSticker(item)) {
            mSecondaryItems.remove(item);
            releaseItem(item);
            item.refreshLayout();
        } else if (ItemTypes.isColor(item)) {
            mBackgroundItem = null;
        } else if (mMainItem != null && ItemTypes.isAudio(item)) {
            mMainItem.removeItem((ShapeGraphicItem) item);
        } else if (ItemTypes.isImage(item)) {
            mSubtitleItems.remove(item);
        }

        // Removing the selected item clears the selection; otherwise the selected item's index is
        // looked up again because positions after the removed item shift down. Example: [g, a, b,
        // c] with c selected at 3, removing a gives [g, b, c] and index 2.
        if (item == selectedItem) {
            mSelectedIndex = -1;
        }

        // The timeline is updated only when the item was really in mItems.
        if (mItems.remove(item)) {
            mTimeline.remove(item);
            if (selectedItem != null && item != selectedItem) {
                mSelectedIndex = mItems.indexOf(selectedItem);
            }
        }
        updateItemIndexes();
    }

    /**
     * Casts every primary and secondary item to BorderedGraphicItem, so those lists must hold only
     * that type or this throws ClassCastException.
     */
    public synchronized void releaseAllItems() {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        for (final GraphicItem item : mPrimaryItems) {
            ((BorderedGraphicItem)item).onSelectionChanged();
        }
        for (final GraphicItem item : mSecondaryItems) {
            ((BorderedGraphicItem)item).onSelectionChanged();
        }
    }

    /**
     * Collects the snapshot background's shapes whose cache key is not among the current group's
     * item names. It then replaces the group item with a deselected clone of snapshot.background
     * at index 0 and starts a bitmap load for each collected shape. If cloning fails, the old
     * group item stays and nothing is inserted, but the loads still start.
     */
    private void restoreItems( Context context,  ItemSnapshot snapshot) {
        // Names are copied from the current group before it is replaced below; this needs
        // mMainItem to be non-null.
        List<String> names = new ArrayList<>(mMainItem.getItemNames());
        List<ShapeGraphicItem> items = snapshot.background.getItems();
        List<ShapeGraphicItem> restoredItems = new ArrayList<>();
        for (ShapeGraphicItem item : items) {
            String cacheKey = item.getCacheKey();
            if (!names.contains(cacheKey)) {
                restoredItems.add(item);
            }
            AppLog.error(TAG, StringDecoder.decode("", "") + cacheKey);
        }

        try {
            mMainItem = snapshot.background.clone();
            mMainItem.selected = false;
            mItems.add(0, mMainItem);
        } catch (CloneNotSupportedException e) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            e.printStackTrace();
        }

        for (ShapeGraphicItem restoredItem : restoredItems) {
            final String cacheKey2 = restoredItem.getCacheKey();
            // Each load's callback passes its success flag to setRendererBusy.
            ItemBitmapLoader.getInstance(context).loadBitmap(false, cacheKey2, restoredItem, new ItemBitmapLoader.LoadCallback() {
                @Override
                public void onLoaded(boolean success) {
                    ItemBitmapLoader.getInstance(context).setRendererBusy(success);
                }
            });
        }
    }

    /**
     * Items that are not BorderedGraphicItem are left untouched.
     */
    private void releaseItem(GraphicItem item) {
        if (item instanceof BorderedGraphicItem) {
            ((BorderedGraphicItem)item).onSelectionChanged();
        }
    }

    /** Marks the items as restored from a draft (DraftOpener after loadFromProject). */
    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    /** Lays every item out again and redraws the item view. */
    public void refreshItems() {
        for (final GraphicItem item : mItems) {
            item.refreshLayout();
        }
        invalidate();
    }

    /**
     * postInvalidate schedules the redraw on the UI thread, so this may be called from any thread.
     */
    public void invalidate() {
        ItemView view = itemViewRef != null ? itemViewRef.get() : null;
        if (view != null) {
            view.postInvalidate();
        }
    }

    public void onStateChanged(boolean renderHint) {
    }

    public ItemGroup getMainItem() {
        return mMainItem;
    }

    public TrackManager getTimeline() {
        return mTimeline;
    }

    /**
     * The group item's item count, or 0 when there is no group item.
     */
    public int getMainDuration() {
        int duration = 0;
        if (mMainItem != null) {
            duration = mMainItem.getItemCount();
        }
        return duration;
    }

    public int indexOfItem(final GraphicItem item) {
        return mItems.indexOf(item);
    }

    public synchronized GraphicItem getItemAt(final int index) {
        if (index < 0 || index >= mItems.size()) {
            return null;
        }
        return mItems.get(index);
    }

    public List<GraphicItem> getItems() {
        return mItems;
    }

    public int getItemCount() {
        return mItems.size();
    }

    public GraphicItem getSubtitleItemAt(final int index) {
        if (index >= 0 && index < mSubtitleItems.size()) {
            return mSubtitleItems.get(index);
        }
        return null;
    }

    public List<GraphicItem> getSubtitleItems() {
        return mSubtitleItems;
    }

    public int getSubtitleItemCount() {
        return mSubtitleItems.size();
    }

    /**
     * The group item's selected item, or null when there is no group item.
     */
    public ShapeGraphicItem getMainClip() {
        if (mMainItem != null) {
            return mMainItem.getSelectedItem();
        }
        return null;
    }

    public GraphicItem getSelectedItem() {
        if (mSelectedIndex != -1 && mSelectedIndex >= 0 && mSelectedIndex < mItems.size()) {
            return mItems.get(mSelectedIndex);
        }
        return null;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Returns the selection only when it is a TextItem, else null.
     */
    public TextItem getSelectedSticker() {
        final GraphicItem selectedItem = getSelectedItem();
        if (selectedItem instanceof TextItem) {
            return (TextItem) selectedItem;
        }
        return null;
    }

    public GraphicItem getSecondaryItemAt(final int index) {
        if (index >= 0 && index < mSecondaryItems.size()) {
            return mSecondaryItems.get(index);
        }
        return null;
    }

    /**
     * Layer index equals list position; this must run after any change to the order of mItems or
     * layers go stale.
     */
    private void updateItemIndexes() {
        for (int i = 0; i < mItems.size(); ++i) {
            mItems.get(i).setLayerIndex(i);
        }
    }

}

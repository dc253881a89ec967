/*
 * Captures the ItemManager's layers into snapshots and puts them back. captureSnapshot keeps
 * references to the live items, captureSnapshotCopy clones all items except the keyframe group,
 * and backupItems clones stickers and text into the library's own snapshot type. Each capture
 * stamps every item's layer index with its position in getItems() and renumbers track indexes. The
 * restore methods add the items back to the manager's lists, drop items whose files are missing,
 * and sort the result by layer index and the manager's list by track index, using the two
 * comparators.
 */
package app.graphic.edit;

import android.content.Context;
import android.net.Uri;

import app.util.AppLog;
import app.util.FileUtils2;
import app.util.FloatArrayUtils;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 处理图层的拷贝、保存、复原
 */
public class ItemSnapshotUtils {

    private final static String logTag = StringDecoder.decode("", "");

    /**
     * 从快照中恢复图层
     * 复用快照中的组件 只需要重新设置数据
     */
    public static List<GraphicItem> restoreSnapshot(Context context, ItemManager itemManager, ItemSnapshot itemSnapshot) {
        // A null snapshot is logged and gives null, not an empty list.
        if (itemSnapshot == null) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return null;
        }

        final List<GraphicItem> restoredItems = new ArrayList<>();

        // The snapshot's own instances go into both the result and the manager's secondary list,
        // so restoring the same snapshot twice adds them twice.
        if (itemSnapshot.images != null) {
            final List<StickerItem> newImages = itemSnapshot.images;
            restoredItems.addAll(newImages);

            //同步更新图片数据
            final List<GraphicItem> secondaryItems = itemManager.getSecondaryItems();
            secondaryItems.addAll(itemSnapshot.images);

            AppLog.error(logTag, StringDecoder.decode("", "") + itemSnapshot.images.size());
        }

        if (itemSnapshot.textItems != null) {
            // Text items without custom text are removed from the snapshot's list itself before
            // being added anywhere.
            removeUnusableItems(context, itemSnapshot.textItems);

            for (int i = 0; i < itemSnapshot.textItems.size(); i++) {
                final TextItem textItem = itemSnapshot.textItems.get(i);
                if (textItem != null) {
                    // 文字原生功能在复制时重置
                    textItem.setTypefacePath(textItem.getFontName());
                    textItem.refreshLayout();
                }
            }

            final List<TextItem> newTextItems = itemSnapshot.textItems;
            restoredItems.addAll(newTextItems);
            itemManager.getPrimaryItems().addAll(itemSnapshot.textItems);

            AppLog.error(logTag, StringDecoder.decode("", "") + itemSnapshot.textItems.size());
        }

        if (itemSnapshot.videos != null) {
            for (ImageItem imageItem : itemSnapshot.videos) {
                // Videos get hardware acceleration turned on before they rejoin the secondary
                // list.
                imageItem.setHwAcceleration(true);
            }
            final List<ImageItem> newVideos = itemSnapshot.videos;
            restoredItems.addAll(newVideos);

            //同步更新图片数据
            final List<GraphicItem> secondaryItems = itemManager.getSecondaryItems();
            secondaryItems.addAll(itemSnapshot.videos);

            AppLog.error(logTag, StringDecoder.decode("", "") + itemSnapshot.videos.size());
        }

        if (itemSnapshot.effects != null) {
            final List<ImageItem4> newSubtitles = itemSnapshot.effects;
            restoredItems.addAll(newSubtitles);

            //同步更新图片数据
            itemManager.getSubtitleItems().addAll(itemSnapshot.effects);

            AppLog.error(logTag, StringDecoder.decode("", "") + itemSnapshot.effects.size());
        }

        //获取之前的关键帧 重新设置给item
        if (itemSnapshot.frameItem != null && itemSnapshot.keyframes != null && itemSnapshot.keyframes.size() > 0) {
            for (int i = 0; i < itemSnapshot.keyframes.size(); i++) {
                final ShapeGraphicItem shape = itemSnapshot.keyframes.get(i);
                shape.setShape(shape.getShape().getPoints(), itemSnapshot.frameItem.getGroupSpacing(),
                        itemSnapshot.frameItem.getStrokeWidth(), shape.getShapeWidth(), shape.getShapeHeight());
            }
            itemSnapshot.frameItem.getItems().clear();
            itemSnapshot.frameItem.addItems(itemSnapshot.keyframes);
        }

        // The group is returned even when it had no keyframes to restore.
        if (itemSnapshot.frameItem != null) {
            restoredItems.add(itemSnapshot.frameItem);
        }

        //检查数据完整性
        removeInvalidItems(restoredItems);

        //按图层索引排序
        Collections.sort(restoredItems, timeOrderComparator);

        // Groups keep their state. Every other item is deselected and its time is reset to 0.
        for (GraphicItem item : restoredItems) {
            if (item instanceof ItemGroup) {
                continue;
            }

            item.setSelected(false);
            item.setTime(0);
        }

        if (itemSnapshot.textItems != null) {
            //保证新建副本的zIndex与原item相同
            Collections.sort(itemSnapshot.textItems, sourceOrderComparator);
        }

        // The short-circuit skips a null list. removeInvalidItems also prunes the manager's list
        // itself, and the sort runs only if something is left.
        if (itemManager.getSecondaryItems() != null && removeInvalidItems(itemManager.getSecondaryItems())) {
            Collections.sort(itemManager.getSecondaryItems(), sourceOrderComparator);
        }

        return restoredItems;
    }

    /**
     * Orders by track index, lowest first, with nulls before any item. Indexes 2 and 5 compare as
     * -1.
     */
    public static final Comparator<GraphicItem> sourceOrderComparator = new Comparator<GraphicItem>() {
        @Override
        public int compare(GraphicItem lhsItem, GraphicItem rhsItem) {
            if(lhsItem == null) {
                return rhsItem == null ? 0 : -1;
            }

            if(rhsItem == null){
                return 1;
            }

            int lhsIndex = lhsItem.getTrackIndex();
            int rhxIndex = rhsItem.getTrackIndex();

            if(lhsIndex > rhxIndex) {
                return 1;
            }else if (lhsIndex == rhxIndex) {
                return 0;
            }else if (lhsIndex < rhxIndex) {
                return -1;
            }

            return 0;
        }
    };

    /**
     * 移除路径不可用的图片项
     * @param items 待检查的图层列表
     * @return 列表是否非空
     */
    private static boolean removeInvalidItems(List<GraphicItem> items) {
        AppLog.error(logTag, StringDecoder.decode("", ""));

        // Removal goes through the iterator so that the list can shrink during the walk without a
        // ConcurrentModificationException. Null entries are left in place.
        final Iterator<GraphicItem> iterator = items.iterator();

        GraphicItem item = null;

        while (iterator.hasNext()) {
            item = iterator.next();
            if (item == null) {
                continue;
            }

            // A sticker stays if its image path starts with the decoded prefix or parses as a
            // local file URI. Otherwise it is removed.
            if (item instanceof StickerItem) {
                StickerItem ImageItem = (StickerItem) item;
                if (!ImageItem.getImagePath().startsWith(StringDecoder.decode("", "")) &&
                        !FileUtils2.isLocalFileUri(Uri.parse(ImageItem.getImagePath()))) {
                    iterator.remove();
                    AppLog.error(logTag, StringDecoder.decode("", ""));
                }
            }

            // A video item is removed when FileUtils2 reports that its source path does not exist.
            if (item instanceof ImageItem) {
                ImageItem ImageItem = (ImageItem) item;
                if (!FileUtils2.fileExists(ImageItem.getSourcePath())) {
                    iterator.remove();
                    AppLog.error(logTag, StringDecoder.decode("", ""));
                }
            }
        }

        // Null entries still count, so a list holding only nulls gives true.
        return items.size() > 0;
    }

    /**
     * 复制一份imageItem和textItem
     * 用于备份用
     * @param context
     */
    public static com.jalralin.graphicproc.graphicsitems.ItemSnapshot backupItems(Context context) {
        // Only stickers, and text items with custom text, are cloned into the backup. Other kinds
        // are not saved.
        final com.jalralin.graphicproc.graphicsitems.ItemSnapshot backup = new com.jalralin.graphicproc.graphicsitems.ItemSnapshot();

        // One failed clone leaves the loop, skips the list assignments below, and returns the
        // backup without its lists.
        try {
            final ItemManager itemManager = ItemManager.getInstance(context);

            // The background is a clone of the main item, taken before any of the layer items.
            backup.background = itemManager.getMainItem().clone();

            final List<GraphicItem> items = itemManager.getItems();

            final List<TextItem> textItems = new ArrayList<>();
            final List<StickerItem> images = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                final GraphicItem item = items.get(i);
                // The position stamped here is what timeOrderComparator later sorts by.
                item.setLayerIndex(i);

                if (item instanceof StickerItem) {
                    images.add((StickerItem) item.clone());
                } else if (item instanceof TextItem) {
                    if (ItemTypes.hasCustomText(context, item)) {
                        textItems.add((TextItem) item.clone());
                    }
                }
            }

            // Renumbers the secondary and primary lists 0 to n-1 so that sourceOrderComparator can
            // restore their order. Effect items are not renumbered on this path.
            reindexAudios(itemManager);
            reindexPictures(itemManager);

            // Save array
            backup.primaryItems = textItems;
            backup.secondaryItems = images;

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return backup;
    }

    /**
     * 从副本创建一个图层实例
     * 会将创建的新实例同步到ItemManager中
     * @param context
     * @param backup 副本
     */
    public static List<GraphicItem> restoreBackup(Context context, ItemManager itemManager, com.jalralin.graphicproc.graphicsitems.ItemSnapshot backup) {
        // A null backup is logged and gives null.
        if (backup == null) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return null;
        }

        final List<GraphicItem> restoredItems = new ArrayList<>();

        if (backup.secondaryItems != null) {

            //保存图片数据至ItemManager
            for (StickerItem source : backup.secondaryItems) {
                try {
                    source.onSelectionChanged();
                    source.refreshLayout();

                    final StickerItem newImage = source.clone();
                    itemManager.getSecondaryItems().add(newImage);
                    restoredItems.add(newImage);

                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                AppLog.error(logTag, StringDecoder.decode("", "") + backup.secondaryItems.size());
            }
        }

        if (backup.primaryItems != null) {
            //重新生成文字
            removeUnusableItems(context, backup.primaryItems);

            for (int i = 0; i < backup.primaryItems.size(); i++) {
                try {
                    final TextItem source = backup.primaryItems.get(i);
                    source.onSelectionChanged();

                    // As with stickers, the clone is restored, and its typeface is set again from
                    // the source's font name before the layout is rebuilt.
                    final TextItem newItem = (TextItem) source.clone();
                    if (newItem != null) {
                        // 文字原生功能在复制时重置
                        newItem.setTypefacePath(source.getFontName());
                        newItem.refreshLayout();
                        restoredItems.add(newItem);
                        itemManager.getPrimaryItems().add(newItem);
                    }

                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }

            AppLog.error(logTag, StringDecoder.decode("", "") + itemManager.getPrimaryItems().size());
        }

        //检查数据完整性
        removeInvalidItems(restoredItems);

        //按图层索引排序
        Collections.sort(restoredItems, timeOrderComparator);

        // Unlike restoreSnapshot, this only deselects the items and leaves their time as it was.
        for (GraphicItem item : restoredItems) {
            if (item instanceof ItemGroup) {
                continue;
            }

            item.setSelected(false);
        }

        if (backup.primaryItems != null) {
            //保证新建副本的zIndex与原item相同
            Collections.sort(backup.primaryItems, sourceOrderComparator);
        }

        if (itemManager.getSecondaryItems() != null && removeInvalidItems(itemManager.getSecondaryItems())) {
            Collections.sort(itemManager.getSecondaryItems(), sourceOrderComparator);
        }

        return restoredItems;
    }

    /**
     * Same null handling as sourceOrderComparator, but it orders by layer index, the position
     * recorded at capture.
     */
    public static final Comparator<GraphicItem> timeOrderComparator = new Comparator<GraphicItem>() {
        @Override
        public int compare(GraphicItem lhsItem, GraphicItem rhsItem) {
            if(lhsItem == null) {
                return rhsItem == null ? 0 : -1;
            }

            if(rhsItem == null){
                return 1;
            }

            int lhsIndex = lhsItem.getLayerIndex();
            int rhxIndex = rhsItem.getLayerIndex();

            if(lhsIndex > rhxIndex) {
                return 1;
            }else if (lhsIndex == rhxIndex) {
                return 0;
            }else if (lhsIndex < rhxIndex) {
                return -1;
            }

            return 0;
        }
    };

    public static boolean isUriValid(GraphicItem item) {
        // Gives true only for a non-null item whose matrix FloatArrayUtils reports as holding
        // invalid values. Null gives false.
        return item != null && FloatArrayUtils.matrixHasInvalidValues(item.getMatrix());
    }

    public static boolean hasInvalidPath(GraphicItem item) {
        // True when a non-null item has invalid values in either its original or its current
        // points.
        return item != null && (FloatArrayUtils.arrayHasInvalidValues(item.getOriginalPoints()) ||
                FloatArrayUtils.arrayHasInvalidValues(item.getCurrentPoints()));
    }

    public static boolean hasEmptySize(GraphicItem item) {
        // True when either layout side is zero or negative: a 0 by 40 item gives true.
        return item != null && (item.getLayoutWidth() <= 0 || item.getLayoutHeight() <= 0);
    }

    /**
     * 删除无用文字
     */
    private static void removeUnusableItems(Context context, List<TextItem> textItems) {

        // Keeps null entries and text items with custom text, and removes every other entry from
        // the list in place.
        final Iterator<TextItem> iterator = textItems.iterator();

        TextItem textItem;
        while (iterator.hasNext()) {
            textItem = iterator.next();

            if (textItem == null || ItemTypes.hasCustomText(context, textItem)) {
                continue;
            }

            iterator.remove();
            AppLog.error(logTag, StringDecoder.decode("", ""));
        }
    }

    /**
     * 重新索引特效条目的轨道序号
     */
    private static void reindexEffects(ItemManager itemManager) {
        // Sets each subtitle item's track index to its position: three items get 0, 1 and 2.
        final int subtitleItemCount = itemManager.getSubtitleItemCount();
        for (int i = 0; i < subtitleItemCount; i++) {
            itemManager.getSubtitleItemAt(i).setTrackIndex(i);
        }
    }

    /**
     * 重新索引次级图层的轨道序号
     */
    private static void reindexAudios(ItemManager itemManager) {
        final int audioCount = itemManager.getSecondaryItemCount();
        for (int i = 0; i < audioCount; i++) {
            itemManager.getSecondaryItemAt(i).setTrackIndex(i);
        }
    }

    /**
     * 重新索引主图层的轨道序号
     */
    private static void reindexPictures(ItemManager itemManager) {
        final int textCount = itemManager.getPrimaryItemCount();
        for (int i = 0; i < textCount; i++) {
            itemManager.getPrimaryItemAt(i).setTrackIndex(i);
        }
    }

    /**
     * 从一个图层状态中 取出需要操作的items
     * @param context
     * @return
     */
    public static ItemSnapshot captureSnapshot(Context context) {
        // The items are stored as live references, so later edits to them also change this
        // snapshot. Only the keyframe group is cloned.
        final ItemSnapshot snapshot = new ItemSnapshot();

        final List<TextItem> textItems = new ArrayList<>();
        final List<StickerItem> images = new ArrayList<>();
        final List<ImageItem> videos = new ArrayList<>();
        final List<ImageItem4> effects = new ArrayList<>();

        final ItemManager itemManager = ItemManager.getInstance(context);

        final List<GraphicItem> items = itemManager.getItems();

        for (int i = 0; i < items.size(); i++) {
            final GraphicItem item = items.get(i);
            item.setLayerIndex(i);

            if (item instanceof StickerItem) {
                images.add((StickerItem) item);
            } else if (item instanceof TextItem && ItemTypes.hasCustomText(context, item)) {
                textItems.add((TextItem) item);
            } else if (item instanceof ImageItem) {
                videos.add((ImageItem) item);
            } else if(item instanceof ImageItem4) {
                effects.add((ImageItem4)item);
            } else if(item instanceof ItemGroup) {
                try {
                    snapshot.frameItem = (ItemGroup)item.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // The keyframes list copies the live group's children, not the clone's, and is
                // taken even if the clone failed.
                snapshot.keyframes = new ArrayList<>(((ItemGroup) item).getItems());
            }
        }
        reindexAudios(itemManager);
        reindexPictures(itemManager);
        // Only this capture also renumbers the effect items.
        reindexEffects(itemManager);

        // Save array
        snapshot.textItems = textItems;
        snapshot.images = images;
        snapshot.videos = videos;
        snapshot.effects = effects;

        // The background is stored by reference.
        snapshot.primaryItem = itemManager.getBackgroundItem();

        return snapshot;
    }

    /**
     * 复制一份图层状态
     * 关键帧分组保留引用
     * @param context
     */
    public static ItemSnapshot captureSnapshotCopy(Context context) {
        // Clones every sticker, custom-text item, video and effect, so later edits do not reach
        // the snapshot. The keyframe group and its shapes are stored by reference. A failed clone
        // skips only that item.
        final ItemSnapshot snapshot = new ItemSnapshot();

        final List<TextItem> textItems = new ArrayList<>();
        final List<StickerItem> images = new ArrayList<>();
        final List<ImageItem> videos = new ArrayList<>();
        final List<ImageItem4> effects = new ArrayList<>();

        final ItemManager itemManager = ItemManager.getInstance(context);

        final List<GraphicItem> items = itemManager.getItems();

        for (int i = 0; i < items.size(); i++) {
            final GraphicItem item = items.get(i);
            item.setLayerIndex(i);

            if (item instanceof StickerItem) {
                try {
                    images.add((StickerItem) item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            } else if (item instanceof TextItem && ItemTypes.hasCustomText(context, item)) {
                try {
                    textItems.add((TextItem) item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            } else if (item instanceof ImageItem) {
                try {
                    videos.add((ImageItem) item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            } else if(item instanceof ItemGroup) {
            	//关键帧分组及其中的图形均为引用
                snapshot.frameItem = (ItemGroup)item;
                // A new list of the group's current children, so later changes to the group's own
                // list do not alter it.
                snapshot.keyframes = new ArrayList<>(((ItemGroup) item).getItems());
            } else if(item instanceof ImageItem4) {
                try {
                    effects.add((ImageItem4)item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        reindexAudios(itemManager);
        reindexPictures(itemManager);

        // Save array
        snapshot.textItems = textItems;
        snapshot.images = images;
        snapshot.videos = videos;
        snapshot.effects = effects;

        if(itemManager.getBackgroundItem() != null) {
            snapshot.primaryItem = itemManager.getBackgroundItem();
        }

        return snapshot;
    }
}

/*
 * Keeps timeline clips in numbered rows. Each row is a list ordered by source start, and each
 * clip's position in it is written back as its column. A clip lacking a row or column is placed in
 * the first row with room after its source start, where its end time may be trimmed, or else in a
 * new row. After each stored insert, overlaps with neighbouring clips are clamped. A
 * ClipDataSource must be set before inserts are accepted; it supplies items, row counts, timing
 * and one item per row for a separate row cache.
 */
package com.jalralin.graphicproc.utils;

import app.graphics.gl.GraphicItemListener;
import app.util.Logger;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;
import com.jalralin.graphics.entity.TimelineItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import androidx.collection.ArrayMap;

public class ClipGridProvider <E extends TimelineItem> {
    private final String tag = "DataSourceProvider";
    /**
     * Smallest free span, in source-time units, that the fallback search in
     * calculateTargetInsertCell accepts once the row limit is reached.
     */
    private final long minGap;
    /**
     * Caps how many rows calculateTargetInsertCell opens before it falls back to shorter gaps; any
     * negative value removes the cap.
     */
    private final int columnCount;
    /**
     * When true, removing a clip also drops cached rows whose keys lie beyond both the data
     * source's last row and the highest live row.
     */
    private final boolean autoTrim;
    private final List<GraphicItemListener> listeners = new ArrayList<>();
    /**
     * Live rows keyed by row number; each list stays sorted by source start and every item's
     * column equals its list index.
     */
    private final Map<Integer, List<TimelineItem>> rows = new ArrayMap<>();
    /**
     * Per-row lists filled from the data source by cacheRowsUpTo, one item per row; read by the
     * getCached methods and used as a fallback in getColumnCount.
     */
    private final Map<Integer, List<TimelineItem>> cachedRows = new ArrayMap<>();
    /**
     * Orders by source start only; Collections.sort is stable, so clips with equal starts keep
     * their insertion order.
     */
    protected final Comparator<TimelineItem> clipComparator = new Comparator<TimelineItem>() {
        @Override
        public int compare(TimelineItem o1, TimelineItem o2) {
            return Long.compare(o1.getSourceStart(), o2.getSourceStart());
        }
    };

    /**
     * Null until setDataSource is called; while null, insertItem refuses every clip.
     */
    private ClipDataSource dataSource;

    public ClipGridProvider(long minGap, int columnCount, boolean autoTrim) {
        this.minGap = minGap;
        this.columnCount = columnCount;
        this.autoTrim = autoTrim;
    }

    // Insertion is refused when there is no data source or the data source rejects the item.
    public boolean isInsertDisallowed(TimelineItem clip) {
        return dataSource == null || dataSource.disallowsInsert(clip);
    }

    public void addItem(E clip) {
        insertItem(clip, true);
    }

    /**
     * Drops live rows, cached rows and listeners without notifying anyone.
     */
    public void clear() {
        rows.clear();
        cachedRows.clear();
        listeners.clear();
    }

    /**
     * Adds each clip through addItem, so each accepted clip is placed on its own and triggers its
     * own inserted notification.
     */
    public void insertItems(List<E> snapshot) {
        for (E item : snapshot) {
            addItem(item);
        }
    }

    /**
     * Watermark items are skipped silently. A refused clip is not stored, but when the refusal
     * comes from a missing data source, listeners still get the inserted callback. An accepted
     * clip is placed, then the cache is filled up to its row so cached rows cover every row that
     * now holds a clip.
     */
    public void insertItem(E clip, boolean notifyEvent) {
        if (clip instanceof WatermarkItem)
            return;

        if (isInsertDisallowed(clip)) {
            if (dataSource == null) {
                Logger.error(tag, "When mSupplementProvider is null, also send post item inserted event");
                notifyInserted(clip);
            }
            Logger.error(tag, "disallowInsertClip, mSupplementProvider: " + dataSource);
            return;
        }
        insertIntoMap(rows, clip);
        // A null clip, or one that found no row, is left out of the cache; insertIntoMap has
        // already logged the failure.
        if (clip != null && clip.getRow() != -1) {
            cacheRowsUpTo(clip.getRow());
        }
        if (notifyEvent) {
            notifyInserted(clip);
        }
    }

    /**
     * A clip carrying both row and column joins that row's list; otherwise
     * calculateTargetInsertCell picks the row and may shorten the clip. The list is then re-sorted
     * and renumbered, so a column set by the caller is overwritten by the clip's sorted position.
     */
    protected void insertIntoMap(Map<Integer, List<TimelineItem>> targetRows, TimelineItem clip) {
        if (clip == null) {
            Logger.error(tag, "insertClipItem failed, args invalid");
            return;
        }

        List<TimelineItem> list = null;
        if (clip.getRow() != -1 && clip.getColumn() != -1) {
            list = targetRows.get(clip.getRow());
        } else {
            InsertCellInfo info = calculateTargetInsertCell(targetRows, clip);
            if (info != null) {
                list = targetRows.get(info.row);
                clip.setRow(info.row);

                // Only a finite bound trims the clip. Example: source start 150, duration 400,
                // bound 300 and speed 2 give a source duration of min(400, 150) = 150 and an end
                // time of start time + 300; with bound Long.MAX_VALUE the clip keeps its length.
                if (info.endTimestampUs != -1 && info.endTimestampUs != Long.MAX_VALUE) {
                    long sourceDuration =
                            Math.min(
                                    clip.getDuration(),
                                    info.endTimestampUs - clip.getSourceStart());
                    clip.setEndTime(clip.getStartTime() +
                            (long) (sourceDuration * clip.getSpeed()));
                }
            }
        }

        // A pinned row that does not exist yet, or a newly appended row, gets a fresh list; a clip
        // left at row -1 is not stored.
        if (list == null && clip.getRow() != -1) {
            list = new ArrayList<>();
            targetRows.put(clip.getRow(), list);
        }

        if (list != null) {
            list.add(clip);
            Collections.sort(list, clipComparator);
            updateIndices(list);
            // Clamps the clip against its neighbours in the data source's own items for this row,
            // then against every neighbour pair in the live row.
            adjustRowItems(clip);
            adjustAllItemBounds(list);
            Logger.error(tag, "insertClipItem, insertedRow=" + clip.getRow() +
                    ", insertedColumn=" + clip.getColumn());
        } else {
            Logger.error(tag, "insertClipItem failed, list == null");
        }
    }

    /**
     * Caps the clip so it ends before the next clip in its row starts, taking the column+1 slot as
     * the next clip; the last clip in a row, and clips whose row is not in the map, are left
     * unchanged. Example: source start 100, duration 500, next start 400 and speed 1.5 give
     * min(500, 300) = 300 and end time = start time + 450.
     */
    protected void adjustItemDuration(
            Map<Integer, List<TimelineItem>> targetRows, TimelineItem clip) {
        if (clip == null) {
            Logger.error(tag, "changeClipItem failed, args invalid");
            return;
        }
        List<TimelineItem> list = targetRows.get(clip.getRow());
        TimelineItem next = null;
        if (list != null && clip.getColumn() + 1 >= 0 && clip.getColumn() + 1 < list.size()) {
            next = list.get(clip.getColumn() + 1);
        }
        if (next != null) {
            long displayDuration =
                    Math.min(clip.getDuration(),
                            next.getSourceStart() - clip.getSourceStart());
            clip.setEndTime(clip.getStartTime() +
                    (long) (displayDuration * clip.getSpeed()));
        }
    }

    /**
     * Builds a fresh list of the data source's items that share the clip's row, sorts it by source
     * start and renumbers their columns from that list before clamping the clip. Requires a data
     * source; returns early when its list is null or the clip has no row.
     */
    protected void adjustRowItems(TimelineItem clip) {
        List<? extends TimelineItem> allClipList = dataSource.getItemLists();
        if (allClipList == null) {
            return;
        }
        if (clip.getRow() == -1) {
            return;
        }
        List<TimelineItem> rowList = new ArrayList<>();
        for (TimelineItem item : allClipList) {
            if (item.getRow() == -1) {
                continue;
            }
            if (clip.getRow() == item.getRow()) {
                rowList.add(item);
            }
        }
        Collections.sort(rowList, clipComparator);
        updateIndices(rowList);
        adjustItemBounds(rowList, clip);
    }

    /**
     * Clamps every clip against its neighbours from front to back, so each check sees changes
     * already made to earlier clips.
     */
    protected void adjustAllItemBounds(List<TimelineItem> clips) {
        for (TimelineItem clip : clips) {
            adjustItemBounds(clips, clip);
        }
    }

    /**
     * Expects clips sorted by source start. Overlap with the previous clip moves this clip's
     * source start to the previous clip's source end. Overlap with the next clip pulls the end
     * time back by the overlap times speed. Example: source end 500, next source start 400 and
     * speed 2 cut 200 from the end time.
     */
    protected void adjustItemBounds(List<TimelineItem> clips, TimelineItem clip) {
        int index = clips.indexOf(clip);
        if (index == -1)
            return;

        TimelineItem prev = getItemSafely(clips, index - 1);
        TimelineItem next = getItemSafely(clips, index + 1);
        if (prev != null) {
            if (clip.getSourceStart() < prev.getSourceEnd()) {
                clip.setSourceStart(prev.getSourceEnd());
            }
        }
        if (next != null) {
            if (clip.getSourceEnd() > next.getSourceStart()) {
                long offset = (long) ((clip.getSourceEnd() -
                        next.getSourceStart()) * clip.getSpeed());
                clip.setEndTime(clip.getEndTime() - offset);
            }
        }
    }

    /**
     * Writes each clip's list position into its column, keeping column equal to index after any
     * sort, add or remove.
     */
    protected void updateIndices(List<TimelineItem> clips) {
        for (int i = 0; i < clips.size(); i++) {
            clips.get(i).setColumn(i);
        }
    }

    protected TimelineItem getItemSafely(List<TimelineItem> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * First looks for a gap long enough for the clip's full duration. With no row cap, a miss
     * appends a new row. With a cap, a miss appends a row while fewer than columnCount rows exist.
     * Past the cap it retries with minGap, so a shorter gap is accepted and the clip is trimmed to
     * it. If that also misses, row stays -1 and insertIntoMap stores nothing.
     */
    protected InsertCellInfo calculateTargetInsertCell(
            Map<Integer, List<TimelineItem>> targetRows,
            TimelineItem clip) {
        if (targetRows == null || clip == null) {
            Logger.error(tag, "calculateTargetInsertCellInfo failed, map == null || info == null");
            return null;
        }

        InsertCellInfo info = findGapCell(targetRows, clip, clip.getDuration());
        if (isUnlimitedColumns()) {
            if (info.row == -1) {
                info = appendNewRow(targetRows, clip);
            }
        } else {
            if (info.row == -1 && info.endTimestampUs == -1) {
                if (targetRows.size() >= columnCount) {
                    info = findGapCell(targetRows, clip, minGap);
                } else {
                    info = appendNewRow(targetRows, clip);
                }
            }
        }
        Logger.error(tag, "calculateTargetInsertCellInfo: " + info);
        return info;
    }

    /**
     * Scans row keys 0 to size-1 in order. It takes the first row that is missing or empty,
     * bounded by the clip's own source end, or whose next clip starts at least minGap after the
     * clip's source start, bounded by that start. Example: clips 0–100 and 300–500 and a clip
     * starting at 150 give a gap of 150, accepted when minGap ≤ 150, with bound 300. A start
     * inside a clip gives -1, so the gap is negative and the row is rejected for any non-negative
     * minGap.
     */
    private InsertCellInfo findGapCell(
            Map<Integer, List<TimelineItem>> targetRows,
            TimelineItem clip,
            long minGap) {
        InsertCellInfo info = new InsertCellInfo();
        for (int i = 0; i < targetRows.size(); i++) {
            List<TimelineItem> list = targetRows.get(i);
            if (list == null || list.size() <= 0) {
                info.row = i;
                info.endTimestampUs = clip.getSourceEnd();
                break;
            }
            long nextStartTime = findNextClipStart(list, clip.getSourceStart());
            long gap = nextStartTime - clip.getSourceStart();
            if (gap >= minGap) {
                info.row = i;
                info.endTimestampUs = nextStartTime;
                break;
            }
        }
        return info;
    }

    /**
     * The new row key is the current row count, which follows on from the 0-based keys findGapCell
     * scans; the bound is the clip's own source end.
     */
    private InsertCellInfo appendNewRow(Map<Integer, List<TimelineItem>> targetRows, TimelineItem clip) {
        InsertCellInfo info = new InsertCellInfo();
        info.row = targetRows.size();
        info.endTimestampUs = clip.getSourceEnd();
        return info;
    }

    private boolean isUnlimitedColumns() {
        return columnCount < 0;
    }

    // Returns -1 when the timestamp lies inside a clip, Long.MAX_VALUE when no clip follows it.
    private long findNextClipStart(List<TimelineItem> clips, long currentTimestampUs) {
        for (int i = 0; i < clips.size(); i++) {
            TimelineItem clip = clips.get(i);
            if (currentTimestampUs >= clip.getSourceStart()
                    && currentTimestampUs < clip.getSourceEnd()) {
                return -1;
            }
            // Clips are sorted by source start, so the first start after the timestamp belongs to
            // the nearest following clip.
            if (currentTimestampUs < clip.getSourceStart()) {
                return clip.getSourceStart();
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * Removes the clip from its live row and, when asked, passes it to every listener's
     * onItemSelected, last registered first.
     */
    public void removeItemAndNotify(E clip, boolean notifyEvent) {
        removeFromRows(clip);
        if (notifyEvent) {
            // Walking from the end lets a listener remove itself during its callback without any
            // listener not yet called being skipped.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                GraphicItemListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onItemSelected(clip);
                }
            }
        }
    }

    public void removeItem(E clip) {
        removeItemAndNotify(clip, true);
    }

    /**
     * Treats all live rows as one sequence in the map's iteration order and returns null past the
     * end. Example: rows of 3 and 2 items put position 4 in the second row at index 4 - (5 - 2) =
     * 1.
     */
    public TimelineItem getItemAt(int position) {
        int currentCount = 0;
        for (List<TimelineItem> list : rows.values()) {
            currentCount += list.size();
            if (position < currentCount) {
                int index = position - (currentCount - list.size());
                return list.get(index);
            }
        }
        return null;
    }

    public TimelineItem getItem(int row, int column) {
        List<TimelineItem> rowItems = rows.get(row);
        if (rowItems != null && column >= 0 && column < rowItems.size()) {
            return rowItems.get(column);
        }
        return null;
    }

    public int getRowSize(int row) {
        List<TimelineItem> list = rows.get(row);
        return list != null ? list.size() : 0;
    }

    /**
     * Falls back to the cached row's size when the live row is missing or empty.
     */
    public int getColumnCount(int row) {
        int rowCount = getRowSize(row);
        int cachedCount = getCachedColumnCount(row);
        return rowCount <= 0 ? cachedCount : rowCount;
    }

    /**
     * Returns the live list itself, so changes made by the caller alter this provider's rows.
     */
    public List<TimelineItem> getRow(int row) {
        return rows.get(row);
    }

    /**
     * Re-caps the clip's end against the next clip in its row, then reports it through
     * onItemChanged.
     */
    public void updateItem(E clip) {
        adjustItemDuration(rows, clip);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemChanged(clip);
            }
        }
    }

    /**
     * Unlike clear, drops only live rows, keeps the cache and listeners, and asks listeners to
     * refresh.
     */
    public void clearItems() {
        rows.clear();
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /**
     * Only notifies listeners; the clip stays in the rows.
     */
    public void notifyItemRemoved(E clip) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemRemoved(clip);
            }
        }
    }

    public void notifyItemUpdated(TimelineItem clip,
                                  int gravity,
                                  int targetStartTime,
                                  int targetEndTime,
                                  int gestureState) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemMoved(clip, gravity, targetStartTime, targetEndTime, gestureState);
            }
        }
    }

    /**
     * Requires non-negative indices, an existing source slot, a data source for the cache fill,
     * and toColumn no greater than the destination row's size, since List.add throws past the end.
     * Both rows are renumbered afterwards, so the item's final column can differ from toColumn
     * when other items shift.
     */
    public void moveItem(int fromRow, int fromColumn, int toRow, int toColumn) {
        if (fromRow < 0 || fromColumn < 0 || toRow < 0 || toColumn < 0) {
            Logger.error(tag, "exchanged clipItem failed, fromRow=" + fromRow +
                    ", fromColumn=" + fromColumn + ", toRow=" + toRow + ", toColumn=" + toColumn);
            return;
        }
        List<TimelineItem> fromRowList = rows.get(fromRow);
        List<TimelineItem> toRowList = rows.get(toRow);
        if (fromRowList == null || fromColumn > fromRowList.size() - 1) {
            Logger.error(tag, "exchanged clipItem failed, fromColumn=" + fromColumn + ", toColumn=" + toColumn);
            return;
        }
        if (toRowList == null) {
            toRowList = new ArrayList<>();
            rows.put(toRow, toRowList);
        }
        // Extends the cache to cover both rows before the layout changes.
        cacheRowsUpTo(fromRow);
        cacheRowsUpTo(toRow);
        TimelineItem item = fromRowList.get(fromColumn);
        if (item != null) {
            item.setRow(toRow);
            item.setColumn(toColumn);
        }
        fromRowList.remove(fromColumn);
        toRowList.add(toColumn, item);
        // An emptied source row is dropped from the map rather than kept as an empty list.
        if (fromRowList.isEmpty()) {
            rows.remove(fromRow);
        } else {
            updateIndices(fromRowList);
        }
        updateIndices(toRowList);
    }

    /**
     * Removes by the clip's stored column, so its row and column must be current; an out-of-range
     * slot is ignored.
     */
    private void removeFromRows(TimelineItem clip) {
        if (clip == null)
            return;

        List<TimelineItem> rowList = rows.get(clip.getRow());
        if (rowList == null || clip.getColumn() < 0 || clip.getColumn() >= rowList.size()) {
            return;
        }

        rowList.remove(clip.getColumn());
        if (rowList.isEmpty()) {
            rows.remove(clip.getRow());
        } else {
            updateIndices(rowList);
        }

        // Needs a data source when autoTrim is set. Example: a data source with 3 rows and live
        // keys up to 4 give maxRow 4, so cached rows 5 and above are dropped.
        if (autoTrim) {
            int maxRow = dataSource.getRowCount() - 1;
            for (Integer key : rows.keySet()) {
                maxRow = Math.max(key, maxRow);
            }
            // Keys are removed through the iterator so the scan can go on over the same key set.
            Iterator<Integer> iterator = cachedRows.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                if (key > maxRow) {
                    iterator.remove();
                }
            }
        }
    }

    public long getRowStartTime(int row) {
        if (dataSource != null) {
            return dataSource.getStartTime(row);
        }
        return 0;
    }

    /**
     * Rebuilds the cache from the new source's row count; setting null keeps the old cache, and
     * later inserts are refused.
     */
    public void setDataSource(ClipDataSource dataSource) {
        this.dataSource = dataSource;
        if (dataSource != null) {
            rebuildCache();
        }
    }

    public TimelineItem getDataSourceItem() {
        if (dataSource != null) {
            return dataSource.getCurrentItem();
        }
        return null;
    }

    /**
     * Requires a data source to be set.
     */
    public int getItemIndex(TimelineItem item) {
        return dataSource.indexOf(item);
    }

    /**
     * Ignores null and listeners already registered, so each listener is called once per event.
     */
    public void addListener(GraphicItemListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(GraphicItemListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Reports an insert through onItemRefreshed, last registered listener first.
     */
    private void notifyInserted(E item) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener closingListener = listeners.get(i);
            if (closingListener != null) {
                closingListener.onItemRefreshed(item);
            }
        }
    }

    public long getTotalDuration() {
        if (dataSource != null) {
            return dataSource.getMaxDuration();
        }
        return 0L;
    }

    public int getItemCount() {
        int count = 0;
        for (List<TimelineItem> list : rows.values()) {
            count += list.size();
        }
        return count;
    }

    /**
     * The cache can hold more rows than the live map, so the larger count is returned.
     */
    public int getMaxRowCount() {
        return Math.max(rows.size(), cachedRows.size());
    }

    public int getMaxColumns() {
        return columnCount;
    }

    public TimelineItem getCachedItem(int row, int column) {
        List<TimelineItem> rowItems = cachedRows.get(row);
        if (rowItems != null && column >= 0 && column < rowItems.size()) {
            return rowItems.get(column);
        }
        return null;
    }

    public int getCachedColumnCount(int row) {
        List<TimelineItem> rowItems = cachedRows.get(row);
        return rowItems != null ? rowItems.size() : 0;
    }

    public List<TimelineItem> getCachedRow(int row) {
        return cachedRows.get(row);
    }

    /**
     * Clears the cache, then fetches one item per row for rows 0 through the data source's row
     * count minus one.
     */
    private void rebuildCache() {
        cachedRows.clear();
        cacheRowsUpTo(dataSource.getRowCount() - 1);
    }

    /**
     * Visits rows 0 to row. Rows already cached with items are kept, others get the data source's
     * item for that row, and rows where it returns null stay absent. A negative row does nothing.
     */
    private void cacheRowsUpTo(int row) {
        for (int i = 0; i <= row; i++) {
            List<TimelineItem> rowItems  = cachedRows.get(i);
            if (rowItems != null && !rowItems.isEmpty()) {
                continue;
            }
            TimelineItem clip = dataSource.getItemByRow(i);
            if (clip != null) {
                if (rowItems == null) {
                    rowItems = new ArrayList<>();
                }
                rowItems.add(clip);
                cachedRows.put(i, rowItems);
            }
        }
    }

    /**
     * Result of the row search: row -1 means no row was found. For endTimestampUs, -1 means no
     * bound and Long.MAX_VALUE means nothing follows in the row; any other value is the source
     * time the clip is trimmed to end by.
     */
    public static class InsertCellInfo {
        public int row = -1;
        public long endTimestampUs = -1;

        @Override
        public String toString() {
            return "InsertCellInfo{" +
                    "mRow=" + row +
                    ", mEndTimestampUs=" + endTimestampUs +
                    '}';
        }
    }
}

/*
 * Keeps a seek bar's list of thumbnail cells in step with the video clips of a timeline and finds
 * where each cell sits on screen. Each clip owns a run of cells, tracked in an index-range map
 * from clip index to a [first, last] pair of list positions. fillEdgeCells rebuilds the cells at
 * the ends of the clips around the centre clip, splices them in with replaceCellsBefore and
 * replaceCellsFrom, and keeps that map in step with shiftIndexRange. collectVisibleCells then lays
 * the cells out from the centre clip's pixel bounds into a position-sorted map. getCellBounds
 * gives those bounds, measured from the centre view with sumCellWidths.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.timeline2.CenterSnapHelper;
import app.timeline2.ClipAdapter;
import app.timeline2.ClipItem;
import app.util.DisplayUtils;

import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.TrackSizes;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Seek bar horizontal layout management.
 */
public class SeekBarCellLayout {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Source of clips by index, used to read each clip's overlap info.
     */
    private TimelineManager clipManager;
    /**
     * Shared result of collectVisibleCells: cell start x to cell, sorted ascending by the TreeMap.
     * It is cleared on every call, so a map returned earlier changes under the caller.
     */
    private Map<Float, ClipItem> seekCellMap = new TreeMap<>();

    public SeekBarCellLayout(Context context) {
        clipManager = TimelineManager.getInstance(context);
    }

    /**
     * Keeps each clip's [first, last] cell range right after the changed clip gained or lost delta
     * cells. The changed clip moves only its last index; every later clip moves both. Example:
     * {0:[0,9], 1:[10,19], 2:[20,29]}, changedIndex 1, delta 3 gives {0:[0,9], 1:[10,22],
     * 2:[23,32]}. The range lists are updated in place, so they must support set, and anyone
     * holding one sees the new values.
     */
    private void shiftIndexRange(Map<Integer, List<Integer>> indexRangeMap,
                                 int changedIndex, int delta) {
        if (indexRangeMap == null || changedIndex < 0) {
            return;
        }
        Set<Integer> keys = indexRangeMap.keySet();
        for (int key : keys) {
            if (key < changedIndex) {
                continue;
            }
            List<Integer> range = indexRangeMap.get(key);
            // Malformed or missing ranges are left as they are rather than failing.
            if (range == null || range.size() != 2) {
                continue;
            }
            range.set(1, range.get(1) + delta);
            if (key > changedIndex) {
                range.set(0, range.get(0) + delta);
            }
        }
    }

    /**
     * Rebuilds the cells at the edges of up to three clips: the tail of the previous clip, the
     * head and tail of the centre clip, and the head of the next clip. Each rebuild splices new
     * cells into currentCellList and shifts clipIndexRangeMap by the change in list size. Any
     * early return keeps the splices made so far but skips the final renumbering of leftOffset.
     */
    private void fillEdgeCells(CellDataBuilder cellDataBuilder,
                               Map<Integer, List<Integer>> clipIndexRangeMap,
                               List<ClipItem> currentCellList,
                               VideoClipItem videoCenterClip,
                               RectF cellRect, int centerIndex, int scrollState) {
        if (currentCellList == null || videoCenterClip == null) {
            return;
        }

        VideoClipItem videoPreviousClip;
        VideoClipItem videoCurrentClip;
        VideoClipItem videoNextClip;
        // Clip indices here are the same indices used as keys of clipIndexRangeMap.
        int previousIndex = centerIndex - 1;
        int currentIndex = centerIndex;
        int nextIndex = centerIndex + 1;
        // These are the map's own list objects, so the shifts made after each splice already show
        // in them when later phases read them.
        List<Integer> rangePrev = clipIndexRangeMap.get(previousIndex);
        List<Integer> rangeCurrent = clipIndexRangeMap.get(currentIndex);
        List<Integer> rangeNext = clipIndexRangeMap.get(nextIndex);
        videoPreviousClip = clipManager.getClip(previousIndex);
        videoCurrentClip = clipManager.getClip(currentIndex);
        videoNextClip = clipManager.getClip(nextIndex);


        // Scratch list for the new cells of one edge; it is cleared before each later phase.
        List<ClipItem> list = new ArrayList<>();

        // state 3 is a custom state handled like settling, but with edge refill
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE
                || scrollState == RecyclerView.SCROLL_STATE_DRAGGING
                || scrollState == 3) {
            // Stays -1 unless the previous clip's tail is rebuilt; it then feeds the start index
            // handed to resetCellIndexes.
            int prevStartIndex = -1;
            // The previous clip's tail is rebuilt only when that clip has a nonzero overlap
            // effective time, that is, a transition into the centre clip.
            if (videoPreviousClip != null
                    && videoPreviousClip.getOverlapInfo().getEffectiveTimeUs() != 0
                    && rangePrev != null && rangePrev.size() == 2) {
                // The positions list gives the edge width as [1]-[0], the clip's cell position
                // span as [2]..[3], and the overlap span as [4]..[5]; each new cell gets all of
                // them.
                List<Float> clipPositions = cellDataBuilder.computeCellRatios(videoPreviousClip, previousIndex, currentIndex);
                if (clipPositions == null || clipPositions.size() < 4) {
                    return;
                }
                float edgeWidth = clipPositions.get(1) - clipPositions.get(0);
                float clipOffsetPositionLeft = clipPositions.get(2);
                float clipOffsetPositionRight = clipPositions.get(3);
                float clipOverlapPositionLeft = clipPositions.get(4);
                float clipOverlapPositionRight = clipPositions.get(5);
                // A zero or negative edge width means there is nothing to lay out, so the whole
                // refill stops.
                if (edgeWidth <= 0) {
                    return;
                }
                int oldCount = rangePrev.get(1) - rangePrev.get(0) + 1;
                int newCount = (int) (Math.ceil(clipOffsetPositionRight) - Math.floor(clipOffsetPositionLeft));
                ClipItem itemOfNew = currentCellList.get(rangePrev.get(1));
                if (itemOfNew == null) {
                    return;
                }
                // Starts the tail two positions before the current last cell's pixel offset, but
                // never before the clip's left position, so only the end of the clip is rebuilt.
                float newest = (float) Math.max(clipOffsetPositionLeft, Math.floor(itemOfNew.pixelOffset) - 2);
                // A fractional start gets its own partial cell; the loop below then covers whole
                // positions. Example: left 3.4, right 7.2, last cell offset 6.8: newest is
                // max(3.4, 6-2) = 4, no partial cell, and cells at 4, 5, 6 and 7 follow.
                if ((newest - Math.floor(newest)) != 0) {
                    list.add(cellDataBuilder.createCell(videoPreviousClip, previousIndex, newest, clipOffsetPositionLeft, clipOffsetPositionRight, clipOverlapPositionLeft, clipOverlapPositionRight, edgeWidth));
                }
                float ceil = (float) Math.ceil(newest);
                for (float i = ceil; i < clipOffsetPositionRight; i++) {
                    list.add(cellDataBuilder.createCell(videoPreviousClip, previousIndex, i, clipOffsetPositionLeft, clipOffsetPositionRight, clipOverlapPositionLeft, clipOverlapPositionRight, edgeWidth));
                }
                // The last cell of a clip carries the divider width as its offset, marking the gap
                // to the next clip.
                if (!list.isEmpty()) {
                    ClipItem end = list.get(list.size() - 1);
                    end.offset = TrackSizes.getDividerWidth();
                }
                // The search for cells to replace starts near the old last cell, but not before
                // the clip's first cell.
                prevStartIndex = Math.max(rangePrev.get(0), itemOfNew.leftOffset - 2);
                int oldSize = currentCellList.size();
                // Replaces this clip's cells at or after the first new cell, then shifts the
                // ranges from the previous clip on.
                replaceCellsBefore(currentCellList, prevStartIndex, list);
                int newSize = currentCellList.size();
                shiftIndexRange(clipIndexRangeMap, previousIndex, newSize - oldSize);
            }
            // Carries the start index forward; it is handed to resetCellIndexes once all phases
            // have run.
            int oldStartIndex = prevStartIndex;
            // The centre clip is rebuilt at both ends whether or not it has an overlap.
            if (videoCurrentClip != null && rangeCurrent != null && rangeCurrent.size() == 2) {
                List<Float> clipPositions = cellDataBuilder.computeCellRatios(videoCurrentClip, currentIndex, currentIndex);
                if (clipPositions == null || clipPositions.size() < 4) {
                    return;
                }
                float edgeWidth = clipPositions.get(1) - clipPositions.get(0);
                float clipOffsetPositionLeft = clipPositions.get(2);
                float clipOffsetPositionRight = clipPositions.get(3);
                float clipOverlapPositionLeft = clipPositions.get(4);
                float clipOverlapPositionRight = clipPositions.get(5);
                if (edgeWidth <= 0) {
                    return;
                }
                int oldCount = rangeCurrent.get(1) - rangeCurrent.get(0) + 1;
                int newCount = (int) (Math.ceil(clipOffsetPositionRight) - Math.floor(clipOffsetPositionLeft));
                // Read before any splice of this clip, so they are the old first and last cells.
                ClipItem itemOfOld = currentCellList.get(rangeCurrent.get(0));
                ClipItem itemOfNew = currentCellList.get(rangeCurrent.get(1));
                if (itemOfOld == null || itemOfNew == null) {
                    return;
                }
                float safeGapSize = 2;
                float realGapSize = (float) Math.floor(itemOfOld.pixelOffset);
                // The head is rebuilt up to two positions past the old first cell's pixel offset,
                // clamped to the clip's span. Example: offset 3.7, span 3.4..7.2: newest is
                // clamp(3+2) = 5, giving cells at 3.4 and 4.
                float newest = clamp((float) (realGapSize + safeGapSize), clipOffsetPositionLeft, clipOffsetPositionRight);
                // Safe to reuse the list after the earlier splice, because addAll put its elements
                // into currentCellList rather than the list itself.
                list.clear();
                // The head always begins at the clip's left position, with a partial first cell
                // when that position is fractional.
                if ((clipOffsetPositionLeft - Math.floor(clipOffsetPositionLeft)) != 0) {
                    list.add(cellDataBuilder.createCell(videoCurrentClip, currentIndex, clipOffsetPositionLeft, clipOffsetPositionLeft, clipOffsetPositionRight, clipOverlapPositionLeft, clipOverlapPositionRight, edgeWidth));
                }
                float ceil = (float) Math.ceil(clipOffsetPositionLeft);
                for (float i = ceil; i < newest; i++) {
                    list.add(cellDataBuilder.createCell(videoCurrentClip, currentIndex, i, clipOffsetPositionLeft, clipOffsetPositionRight, clipOverlapPositionLeft, clipOverlapPositionRight, edgeWidth));
                }
                oldStartIndex = rangeCurrent.get(0);
                if (!list.isEmpty()) {
                    ClipItem end = list.get(list.size() - 1);
                    // The divider goes on the head's last cell only when the head reached the
                    // clip's right end, that is, when the whole clip was rebuilt from this side.
                    if (newest == clipOffsetPositionRight) {
                        end.offset = TrackSizes.getDividerWidth();
                    }
                }
                int oldSize = currentCellList.size();
                // Removes this clip's cells up to the last new head cell and inserts the head in
                // their place.
                replaceCellsFrom(currentCellList, oldStartIndex, list);
                int newSize = currentCellList.size();
                shiftIndexRange(clipIndexRangeMap, currentIndex, newSize - oldSize);

                // A previous-clip rebuild lies further left, so its start index wins over the
                // centre head's.
                if (prevStartIndex >= 0) {
                    oldStartIndex = prevStartIndex;
                }
                float realGapSize2 = (float) Math.floor(itemOfNew.pixelOffset);
                // Same tail rule as the previous clip: two positions before the old last cell's
                // offset, but no earlier than the clip's left position.
                float newest2 = (float) Math.max(clipOffsetPositionLeft, realGapSize2 - safeGapSize);
                list.clear();
                if ((newest2 - Math.floor(newest2)) != 0) {
                    list.add(cellDataBuilder.createCell(videoCurrentClip, currentIndex, newest2, clipOffsetPositionLeft, clipOffsetPositionRight, clipOverlapPositionLeft, clipOverlapPositionRight, edgeWidth));
                }
                float ceil2 = (float) Math.ceil(newest2);
                for (float i = ceil2; i < clipOffsetPositionRight; i++) {
                    list.add(cellDataBuilder.createCell(videoCurrentClip, currentIndex, i, clipOffsetPositionLeft, clipOffsetPositionRight, clipOverlapPositionLeft, clipOverlapPositionRight, edgeWidth));
                }
                if (!list.isEmpty()) {
                    ClipItem end = list.get(list.size() - 1);
                    end.offset = TrackSizes.getDividerWidth();
                }
                int oldSize2 = currentCellList.size();
                // Moves the old last cell's position by the difference between the expected cell
                // count (ceil(right) - floor(left)) and the range's old count, then backs off two
                // positions, never before the range's first index. Example: leftOffset 19,
                // newCount 12, oldCount 10 gives max(first, 19).
                int startIndex = Math.max(rangeCurrent.get(0), (itemOfNew.leftOffset + newCount - oldCount) - 2);
                int rightStartIndex = startIndex;
                replaceCellsBefore(currentCellList, rightStartIndex, list);
                int newSize2 = currentCellList.size();
                shiftIndexRange(clipIndexRangeMap, currentIndex, newSize2 - oldSize2);
                if (oldStartIndex < 0) {
                    oldStartIndex = startIndex;
                }
            }
            // The next clip's head is rebuilt only when the centre clip has a nonzero overlap,
            // that is, a transition into the next clip.
            if (videoCurrentClip != null && videoCurrentClip.getOverlapInfo().getEffectiveTimeUs() != 0
                    && videoNextClip != null && rangeNext != null && rangeNext.size() == 2) {
                List<Float> clipPositions = cellDataBuilder.computeCellRatios(videoNextClip, nextIndex, currentIndex);
                if (clipPositions == null || clipPositions.size() < 4) {
                    return;
                }
                float edgeWidth = clipPositions.get(1) - clipPositions.get(0);
                float clipOffsetPositionLeft = clipPositions.get(2);
                float clipOffsetPositionRight = clipPositions.get(3);
                float clipOverlapPositionLeft = clipPositions.get(4);
                float clipOverlapPositionRight = clipPositions.get(5);
                if (edgeWidth <= 0) {
                    return;
                }
                int oldCount = rangeNext.get(1) - rangeNext.get(0) + 1;
                int newCount = (int) (Math.ceil(clipOffsetPositionRight) - Math.floor(clipOffsetPositionLeft));
                ClipItem itemOfOld = currentCellList.get(rangeNext.get(0));
                if (itemOfOld == null) {
                    return;
                }
                float safeGapSize = 2;
                float realGapSize = (float) Math.floor(itemOfOld.pixelOffset);
                // Same head rule as the centre clip, applied to the next clip's first cell.
                float newest = clamp((float) (realGapSize + safeGapSize), clipOffsetPositionLeft, clipOffsetPositionRight);
                list.clear();
                if ((clipOffsetPositionLeft - Math.floor(clipOffsetPositionLeft)) != 0) {
                    list.add(cellDataBuilder.createCell(videoNextClip, nextIndex, clipOffsetPositionLeft, clipOffsetPositionLeft, clipOffsetPositionRight, clipOverlapPositionLeft, clipOverlapPositionRight, edgeWidth));
                }
                float ceil = (float) Math.ceil(clipOffsetPositionLeft);
                for (float i = ceil; i < newest; i++) {
                    list.add(cellDataBuilder.createCell(videoNextClip, nextIndex, i, clipOffsetPositionLeft, clipOffsetPositionRight, clipOverlapPositionLeft, clipOverlapPositionRight, edgeWidth));
                }
                int leftStartIndex = rangeNext.get(0);
                if (!list.isEmpty()) {
                    ClipItem end = list.get(list.size() - 1);
                    if (newest == clipOffsetPositionRight) {
                        end.offset = TrackSizes.getDividerWidth();
                    }
                }
                int oldSize = currentCellList.size();
                // Splices the next clip's head and shifts the ranges from the next clip on.
                replaceCellsFrom(currentCellList, leftStartIndex, list);
                int newSize = currentCellList.size();
                shiftIndexRange(clipIndexRangeMap, nextIndex, newSize - oldSize);
                if (oldStartIndex < 0) {
                    oldStartIndex = leftStartIndex;
                }
            }
            // After all splices, leftOffset is renumbered to match list positions, which
            // sumCellWidths relies on.
            resetCellIndexes(oldStartIndex, currentCellList);
        }
    }

    /**
     * Limits actual to [min, max]; min wins if min exceeds max.
     */
    private float clamp(float actual, float min, float max) {
        return Math.min(max, Math.max(min, actual));
    }

    /**
     * Removes the cells of the same clip up to the last new cell and inserts the new cells in their place.
     */
    private void replaceCellsFrom(List<ClipItem> currentCellList,
                                  int oldStartIndex,
                                  List<ClipItem> list) {
        // An empty new list means there is nothing to insert, so the list is left unchanged.
        if (currentCellList == null || list == null || list.isEmpty()) {
            return;
        }

        long startTime = System.currentTimeMillis();
        int oldSize = currentCellList.size();

        // The last new cell sets the limit: cells of its clip are removed until one ends later
        // than it in both time and pixel offset.
        ClipItem end = list.get(list.size() - 1);

        // Scanning starts two positions before the given index, and never below 0, so cells just
        // before it are also examined.
        int startIndex = Math.max(0, oldStartIndex - 2);
        int firstDeletedPosition = -1;

        for (int i = startIndex; i < currentCellList.size(); i++) {
            ClipItem item = currentCellList.get(i);
            // Placeholders and null entries are never removed and do not stop the scan.
            if (item == null || item.isPlaceholder()) {
                continue;
            }
            if (item.clipIndex == end.clipIndex) {
                boolean smallerThenEnd = item.endUs <= end.endUs;
                // The loop stops at the first cell whose endUs and pixelOffset are both greater
                // than the last new cell's; a cell where either is not greater is removed.
                if (!smallerThenEnd
                        && !(item.pixelOffset <= end.pixelOffset)
                        && Float.compare(item.pixelOffset, end.pixelOffset) != 0) {
                    break;
                }

                if (firstDeletedPosition < 0) {
                    firstDeletedPosition = i;
                }
                // Stepping i back after a remove keeps the next element from being skipped.
                currentCellList.remove(i);
                i--;
                continue;
            }
            // Cells of a lower clip index are passed over; a higher clip index means this clip's
            // run has ended.
            if (item.clipIndex > end.clipIndex) {
                break;
            }
        }
        // If nothing was removed, the new cells are dropped rather than inserted at a guessed
        // position.
        if (firstDeletedPosition >= 0) {
            currentCellList.addAll(firstDeletedPosition, list);
        }

        int newSize = currentCellList.size();
    }

    /**
     * Removes the cells of the same clip from the first new cell on and inserts the new cells in their place.
     */
    private void replaceCellsBefore(List<ClipItem> currentCellList,
                                    int oldStartIndex,
                                    List<ClipItem> list) {
        if (currentCellList == null || list == null || list.isEmpty()) {
            return;
        }

        int oldSize = currentCellList.size();

        // The first new cell sets the limit: cells of its clip that end earlier in both time and
        // pixel offset are kept, and the rest are removed.
        ClipItem begin = list.get(0);

        int startIndex = Math.max(0, oldStartIndex - 2);
        int firstDeletedPosition = -1;

        for (int i = startIndex; i < currentCellList.size(); i++) {
            ClipItem item = currentCellList.get(i);
            if (item == null || item.isPlaceholder()) {
                continue;
            }
            if (item.clipIndex == begin.clipIndex) {
                boolean biggerThenEnd = item.endUs >= begin.endUs;
                // A cell below the first new cell in both endUs and pixelOffset is kept, and
                // scanning goes on; any other cell of the clip is removed.
                if (!biggerThenEnd
                        && !(item.pixelOffset >= begin.pixelOffset)
                        && Float.compare(item.pixelOffset, begin.pixelOffset) != 0) {
                    continue;
                }

                if (firstDeletedPosition < 0) {
                    firstDeletedPosition = i;
                }
                currentCellList.remove(i);
                i--;
                continue;
            }
            // The scan ends at the first cell of a later clip, so cells of other clips are never
            // removed.
            if (item.clipIndex > begin.clipIndex) {
                break;
            }
        }
        // The new cells go where the first removed cell was; with no removal, nothing is inserted.
        if (firstDeletedPosition >= 0) {
            currentCellList.addAll(firstDeletedPosition, list);
        }

        int newSize = currentCellList.size();
    }


    /**
     * Sets every cell's leftOffset to its position in the list, starting at 0, whatever startIndex
     * is passed.
     */
    private void resetCellIndexes(int startIndex, List<ClipItem> currentCellList) {
        if (currentCellList != null && !currentCellList.isEmpty()) {
            int i = 0;
            for (Iterator iterator = currentCellList.iterator(); iterator.hasNext(); ++i) {
                ClipItem cellItemEntity = (ClipItem) iterator.next();

                cellItemEntity.leftOffset = i;
            }
        }
    }

    /**
     * Returns the pixel span of clip videoIndex's cells relative to the centred view, with top and
     * bottom taken from that view. It returns null when the snap helper finds no centre view or
     * the clip's range is missing.
     */
    RectF getCellBounds(CenterSnapHelper centerSnapHelper,
                        RecyclerView cellOfTrackRv,
                        int videoIndex) {
        Map<Integer, List<Integer>> videoClipIndexRange;
        if (centerSnapHelper == null || cellOfTrackRv == null) {
            return null;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) cellOfTrackRv.getLayoutManager();
        ClipAdapter cellAdapter = (ClipAdapter) cellOfTrackRv.getAdapter();
        VideoClipItem videoCurrentClip = clipManager.getClip(videoIndex);

        if (cellAdapter == null || layoutManager == null || videoIndex < 0 || videoCurrentClip == null) {
            return null;
        }

        // The adapter's track labels map each clip index to its [first, last] cell positions.
        videoClipIndexRange = cellAdapter.getTrackLabels();
        View centerView = centerSnapHelper.findCenterView(layoutManager);
        if (videoClipIndexRange == null || centerView == null) {
            return null;
        }

        // Adapter position of the cell nearest the centre, used as the origin for pixel sums.
        int centerIndex = layoutManager.getPosition(centerView);

        RectF cellRect = new RectF();
        cellRect.top = centerView.getTop();
        cellRect.bottom = centerView.getBottom();

        List<Integer> videoCurrentWindowIndex = videoClipIndexRange.get(videoIndex);
        if (videoCurrentWindowIndex == null || videoCurrentWindowIndex.size() < 2) {
            return null;
        }
        ClipItem centerCell = cellAdapter.getClipAt(centerIndex);
        ClipItem leftCell = cellAdapter.getClipAt(videoCurrentWindowIndex.get(0));
        ClipItem rightCell = cellAdapter.getClipAt(videoCurrentWindowIndex.get(1));

        if (centerCell == null || leftCell == null || rightCell == null) {
            return null;
        }

        // sumCellWidths gives the right edge of a cell, so the left cell's width is subtracted to
        // get its left edge.
        float startPos = sumCellWidths(cellAdapter, centerCell, centerView.getLeft(), leftCell) - leftCell.width;
        float endPos = sumCellWidths(cellAdapter, centerCell, centerView.getLeft(), rightCell);
        cellRect.left = startPos;
        cellRect.right = endPos;
        return cellRect;
    }

    /**
     * Same bounds as getCellBounds, widened on the left by half the previous clip's overlap and on
     * the right by half this clip's overlap, both converted from microseconds to pixels. With no
     * previous clip, the left padding is 0.
     */
    RectF getCellBoundsWithPadding(CenterSnapHelper centerSnapHelper,
                                   RecyclerView cellOfTrackRv,
                                   int videoIndex) {
        if (centerSnapHelper == null || cellOfTrackRv == null) {
            return null;
        }

        VideoClip2 videoCurrentClip = clipManager.getClip(videoIndex);
        VideoClip2 videoPreviousClip = null;

        videoPreviousClip = clipManager.getClip(videoIndex - 1);


        if (videoIndex < 0 || videoCurrentClip == null) {
            return null;
        }

        RectF cellRect = getCellBounds(centerSnapHelper, cellOfTrackRv, videoIndex);
        if (cellRect == null) {
            return null;
        }

        float cellLeftPadding = 0;
        if (videoPreviousClip != null) {
            cellLeftPadding =
                    CellItemHelper.timestampUsConvertOffset(videoPreviousClip.getOverlapInfo().getEffectiveTimeUs() / 2);
        }
        float cellRightPadding = CellItemHelper.timestampUsConvertOffset(videoCurrentClip.getOverlapInfo().getEffectiveTimeUs() / 2);

        // Both edges are rounded to whole pixels after padding.
        float startPos = Math.round(cellRect.left - cellLeftPadding);
        float endPos = Math.round(cellRect.right + cellRightPadding);
        cellRect.left = startPos;
        cellRect.right = endPos;
        return cellRect;
    }

    /**
     * Returns the right edge of endCell in pixels, measured from startPos, the centre cell's left
     * edge. leftOffset is used as the adapter position, and null cells add no width.
     */
    public int sumCellWidths(ClipAdapter cellAdapter, ClipItem centerCell, int startPos, ClipItem endCell) {
        if (endCell == null || cellAdapter == null) {
            return startPos;
        }

        // At or right of the centre, the widths from the centre cell through endCell are added.
        // Example: centre left 100 with cells 50 wide, endCell two after the centre: 100 + 3*50 =
        // 250.
        if (endCell.leftOffset >= centerCell.leftOffset) {
            for (int i = centerCell.leftOffset; i <= endCell.leftOffset; ++i) {
                ClipItem cell = cellAdapter.getClip(i);
                if (cell != null) {
                    startPos += cell.width;
                }
            }
        } else {
            // Left of the centre, only the cells strictly between endCell and the centre are
            // subtracted, which leaves endCell's right edge. Example: centre left 100, endCell two
            // before with 50-wide cells: 100 - 50 = 50.
            for (int i = centerCell.leftOffset - 1; i > endCell.leftOffset; --i) {
                ClipItem cell = cellAdapter.getClip(i);
                if (cell != null) {
                    startPos -= cell.width;
                }
            }
        }
        return startPos;
    }

    /**
     * Maps the screen x start of each nearby cell, in pixels, to the cell, for the given scroll
     * state, starting from the centre clip's bounds in cellRect. In idle, dragging and state 3 the
     * edge cells are rebuilt first. It returns null on null input, a scroll state of -1, or a
     * missing range for the centre clip.
     */
    Map<Float, ClipItem> collectVisibleCells(RecyclerView cellOfTrackRv,
                                             CenterSnapHelper centerSnapHelper,
                                             CellDataBuilder cellDataBuilder,
                                             RectF cellRect,
                                             Map<Integer, List<Integer>> clipIndexRangeMap,
                                             List<ClipItem> currentCellList,
                                             VideoClipItem videoCenterClip,
                                             int centerIndex,
                                             int scrollState) {
        if (cellOfTrackRv == null || centerSnapHelper == null || currentCellList == null
                || videoCenterClip == null || cellRect == null || scrollState == -1
        ) {
            return null;
        }

        // With a negative centreIndex both stay 0, so cell 0 is treated as the centre clip's
        // range.
        int centerCellStartIndex = 0;
        int centerCellEndIndex = 0;
        if (centerIndex >= 0) {
            // No edge rebuild while settling, so the list is not changed during a fling.
            if (scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
                fillEdgeCells(cellDataBuilder,
                        clipIndexRangeMap,
                        currentCellList,
                        videoCenterClip,
                        cellRect,
                        centerIndex,
                        scrollState);
            }

            List<Integer> videoCurrentWindowIndex = clipIndexRangeMap.get(centerIndex);
            if (videoCurrentWindowIndex == null || videoCurrentWindowIndex.size() < 2) {
                return null;
            }

            centerCellStartIndex = videoCurrentWindowIndex.get(0);
            centerCellEndIndex = videoCurrentWindowIndex.get(1);
        }


        // Clears the shared map; a position shared by two cells keeps only the later one.
        this.seekCellMap.clear();

        // The search margin is the larger of two minimum item widths and the pixel width of the
        // longest overlap. Example: margin 120 on a 1080-pixel screen gives -120..1200.
        int minSearchX = -Math.max(TrackSizes.getItemMinWidth() * 2, (int) CellItemHelper.timestampUsConvertOffset(VideoClip2.MAX_OVERLAP_DURATION));
        int maxSearchX = DisplayUtils.getScreenWidth(cellOfTrackRv.getContext()) - minSearchX;
        // While settling the window grows to two screen widths either side, for example
        // -2160..3240 on a 1080-pixel screen.
        if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            minSearchX = -DisplayUtils.getScreenWidth(cellOfTrackRv.getContext()) * 2;
            maxSearchX = DisplayUtils.getScreenWidth(cellOfTrackRv.getContext()) * 3;
        }

        // Idle: cells after the clip run rightward from its right edge, the clip's own cells run
        // rightward from its left edge, and earlier cells run leftward from its left edge.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            float startCellStartPos = cellRect.right;

            for (int i = centerCellEndIndex + 1; i < currentCellList.size(); ++i) {
                ClipItem cellItemEntity = currentCellList.get(i);
                if (cellItemEntity != null) {

                    if (cellItemEntity.isPlaceholder()) {
                        continue;
                    }

                    if (cellItemEntity.width != 0) {
                        this.seekCellMap.put(startCellStartPos, cellItemEntity);
                        startCellStartPos += cellItemEntity.getPixelWidth();
                        // The check comes after the put, so one cell past the window edge is still
                        // included.
                        if (startCellStartPos > maxSearchX) {

                            break;
                        }

                    }
                }
            }

            startCellStartPos = cellRect.left;
            for (int i = centerCellStartIndex; i <= centerCellEndIndex; i++) {
                if (i < currentCellList.size()) {
                    ClipItem cellItemEntity = currentCellList.get(i);
                    if (cellItemEntity != null) {

                        if (cellItemEntity.isPlaceholder()) {
                            continue;
                        }

                        if (cellItemEntity.width != 0) {
                            this.seekCellMap.put(startCellStartPos, cellItemEntity);
                            startCellStartPos += cellItemEntity.getPixelWidth();
                            if (startCellStartPos > maxSearchX) {

                                break;
                            }
                        }
                    }
                }
            }

            startCellStartPos = cellRect.left;
            // Leftward walks stop at index 1; index 0 is never mapped.
            for (int i = centerCellStartIndex - 1; i >= 1; --i) {
                if (i < currentCellList.size()) {
                    ClipItem cellItemEntity = currentCellList.get(i);
                    if (cellItemEntity != null) {

                        if (cellItemEntity.isPlaceholder()) {
                            continue;
                        }

                        if (cellItemEntity.width != 0) {
                            startCellStartPos -= cellItemEntity.getPixelWidth();
                            this.seekCellMap.put(startCellStartPos, cellItemEntity);
                            if (startCellStartPos < minSearchX) {

                                break;
                            }

                        }
                    }
                }
            }
        } else if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // Dragging is the same as idle except that the centre clip's own cells are laid out
            // leftward from its right edge.
            float startCellStartPos = cellRect.right;

            for (int i = centerCellEndIndex + 1; i < currentCellList.size(); ++i) {
                ClipItem cellItemEntity = currentCellList.get(i);
                if (cellItemEntity != null) {

                    if (cellItemEntity.isPlaceholder()) {
                        continue;
                    }

                    if (cellItemEntity.width != 0) {
                        this.seekCellMap.put(startCellStartPos, cellItemEntity);
                        startCellStartPos += cellItemEntity.getPixelWidth();
                        if (startCellStartPos > maxSearchX) {

                            break;
                        }

                    }
                }
            }
            startCellStartPos = cellRect.right;

            for (int i = centerCellEndIndex; i >= centerCellStartIndex; i--) {
                if (i < currentCellList.size()) {
                    ClipItem cellItemEntity = currentCellList.get(i);
                    if (cellItemEntity != null) {
                        if (cellItemEntity.isPlaceholder()) {
                            continue;
                        }

                        if (cellItemEntity.width != 0) {
                            startCellStartPos -= cellItemEntity.getPixelWidth();
                            this.seekCellMap.put(startCellStartPos, cellItemEntity);
                            if (startCellStartPos < minSearchX) {

                                break;
                            }
                        }
                    }
                }
            }


            startCellStartPos = cellRect.left;
            for (int i = centerCellStartIndex - 1; i >= 1; --i) {
                if (i < currentCellList.size()) {
                    ClipItem cellItemEntity = currentCellList.get(i);
                    if (cellItemEntity != null) {
                        if (cellItemEntity.isPlaceholder()) {
                            continue;
                        }

                        if (cellItemEntity.width != 0) {
                            startCellStartPos -= cellItemEntity.getPixelWidth();
                            this.seekCellMap.put(startCellStartPos, cellItemEntity);
                            if (startCellStartPos < minSearchX) {

                                break;
                            }

                        }
                    }
                }
            }
        } else if (scrollState == 3 || scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            // Settling and state 3 use the raw width field, check the window before stepping, and
            // map only cells strictly inside the window.
            float curCellStartPos, nextCellStartPos;


            curCellStartPos = cellRect.left;
            for (int i = centerCellStartIndex - 1; i >= 1; --i) {
                if (i < currentCellList.size()) {
                    ClipItem cellItemOfI = currentCellList.get(i);
                    if (cellItemOfI != null) {
                        if (cellItemOfI.isPlaceholder()) {
                            continue;
                        }

                        if (cellItemOfI.width == 0) {

                            continue;
                        }
                        // The break comes before subtracting, so the walk can go one cell beyond
                        // minSearchX; that cell is dropped by the range test below.
                        if (curCellStartPos < minSearchX) {
                            break;
                        }
                        curCellStartPos -= (float) cellItemOfI.width;
                        if (curCellStartPos > minSearchX && curCellStartPos < maxSearchX) {
                            this.seekCellMap.put(curCellStartPos, cellItemOfI);

                        }

                    }
                }
            }

            curCellStartPos = cellRect.left;
            for (int i = centerCellStartIndex; i <= centerCellEndIndex; ++i) {
                if (i < currentCellList.size()) {


                    ClipItem cellItemOfI = currentCellList.get(i);
                    if (cellItemOfI != null) {
                        if (cellItemOfI.isPlaceholder()) {
                            continue;
                        }

                        if (cellItemOfI.width == 0) {
                            continue;
                        }

                        // The start position is checked before stepping, so a cell starting
                        // exactly on a window edge is not mapped.
                        if (curCellStartPos > maxSearchX) {
                            break;
                        }

                        if (curCellStartPos > minSearchX && curCellStartPos < maxSearchX) {
                            this.seekCellMap.put(curCellStartPos, cellItemOfI);

                        }

                        curCellStartPos += (float) cellItemOfI.width;
                    }


                }
            }

            curCellStartPos = cellRect.right;
            for (int i = centerCellEndIndex + 1; i < currentCellList.size(); ++i) {
                ClipItem cellItemOfI = currentCellList.get(i);
                if (cellItemOfI != null) {
                    if (cellItemOfI.isPlaceholder()) {
                        continue;
                    }

                    if (cellItemOfI.width == 0) {
                        continue;
                    }

                    if (curCellStartPos > maxSearchX) {
                        break;
                    }


                    if (curCellStartPos > minSearchX && curCellStartPos < maxSearchX) {
                        this.seekCellMap.put(curCellStartPos, cellItemOfI);

                    }

                    curCellStartPos += (float) cellItemOfI.width;
                }
            }
        }


        // The caller gets the shared field itself, not a copy.
        return seekCellMap;
    }

    /**
     * True when the previous or centre clip has a nonzero overlap effective time, that is, a
     * transition touching the centre clip; a missing clip counts as 0.
     */
    boolean hasDurationAround(int centerIndex) {
        if (centerIndex < 0) {
            return false;
        }

        VideoClip2 videoPreviousClip = clipManager.getClip(centerIndex - 1);
        VideoClip2 videoCurrentClip = clipManager.getClip(centerIndex);

        long videoPreviousClipDur = 0;
        if (videoPreviousClip != null) {
            videoPreviousClipDur = videoPreviousClip.getOverlapInfo().getEffectiveTimeUs();
        }

        long videoCurrentClipDur = 0;
        if (videoCurrentClip != null) {
            videoCurrentClipDur = videoCurrentClip.getOverlapInfo().getEffectiveTimeUs();
        }

        return videoPreviousClipDur != 0 || videoCurrentClipDur != 0;
    }


}

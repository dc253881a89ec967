/*
 * Keeps a timeline strip of thumbnail cells in step with the clips held by a MediaClipManager, and
 * works out where those cells sit on screen. getVisibleCells is the entry point. For modes 0, 1
 * and 3 it first rebuilds the cells at a clip's edges and at the transitions beside it, then lays
 * cells out from a given clip rectangle into a map keyed by x. The rebuild edits the shared cell
 * list in place and keeps the per-clip ranges (pairs of first and last cell index) in step through
 * shiftRanges, then renumbers every cell's trackIndex at the end. getItemRect and getClipRect turn
 * a clip's range into a screen rectangle by summing cell widths from the RecyclerView's snapped
 * center cell.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.screen.ScreenUtils;

import app.timeline.cell.CellClipAdapter;
import app.timeline.cell.CellClipInfo;
import app.timeline.cell.CellSnapHelper;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.TrackDimens;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 缓存屏幕显示的条目信息
 */
public class SeekBarClipHelper {
    /**
     * Obtained once in the constructor from MediaClipManager.getInstance; clips are looked up by
     * index, and each getClipAt result is null-checked before use.
     */
    private MediaClipManager clipManager;
    //缓存可见的条目信息
    private Map<Float, CellClipInfo> visibleCells;

    /**
     * Moves the clip cell ranges after cells were added to or removed from the list. Each pair is
     * [first, last]; the clip at startClipIndex keeps its first index and only its last moves,
     * while every later clip moves both. Example: delta 3 from clip 2 turns {2:[10,19], 3:[20,29]}
     * into {2:[10,22], 3:[23,32]}. Earlier clips and pairs not of size two stay as they are. The
     * pairs are changed in place, so a caller holding one sees the new values.
     */
    private void shiftRanges(Map<Integer, List<Integer>> ranges,
                             int startClipIndex, int delta) {
        if (ranges == null) return;
        if (startClipIndex < 0) return;

        for (Integer zIndex : ranges.keySet()) {
            if (zIndex < startClipIndex) continue;

            List<Integer> marker = ranges.get(zIndex);
            if (marker == null || marker.size() != 2) continue;

            marker.set(1, marker.get(1) + delta);

            // Later clips move at both ends because their cells all sit after the change, while
            // the start clip's first cell was not touched.
            if (zIndex > startClipIndex) {
                marker.set(0, marker.get(0) + delta);
            }
        }
    }

    /**
     * 边缘转场条目
     */
    private void insertEdgeCells(CellSourceProvider cellSourceProvider, Map<Integer, List<Integer>> ranges,
                                 List<CellClipInfo> cells, EditableClip clipItem,
                                 RectF rectF, int clipIndex, int fromWhere) {
        // Rebuilds the cells around clip clipIndex in up to three passes. The first rebuilds the
        // previous clip's tail when a transition lies before this clip. The second rebuilds this
        // clip's head and tail, and the third rebuilds the next clip's head when this clip carries
        // a transition after it. Each pass makes fresh cells from calcCellPositions, splices them
        // over the matching old cells, and shifts the ranges by the size change. Any null or short
        // lookup ends the method at once, before the renumbering step.
        if (cells == null) return;
        if (clipItem == null) return;
        int befIndex = clipIndex - 1;
        // befMarker, marker and aftMarker are the same list objects held in ranges, so shifts made
        // by an earlier pass are already in them when a later pass reads them.
        List<Integer> befMarker = ranges.get(befIndex);
        List<Integer> marker = ranges.get(clipIndex);
        int aftIndex = clipIndex + 1;
        List<Integer> aftMarker = ranges.get(aftIndex);
        EditableClip befClip = clipManager.getClipAt(befIndex);
        EditableClip clip = clipManager.getClipAt(clipIndex);
        EditableClip aftClip = clipManager.getClipAt(aftIndex);
        List<CellClipInfo> currCells = new ArrayList<>();
        // Modes other than 0, 1 and 3 leave both the cells and the ranges as they are.
        if (fromWhere == 0 || fromWhere == 1 || fromWhere == 3) {
            int startCacheIndex = -1;
            // 边缘转场
            if (befClip != null && befClip.getOverlapInfo().getValidDurationUs() != 0L && befMarker != null && befMarker.size() == 2) {
                // 前一剪辑和边缘转场的位置
                List<Float> posList = cellSourceProvider.calcCellPositions(befClip, befIndex, clipIndex);
                // calcCellPositions gives, in order, two x values whose difference is one image
                // width, the start and end positions of the span, then two values passed through
                // to createCellInfo.
                if (posList == null || posList.size() < 4) {
                    return;
                }
                float imageWidth = posList.get(1) - posList.get(0);
                float startPos = posList.get(2);
                float endPos = posList.get(3);
                float inMeiSec = posList.get(4);
                float outMeiSec = posList.get(5);
                // A width of zero or less means nothing can be drawn, so this pass and every later
                // one is skipped.
                if (imageWidth <= 0f) return;
                int clipCellStartIndex = befMarker.get(1);
                int clipCellEndIndex = befMarker.get(0);
                // 向下取整
                float startFloor = (float) Math.floor(startPos);
                // 向上取整
                float endCeil = (float) Math.ceil(endPos);
                // The previous clip's last cell, at the second index of its pair.
                CellClipInfo startCell = cells.get(befMarker.get(1));
                if (startCell == null) {
                    return;
                }
                // 上个剪辑位置
                float s = (float) Math.max(startPos, (Math.floor(startCell.clipScale) - 2));
                // 如果计算出的位置不是整数位置，增加1张图
                if (s - Math.floor(s) != 0) {
                    // Rebuilding starts two whole positions before the old last cell's clipScale,
                    // but never before the span start. Example: startPos 3.5, endPos 12.3 and
                    // clipScale 10.7 give s = 8, so cells are made at 8, 9, 10, 11 and 12. With
                    // clipScale 5.2, s = max(3.5, 3) = 3.5, so a part cell at 3.5 comes first,
                    // then whole cells from 4 to 12.
                    currCells.add(cellSourceProvider.createCellInfo(befClip, befIndex, s, startPos, endPos, inMeiSec, outMeiSec, imageWidth));
                }
                // 填充中间占满规格位置
                for (float i = (float) Math.ceil(s); i < endPos; i++) {
                    currCells.add(cellSourceProvider.createCellInfo(befClip, befIndex, i, startPos, endPos, inMeiSec, outMeiSec, imageWidth));
                }
                // 如果存在末尾条目，设置数据
                if (!currCells.isEmpty()) {
                    CellClipInfo lastCellClip = currCells.get(currCells.size() - 1);
                    // Only the final cell of the rebuilt run is changed here; it is the one that
                    // reaches the span end.
                    lastCellClip.progress = TrackDimens.getLineWidth();
                }
                // The search starts two cells before the old last cell's trackIndex, but never
                // before the previous clip's first cell. trackIndex still holds the numbering from
                // before this call, because renumbering happens only at the end.
                startCacheIndex = Math.max(clipCellEndIndex, startCell.trackIndex - 2);
                int deltaSize = cells.size();
                // 合并缺失的条目
                mergeCellsBefore(cells, startCacheIndex, currCells);
                // Cells added minus cells removed by the merge; it may be zero or negative.
                deltaSize = cells.size() - deltaSize;
                // 更新后续偏移量
                shiftRanges(ranges, befIndex, deltaSize);
            }

            // 插入当前剪辑条目
            if (clip != null) {
                if (marker != null && marker.size() == 2) {
                    // 当前剪辑的位置
                    List<Float> posList = cellSourceProvider.calcCellPositions(clip, clipIndex, clipIndex);
                    if (posList == null || posList.size() < 4) {
                        return;
                    }
                    float imageWidth = posList.get(1) - posList.get(0);
                    float startPos = posList.get(2);
                    float endPos = posList.get(3);
                    float inMeiSec = posList.get(4);
                    float outMeiSec = posList.get(5);
                    if (imageWidth <= 0f) return;
                    // 当前剪辑的条目数
                    int clipCellNum = marker.get(1) - marker.get(0) + 1;
                    // Cell count the new span needs: startPos 3.5 and endPos 12.3 give 13 - 3 =
                    // 10.
                    int clipCellCurrNum = (int) (Math.ceil(endPos) - Math.floor(startPos));
                    // 剪辑首个条目
                    CellClipInfo startCell = cells.get(marker.get(0));
                    // 剪辑末尾条目
                    CellClipInfo befCell = cells.get(marker.get(1));
                    if (startCell == null || befCell == null) {
                        return;
                    }
                    // 剪辑起始部分的结束位置
                    float s = clampCellPosition((float) (Math.floor(startCell.clipScale) + 2), startPos, endPos);
                    // 当前剪辑条目集合
                    currCells.clear();
                    // The head runs from the span start up to two whole positions past the old
                    // first cell's clipScale, clamped into the span. Example: startPos 3.5,
                    // clipScale 3.5 and endPos 12.3 give s = 5, so cells are made at 3.5 and 4.
                    // With endPos 4.2, s is clamped to 4.2 and the head reaches the clip's end.
                    if (startPos - Math.floor(startPos) != 0) {
                        currCells.add(cellSourceProvider.createCellInfo(clip, clipIndex, startPos, startPos, endPos, inMeiSec, outMeiSec, imageWidth));
                    }
                    for (float i = (float) Math.ceil(startPos); i < s; i++) {
                        currCells.add(cellSourceProvider.createCellInfo(clip, clipIndex, i, startPos, endPos, inMeiSec, outMeiSec, imageWidth));
                    }
                    // Read after the first pass may have shifted this range, so it is the clip's
                    // current first cell index.
                    int clipCellStartIndex = marker.get(0);
                    if (!currCells.isEmpty()) {
                        // 更新最后条目是否靠近右侧
                        CellClipInfo lastCellClip = currCells.get(currCells.size() - 1);
                        // Only when the head already reaches the span end is its last cell the
                        // clip's final cell, and only then does it get the line width.
                        if (s == endPos) {
                            lastCellClip.progress = TrackDimens.getLineWidth();
                        }
                    }
                    int deltaSize = cells.size();
                    // 合并缺失的条目
                    mergeCellsAfter(cells, clipCellStartIndex, currCells);
                    deltaSize = cells.size() - deltaSize;
                    // This clip's first index stays, while its last index and all later clips move
                    // by the size change.
                    shiftRanges(ranges, clipIndex, deltaSize);

                    // startCacheIndex is set by the first pass that runs; later passes leave it
                    // alone.
                    if (startCacheIndex < 0) startCacheIndex = clipCellStartIndex;
                    // 末尾条目不足时填充至占满区域
                    s = (float) Math.max(startPos, (Math.floor(befCell.clipScale) - 2));
                    // The tail follows the same rule as the previous clip's tail: it starts two
                    // positions before the old last cell's clipScale, never before the span start,
                    // and fills to the span end. befCell was read before the head merge, so its
                    // clipScale and trackIndex come from the old cells.
                    currCells.clear();
                    // 如果计算出的位置不是整数位置，增加1张图
                    if (s - Math.floor(s) != 0) {
                        currCells.add(cellSourceProvider.createCellInfo(clip, clipIndex, s, startPos, endPos, inMeiSec, outMeiSec, imageWidth));
                    }
                    // 填充中间占满规格位置
                    for (float i = (float) Math.ceil(s); i < endPos; i++) {
                        currCells.add(cellSourceProvider.createCellInfo(clip, clipIndex, i, startPos, endPos, inMeiSec, outMeiSec, imageWidth));
                    }
                    // 如果存在末尾条目，设置数据
                    if (!currCells.isEmpty()) {
                        CellClipInfo lastCellClip = currCells.get(currCells.size() - 1);
                        lastCellClip.progress = TrackDimens.getLineWidth();
                    }
                    deltaSize = cells.size();
                    // The old last cell index, corrected by the change in cell count, less two.
                    // For example, befCell.trackIndex 40, 7 cells now against 5 before, gives 40 + 2 -
                    // 2 = 40. The result is never before the clip's first cell.
                    int endCacheIndex = Math.max(marker.get(0), befCell.trackIndex + clipCellCurrNum - clipCellNum - 2);
                    // 合并缺失的条目
                    mergeCellsBefore(cells, endCacheIndex, currCells);
                    deltaSize = cells.size() - deltaSize;
                    // Again holds this clip's first index and moves its end and every later clip.
                    shiftRanges(ranges, clipIndex, deltaSize);
                    if (startCacheIndex < 0) startCacheIndex = endCacheIndex;
                }
            }

            // 后端转场
            if (clip != null && clip.getOverlapInfo().getValidDurationUs() != 0L && aftClip != null && aftMarker != null && aftMarker.size() == 2) {
                // 后一剪辑的位置
                List<Float> posList = cellSourceProvider.calcCellPositions(aftClip, aftIndex, clipIndex);
                // The transition after this clip is read from this clip's overlap info, but the
                // cells rebuilt are the head of the next clip, positioned relative to clipIndex.
                if (posList == null || posList.size() < 4) {
                    return;
                }
                float imageWidth = posList.get(1) - posList.get(0);
                float startPos = posList.get(2);
                float endPos = posList.get(3);
                float inMeiSec = posList.get(4);
                float outMeiSec = posList.get(5);
                if (imageWidth <= 0f) return;
                int clipCellStartIndex = aftMarker.get(1);
                int clipCellEndIndex = aftMarker.get(0);
                // 向下取整
                float startFloor = (float) Math.floor(startPos);
                // 向上取整
                float endCeil = (float) Math.ceil(endPos);
                // The next clip's first cell, read through aftMarker after this clip's shifts, so
                // the index is current.
                CellClipInfo startCell = cells.get(aftMarker.get(0));
                if (startCell == null) {
                    return;
                }
                // 后一剪辑位置
                float s = clampCellPosition((float) (Math.floor(startCell.clipScale) + 2), startPos, endPos);
                // 当前剪辑条目集合
                currCells.clear();
                // Uses the same head rule as for this clip: cells from the span start up to two
                // whole positions past the old first cell's clipScale, clamped into the span.
                if (startPos - Math.floor(startPos) != 0) {
                    currCells.add(cellSourceProvider.createCellInfo(aftClip, aftIndex, startPos, startPos, endPos, inMeiSec, outMeiSec, imageWidth));
                }
                for (float i = (float) Math.ceil(startPos); i < s; i++) {
                    currCells.add(cellSourceProvider.createCellInfo(aftClip, aftIndex, i, startPos, endPos, inMeiSec, outMeiSec, imageWidth));
                }
                int aftStartIndex = aftMarker.get(0);
                // 如果存在末尾条目，设置数据
                if (!currCells.isEmpty()) {
                    CellClipInfo cellClipInfo = currCells.get(currCells.size() - 1);
                    if (s == endPos) {
                        cellClipInfo.progress = TrackDimens.getLineWidth();
                    }
                }

                int deltaSize = cells.size();
                // 合并缺失的条目
                mergeCellsAfter(cells, aftStartIndex, currCells);
                deltaSize = cells.size() - deltaSize;
                // Keeps the next clip's first index and moves its end and every later clip.
                shiftRanges(ranges, aftIndex, deltaSize);
                if (startCacheIndex < 0) startCacheIndex = aftStartIndex;
            }

            // Runs only after every merge, so trackIndex matches list order again for
            // computeOffsetX, which walks cells by trackIndex.
            reindexCells(startCacheIndex, cells);

        }
    }

    /**
     * Keeps a cell position inside [startPos, endPos]; with 3.5 and 4.2, a value of 5 becomes 4.2
     * and a value of 2 becomes 3.5.
     */
    private float clampCellPosition(float cellPos, float startPos, float endPos) {
        return Math.min(endPos, Math.max(startPos, cellPos));
    }

    /**
     * Replaces one clip's old head cells with the new head. Starting two cells before
     * startCacheIndex, it removes each bound cell whose position equals the new last cell's. It
     * stops at the first such cell lying past the new head (later endUs and larger clipScale), or
     * at a cell with a greater position. The new cells go where the first removed cell stood; if
     * nothing matched, nothing is inserted and the list is unchanged.
     */
    private void mergeCellsAfter(List<CellClipInfo> cells, int startCacheIndex, List<CellClipInfo> currCells) {
        if (cells == null || currCells == null || currCells.isEmpty()) {
            return;
        }

        CellClipInfo lastCellClip = currCells.get(currCells.size() - 1);
        int startMarker = Math.max(0, startCacheIndex - 2);
        int startIndex = -1;
        for (int i = startMarker; i < cells.size(); i++) {
            CellClipInfo info = cells.get(i);
            // Null and unbound cells are passed over, not removed, so they stay among the
            // surviving cells.
            if (info == null || info.isUnbound()) continue;
            if (info.position == lastCellClip.position) {
                // 已越过新条目的末尾位置时停止
                if (info.endUs > lastCellClip.endUs
                        && !(info.clipScale <= lastCellClip.clipScale)
                        && Float.compare(info.clipScale, lastCellClip.clipScale) != 0) {
                    break;
                }
                if (startIndex < 0) startIndex = i;
                cells.remove(i);
                // Removing at i moves the rest down by one, so i steps back to read the next cell
                // at the same index.
                i--;
            } else if (info.position > lastCellClip.position) {
                break;
            }
        }
        if (startIndex >= 0) {
            // The caller works out the net size change from the list length before and after this
            // call.
            cells.addAll(startIndex, currCells);
        }
    }

    /**
     * Replaces one clip's old tail cells with the new tail, comparing against the first new cell.
     * It removes each bound cell of the same position whose endUs or clipScale is at least that
     * cell's, keeps same-position cells before it, and stops at a greater position. The new cells
     * are inserted at the first removed index; with no match nothing is inserted.
     */
    private void mergeCellsBefore(List<CellClipInfo> cells, int startCacheIndex, List<CellClipInfo> currCells) {
        if (cells == null || currCells == null || currCells.isEmpty()) {
            return;
        }

        CellClipInfo lastCellClip = currCells.get(0);
        int startMarker = Math.max(0, startCacheIndex - 2);
        int startIndex = -1;
        for (int i = startMarker; i < cells.size(); i++) {
            CellClipInfo info = cells.get(i);
            if (info == null || info.isUnbound()) continue;
            // A cell ending at or after the new first cell, or at or past its clipScale, belongs
            // to the tail being replaced.
            if (info.position == lastCellClip.position && (info.endUs >= lastCellClip.endUs
                    || (info.clipScale >= lastCellClip.clipScale || Float.compare(info.clipScale, lastCellClip.clipScale) == 0))) {
                if (startIndex < 0) startIndex = i;
                cells.remove(i);

                i--;
            } else if (info.position > lastCellClip.position) {
                break;
            }
        }
        if (startIndex >= 0) {
            cells.addAll(startIndex, currCells);
        }
    }


    /**
     * Numbers every cell from zero in list order, so trackIndex equals list position; a null or
     * empty list is left alone.
     */
    private void reindexCells(int startCacheIndex, List<CellClipInfo> cells) {
        if (cells == null || cells.isEmpty()) return;
        int startIndex = 0;
        for (CellClipInfo info : cells) {
            info.trackIndex = startIndex++;
        }
    }

    /**
     * Takes the shared MediaClipManager for the context and starts with an empty visible-cell map,
     * which getVisibleCells clears and refills on each call.
     */
    public SeekBarClipHelper(Context context) {
        visibleCells = new TreeMap<>();
        this.clipManager = MediaClipManager.getInstance(context);
    }

    /**
     * 获取一个条目的位置
     */
    RectF getItemRect(CellSnapHelper cellSnapHelper, RecyclerView recyclerView, int clipIndex) {
        // Finds clip clipIndex's on-screen bounds from the view the snap helper treats as
        // centered. Top and bottom come from that view; left and right come from cell widths
        // summed from it to the clip's first and last cells. Returns null when the view, adapter,
        // layout manager, clip, ranges or any of the three cells is missing. The casts expect a
        // LinearLayoutManager and a CellClipAdapter.
        if (cellSnapHelper == null || recyclerView == null) return null;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        CellClipAdapter adapter = (CellClipAdapter) recyclerView.getAdapter();
        EditableClip clipItem = clipManager.getClipAt(clipIndex);
        if (adapter == null || layoutManager == null || clipIndex < 0 || clipItem == null) {
            return null;
        }
        Map<Integer, List<Integer>> markers = adapter.getMarkers();
        View centerView = cellSnapHelper.findSnappingView(layoutManager);
        if (markers == null || centerView == null) {
            return null;
        }
        // The adapter position of the centered view is used as the index of its cell.
        int centerPosition = layoutManager.getPosition(centerView);
        RectF rectF = new RectF();
        rectF.top = centerView.getTop();
        rectF.bottom = centerView.getBottom();
        List<Integer> marker = markers.get(clipIndex);
        if (marker == null || marker.size() < 2) {
            return null;
        }

        // 获取中心条目，
        CellClipInfo centerCell = adapter.getCellClipAt(centerPosition);
        CellClipInfo startCell = adapter.getCellClipAt(marker.get(0));
        CellClipInfo endCell = adapter.getCellClipAt(marker.get(1));
        if (centerCell == null || startCell == null || endCell == null) {
            return null;
        }
        // computeOffsetX returns the target cell's right edge, so the clip's left edge is the
        // first cell's right edge less its width. Example: center cell at trackIndex 10 with left
        // 100 and every cell 50 wide. First cell 12 gives 250 - 50 = 200, and last cell 15 gives
        // 100 + 6 × 50 = 400.
        float left = computeOffsetX(adapter, centerCell, centerView.getLeft(), startCell) - startCell.widthPx;
        float right = computeOffsetX(adapter, centerCell, centerView.getLeft(), endCell);
        rectF.left = left;
        rectF.right = right;
        return rectF;
    }

    /**
     * Widens the item rectangle by half of each adjoining transition, converted from microseconds
     * to pixels, and rounds both edges. The left edge uses the previous clip's overlap and the
     * right edge this clip's own, matching how insertEdgeCells and hasDurationNearby read
     * transitions. Example: item left 200.4 with a half transition converting to 30 px gives
     * round(170.4) = 170.
     */
    RectF getClipRect(CellSnapHelper cellSnapHelper, RecyclerView recyclerView, int clipIndex) {
        if (cellSnapHelper == null || recyclerView == null) return null;
        VideoClip clip = clipManager.getClipAt(clipIndex);
        VideoClip befClip = clipManager.getClipAt(clipIndex - 1);
        if (clipIndex < 0 || clip == null) {
            return null;
        }
        RectF rectF = getItemRect(cellSnapHelper, recyclerView, clipIndex);
        if (rectF == null) return null;

        float beforeDeltaRange = getDeltaRange(befClip);
        float afterDeltaRange = getDeltaRange(clip);
        float left = Math.round(rectF.left - beforeDeltaRange);
        float right = Math.round(rectF.right + afterDeltaRange);
        rectF.left = left;
        rectF.right = right;
        return rectF;
    }

    /**
     * Half of a clip's valid overlap duration in pixels, or 0 with no clip. The halving is integer
     * division on microseconds.
     */
    private float getDeltaRange(VideoClip clip) {
        if (clip == null) return 0f;
        return CellItemHelper.timestampUsConvertOffset(clip.getOverlapInfo().getValidDurationUs() / 2);
    }

    /**
     * Walks from cell from to cell to by trackIndex and returns the x of to's right edge, taking
     * childLeft as from's left edge. Going right, it adds the widths of from through to inclusive;
     * going left, it subtracts those strictly between them, which also lands on to's right edge.
     * Example: from at 10 with left 100 and cells 50 wide; to at 12 gives 250, and to at 8 gives
     * 50. Indices where findCellClip returns null add nothing.
     */
    public int computeOffsetX(CellClipAdapter adapter, CellClipInfo from, int childLeft, CellClipInfo to) {
        if (to == null) return childLeft;
        if (adapter == null) return childLeft;
        int midsX = childLeft;
        if (to.trackIndex >= from.trackIndex) {
            for (int i = from.trackIndex; i <= to.trackIndex; i++) {
                CellClipInfo info = adapter.findCellClip(i);
                if (info != null) {
                    midsX += info.widthPx;
                }
            }
        } else {
            for (int i = from.trackIndex - 1; i > to.trackIndex; i--) {
                CellClipInfo info = adapter.findCellClip(i);
                if (info != null) {
                    midsX -= info.widthPx;
                }
            }
        }

        return midsX;
    }

    /**
     * 计算可见条目信息
     */
    Map<Float, CellClipInfo> getVisibleCells(RecyclerView recyclerView, CellSnapHelper cellSnapHelper, CellSourceProvider cellSourceProvider,
                                             RectF centerRect, Map<Integer, List<Integer>> markers,
                                             List<CellClipInfo> cellClips,
                                             EditableClip seekBarClip, int clipIndex, int fromWhere) {
        // Lays out cells around clip clipIndex and returns them keyed by left x. Unless the mode
        // is 2, the clip's edge cells are rebuilt first, and its range is read afterwards so it
        // reflects the rebuild. Mode 0 anchors the clip at centerRect.left and places its cells
        // rightward; mode 1 anchors it at centerRect.right and places them leftward. Modes 2 and 3
        // place a cell only when its left x lies strictly inside the visible band. Other modes
        // return an empty map.
        if (recyclerView == null || cellSnapHelper == null) return null;
        if (cellClips == null) return null;
        if (seekBarClip == null) return null;
        if (centerRect == null) return null;
        // Mode -1 gives null rather than an empty map.
        if (fromWhere == -1) return null;

        // With a negative clipIndex both stay 0, so cell 0 is laid out as the clip's only cell.
        int startCellPosition = 0;
        int endCellPosition = 0;

        // 片段当前的起始和结束条目的位置
        if (clipIndex >= 0) {
            if (fromWhere != 2) {
                insertEdgeCells(cellSourceProvider, markers, cellClips, seekBarClip, centerRect, clipIndex, fromWhere);
            }

            List<Integer> marker = markers.get(clipIndex);
            if (marker != null && marker.size() >= 2) {
                startCellPosition = marker.get(0);
                endCellPosition = marker.get(1);
            } else {
                return null;
            }
        }


        int itemWidth = TrackDimens.getTimelineHeight();
        visibleCells.clear();

        // The band reaches past each screen edge by the larger of two timeline heights and the
        // longest fade in pixels. Example: height 60 and a 100 px fade give a 120 px margin, so on
        // a 1080 px screen the band is -120 to 1200.
        int visibleLeft = -Math.max(itemWidth * 2, (int) CellItemHelper.timestampUsConvertOffset(VideoClip.MAX_FADE_TIME));
        int visibleRight = ScreenUtils.getScreenWidth(recyclerView.getContext()) - visibleLeft;
        // Mode 2 stretches the band two screens past each edge of the screen.
        if (fromWhere == 2) {
            visibleLeft = -ScreenUtils.getScreenWidth(recyclerView.getContext()) * 2;
            visibleRight = ScreenUtils.getScreenWidth(recyclerView.getContext()) * 3;
        }

        if (fromWhere == 0) {
            // 从片段右侧向后面条目遍历
            float positionRight = centerRect.right;
            for (int i = endCellPosition + 1; i < cellClips.size(); i++) {
                CellClipInfo cell = cellClips.get(i);
                // Null, unbound and zero-width cells are skipped without moving the position, so
                // they take no space.
                if (cell != null && !cell.isUnbound() && cell.widthPx != 0) {
                    visibleCells.put(positionRight, cell);
                    positionRight += cell.getDisplayWidth();
                    // A cell is kept even when it crosses the band end; the loop stops after it.
                    if (positionRight > visibleRight) {
                        break;
                    }
                }
            }
            // 计算中心区域的条目信息
            float positionLeft = centerRect.left;
            // The clip's cells are placed left to right from centerRect.left, so here its right
            // side follows from the widths, not from centerRect.right.
            for (int i = startCellPosition; i <= endCellPosition; i++) {
                if (i >= cellClips.size()) continue;
                CellClipInfo cell = cellClips.get(i);
                if (cell != null && !cell.isUnbound() && cell.widthPx != 0) {
                    visibleCells.put(positionLeft, cell);
                    positionLeft += cell.getDisplayWidth();
                    if (positionLeft > visibleRight) {
                        break;
                    }
                }
            }
            // 从片段左侧向前面条目遍历
            positionLeft = centerRect.left;
            // Cells before the clip are placed right to left, each at its own left edge; the loop
            // stops at index 1, so cell 0 is never placed.
            for (int i = startCellPosition - 1; i >= 1; i--) {
                if (i >= cellClips.size()) continue;
                CellClipInfo cell = cellClips.get(i);
                if (cell != null && !cell.isUnbound() && cell.widthPx != 0) {
                    positionLeft -= cell.getDisplayWidth();
                    visibleCells.put(positionLeft, cell);

                    if (positionLeft < visibleLeft) {
                        break;
                    }
                }
            }
        } else if (fromWhere == 1) {
            // 从片段右侧向后面条目遍历
            float positionRight = centerRect.right;
            for (int i = endCellPosition + 1; i < cellClips.size(); i++) {
                CellClipInfo cell = cellClips.get(i);
                if (cell != null && !cell.isUnbound() && cell.widthPx != 0) {
                    visibleCells.put(positionRight, cell);
                    positionRight += cell.getDisplayWidth();
                    if (positionRight > visibleRight) {
                        break;
                    }
                }
            }
            // 从片段右侧向前计算中心区域的条目信息
            positionRight = centerRect.right;
            // The clip's cells are stacked leftward from centerRect.right, so here its left side
            // follows from the widths, not from centerRect.left.
            for (int i = endCellPosition; i >= startCellPosition; i--) {
                if (i >= cellClips.size()) continue;
                CellClipInfo cell = cellClips.get(i);
                if (cell != null && !cell.isUnbound() && cell.widthPx != 0) {
                    positionRight -= cell.getDisplayWidth();
                    visibleCells.put(positionRight, cell);
                    if (positionRight < visibleLeft) {
                        break;
                    }
                }
            }
            // 从片段左侧向前面条目遍历
            float positionLeft = centerRect.left;
            for (int i = startCellPosition - 1; i >= 1; i--) {
                if (i >= cellClips.size()) continue;
                CellClipInfo cell = cellClips.get(i);
                if (cell != null && !cell.isUnbound() && cell.widthPx != 0) {
                    positionLeft -= cell.getDisplayWidth();
                    visibleCells.put(positionLeft, cell);
                    if (positionLeft < visibleLeft) {
                        break;
                    }
                }
            }
        } else if (fromWhere == 3 || fromWhere == 2) {
            // Unlike modes 0 and 1, these passes step by widthPx rather than getDisplayWidth, and
            // test the band before placing, so a cell whose left x falls outside the band is left
            // out.
            float positionLeft = centerRect.left;
            for (int i = startCellPosition - 1; i >= 1; i--) {
                if (i >= cellClips.size()) continue;
                CellClipInfo cell = cellClips.get(i);
                if (cell != null && !cell.isUnbound() && cell.widthPx != 0) {
                    // The bound is tested before stepping, so the loop ends one iteration after
                    // the first cell that lands left of the band.
                    if (positionLeft < visibleLeft) {
                        break;
                    }
                    positionLeft -= cell.widthPx;
                    if (positionLeft > visibleLeft && positionLeft < (visibleRight)) {
                        visibleCells.put(positionLeft, cell);
                    }
                }
            }
            positionLeft = centerRect.left;
            for (int i = startCellPosition; i <= endCellPosition; i++) {
                if (i >= cellClips.size()) continue;
                CellClipInfo cell = cellClips.get(i);
                if (cell != null && !cell.isUnbound() && cell.widthPx != 0) {
                    if (positionLeft > visibleRight) {
                        break;
                    }
                    if (positionLeft > visibleLeft && positionLeft < (visibleRight)) {
                        visibleCells.put(positionLeft, cell);
                    }
                    positionLeft += cell.widthPx;
                }
            }
            // Cells after the clip start at centerRect.right, not where the clip's own cells
            // ended.
            positionLeft = centerRect.right;
            for (int i = endCellPosition + 1; i < cellClips.size(); i++) {
                CellClipInfo cell = cellClips.get(i);
                if (cell != null && !cell.isUnbound() && cell.widthPx != 0) {
                    if (positionLeft > (visibleRight)) {
                        break;
                    }
                    if (positionLeft > visibleLeft && positionLeft < (visibleRight)) {
                        visibleCells.put(positionLeft, cell);
                    }
                    positionLeft += cell.widthPx;
                }
            }
        }

        // The same map instance is returned each time, so a caller's earlier result changes on the
        // next call.
        return visibleCells;
    }

    /**
     * Reports whether clip clipIndex has a transition on either side: the previous clip's overlap
     * covers the side before, and this clip's overlap covers the side after. A negative index
     * gives false, and a missing clip counts as no transition on its side. Example: index 0 with
     * only its own overlap set returns true.
     */
    boolean hasDurationNearby(int clipIndex) {
        if (clipIndex < 0) return false;
        VideoClip beforeClip = clipManager.getClipAt(clipIndex - 1);
        VideoClip afterClip = clipManager.getClipAt(clipIndex);
        long beforeRange = beforeClip == null ? 0 : beforeClip.getOverlapInfo().getValidDurationUs();
        long afterRange = afterClip == null ? 0 : afterClip.getOverlapInfo().getValidDurationUs();
        if (beforeRange != 0 || afterRange != 0) {
            return true;
        }
        return false;
    }
}

/*
 * Lays the clips of the shared MediaClipManager out as one flat list of thumbnail cells, and
 * converts between clip times and pixel offsets along that list. buildCellLayout builds the list:
 * a start cell, each clip's cells from getCellClipInfos (which uses calcCellPositions and
 * createCellInfo), and an end cell. It also builds a markers map from each clip index to that
 * clip's first and last cell index. locateSeekInfo and locateScrollTarget walk this layout to find
 * the cell that holds a time, and calcCellPosition maps a pixel inside a cell back to a time.
 * Times are shifted by half of the previous clip's overlap: adjustToClipCenter applies the shift
 * and calcCellPosition undoes it.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.timeline.cell.CellClipBundle;
import app.timeline.cell.CellClipInfo;
import app.util.DimensionUtils;
import app.util.Logger;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.PipClipListener;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.TrackDimens;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import slideshow.videomaker.music.photoslideshow.R;
import app.geometry.Size2;

public class CellSourceProvider {
    private final String TAG = "CellSourceProvider";

    /**
     * Shared instance from getInstance; every clip, duration, trim and listener call in this class
     * goes through it.
     */
    private MediaClipManager clipManager;

    private boolean ready = false;

    CellSourceProvider(Context context) {
        clipManager = MediaClipManager.getInstance(context);
    }

    /**
     * Forwards the listener to the shared clip manager; unregisterCallback removes it through the
     * same manager.
     */
    public void registerCallback(PipClipListener callback) {
        Logger.error(TAG, "register callback");

        clipManager.addClipListener(callback);
    }

    public void unregisterCallback(PipClipListener callback) {
        Logger.error(TAG, "unregister callback");

        clipManager.removeClipListener(callback);
    }

    /**
     * Shifts the time with adjustToClipCenter and converts it to pixels. It then walks the cells
     * of this clip and the next in order, adding each passed width to accumulatedOffset, until the
     * remaining offset fits in a cell. Example: offset 250 with widths 100, 100, 100 gives 150 >
     * 1, then 50 > 1, then 50 - 100 <= 1, so the third cell matches with 50 px left inside it. If
     * no cell matches, position stays -1.
     */
    SeekInfo locateSeekInfo(List<CellClipInfo> cellList, int clipIndex, long timestamp) {
        SeekInfo info = new SeekInfo();
        info.startPixel = (int) TrackDimens.getCenterX();
        info.clipIndex = clipIndex;
        // Stored before the shift below, so SeekInfo.matches compares against the caller's value.
        info.timestamp = timestamp;

        // 计算初始位置
        timestamp = adjustToClipCenter(clipIndex, timestamp);

        info.offset = CellItemHelper.timestampUsConvertOffset(timestamp);

        // 遍历线性Cell列表，找到包含目标时间戳的Cell
        for (CellClipInfo item : cellList) {
            if (item.isUnbound()) continue;

            // Accepting clipIndex + 1 lets an offset past this clip's last cell land in the next
            // clip's cells.
            if (item.position != clipIndex && item.position != clipIndex + 1) continue;

            // The 1 px slack still matches an offset up to 1 px past a cell's right edge, e.g. 101
            // px into a 100 px cell.
            if (info.getRelativeOffset() - item.widthPx <= 1) {
                // 找到目标Cell
                info.position = item.trackIndex;
                info.matchedCell = item;
                break;
            }

            // 未找到时累加偏移
            info.accumulatedOffset += item.widthPx;
        }

        return info;
    }

    /**
     * Subtracts half of the previous clip's valid overlap duration, e.g. 1,000,000 us of overlap
     * moves the time back by 500,000 us. If there is no previous clip, the time is unchanged. The
     * subtraction is done in double and truncated back to long.
     */
    private long adjustToClipCenter(int clipIndex, long timestamp) {
        VideoClip secondClip = clipManager.getClipAt(clipIndex - 1);
        if (secondClip != null) {
            timestamp -= secondClip.getOverlapInfo().getValidDurationUs() / 2.0;
        }
        return timestamp;
    }

    long addClipStartOffset(int clipIndex, long timestamp) {
        long startOffset = clipManager.getTrimmedStartTime(clipIndex);
        if (clipIndex != -1) {
            timestamp += startOffset;
        }
        return timestamp;
    }

    /**
     * Returns {cell index, pixels inside that cell, total pixels from the list start}, or null if
     * any step fails. The bundle must come from buildCellLayout.
     */
    int[] locateScrollTarget(CellClipBundle cellClipBundle, int clipIndex, long newProgressUs) {
        newProgressUs = adjustToClipCenter(clipIndex, newProgressUs);

        long[] array = normalizeClipOffset(cellClipBundle, clipIndex, newProgressUs);
        clipIndex = (int) array[0];
        newProgressUs = array[1];

        List<EditableClip> clipList = clipManager.getClipList();
        return calcScrollTargetSeekBarOffset(cellClipBundle, clipList, clipIndex, newProgressUs);
    }

    /**
     * Only a negative time is rebased, and only one clip back: it gets the start of the previous
     * clip's last cell plus that cell's width in microseconds. Example: -200,000 us with a last
     * cell starting at 4,800,000 us whose width converts to 300,000 us gives {clipIndex - 1,
     * 4,900,000}. For clipIndex 0, key -1 finds the start cell, the index becomes -1, and the next
     * step returns null. Exceptions are printed, and whatever values were reached are returned.
     */
    private long[] normalizeClipOffset(CellClipBundle cellClipBundle, int clipIndex, long newProgressUs) {
        if (newProgressUs < 0) {
            try {
                List<Integer> indexPair = cellClipBundle.markers.get(clipIndex - 1);
                if (indexPair != null && indexPair.size() >= 2) {
                    CellClipInfo firstCell = cellClipBundle.cellClips.get(indexPair.get(indexPair.size() - 1));
                    if (firstCell != null) {
                        clipIndex -= 1;
                        newProgressUs += getCellTimestamp(firstCell) + CellItemHelper.offsetConvertTimestampUs(firstCell.widthPx);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return new long[]{clipIndex, newProgressUs};
    }


    /**
     * 计算目标索引
     * @return [目标Cell索引, Cell内偏移量, 总偏移量]
     */
    private int[] calcScrollTargetSeekBarOffset(CellClipBundle cellClipBundle, List<EditableClip> clipList, int clipIndex, long timestamp) {
        if (cellClipBundle == null || cellClipBundle.cellClips == null ||
                cellClipBundle.markers == null || clipIndex < 0 || clipIndex >= clipList.size()) {
            Logger.error(TAG, "calcScrollTargetSeekBarOffset: clipIndex=" + clipIndex + ", clipIndex invalid");
            return null;
        }

        try {
            List<Integer> indexPair = cellClipBundle.markers.get(clipIndex);
            if (indexPair == null || indexPair.size() < 2) {
                return null;
            }

            int scrolledOffset = 0;
            int cellIndex = 0;

            // 累加当前片段前的所有CELL偏移量
            for (CellClipInfo firstCell : cellClipBundle.cellClips) {
                if (cellIndex++ >= indexPair.get(0)) {
                    break;
                }

                scrolledOffset += firstCell.widthPx;
            }

            // 遍历当前片段的所有CELL
            int targetIndex = -1;
            // A cell ends where the next cell starts. For a clip's last cell, the next cell is the
            // next clip's first cell or the end cell, so i + 1 stays in range.
            for (int i = indexPair.get(0); i <= indexPair.get(1); i++) {
                CellClipInfo firstCell = cellClipBundle.cellClips.get(i);
                CellClipInfo secondCell = cellClipBundle.cellClips.get(i + 1);
                if (firstCell == null || secondCell == null || firstCell.isUnbound()) {
                    continue;
                }

                long cellStartTime = getCellTimestamp(firstCell);
                long cellEndTime = getCellTimestamp(secondCell);

                if (timestamp < cellStartTime || timestamp >= cellEndTime) {
                    scrolledOffset += firstCell.widthPx;
                    continue;
                }

                targetIndex = i;
                break;
            }

            // 如果未找到目标CELL，则找最后一个CELL
            if (targetIndex < 0) {
                CellClipInfo cellClipInfo = cellClipBundle.cellClips.get(indexPair.get(1));
                if (cellClipInfo != null && timestamp >= getCellTimestamp(cellClipInfo)) {
                    targetIndex = indexPair.get(1);
                    scrolledOffset -= cellClipInfo.widthPx;
                }
            }

            // 计算目标索引和偏移量
            CellClipInfo targetCell = cellClipBundle.cellClips.get(targetIndex);
            if (targetCell == null) {
                return null;
            }

            // 累加目标CELL内的偏移量
            long cellStartTime = getCellTimestamp(targetCell);
            // Example: if 250,000 us past the cell start converts to 25 px and 500 px lie before
            // the cell, the result is {targetIndex, 25, 525}.
            int targetOffsetInCell = (int) CellItemHelper.timestampUsConvertOffset(timestamp - cellStartTime);

            scrolledOffset += targetOffsetInCell;

            // 返回结果：[全局索引, Cell内偏移量, 总偏移量]
            return new int[]{ targetIndex, targetOffsetInCell, scrolledOffset };
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Selected and locked indexes are -1, with a 2 dp line and 25 x 36 dp handles. The seven icons
     * are in a fixed order, and the last two are the same end drawable.
     */
    SeekBarStyle createSeekBarStyle(Context context) {
        SeekBarStyle style = new SeekBarStyle();
        style.setSelectedIndex(-1);
        style.lockedIndex = -1;
        style.lineWidth = DimensionUtils.dpToPx(context, 2.0F);
        style.baseOffset = 0;
        style.handleSize = new Size2(DimensionUtils.dpToPx(context, 25F),
                DimensionUtils.dpToPx(context, 36F));
        style.handleIcons = new Drawable[]{
                ContextCompat.getDrawable(context, R.drawable.timeline_handle_left),
                ContextCompat.getDrawable(context, R.drawable.timeline_handle_right),
                ContextCompat.getDrawable(context, R.drawable.icon_sound_black),
                ContextCompat.getDrawable(context, R.drawable.icon_unlink_black),
                ContextCompat.getDrawable(context, R.drawable.icon_timeline_pencil),
                ContextCompat.getDrawable(context, R.drawable.timeline_handle_end),
                ContextCompat.getDrawable(context, R.drawable.timeline_handle_end)
        };
        return style;
    }

    /**
     * Index 0 is the start cell (marker -1 -> [0, 0]). Each clip's cells follow under marker index
     * -> [first, last], and the end cell closes the list under marker clipCount. The TreeMap keeps
     * the keys ordered from -1 to clipCount.
     */
    public CellClipBundle buildCellLayout(int selectedIndex) {
        CellClipBundle cellClipBundle = new CellClipBundle();

        // key: clipIndex, value:[firstIndex, lastIndex]
        Map<Integer, List<Integer>> markers = new TreeMap<>();

        List<EditableClip> clipList = clipManager.getClipList();

        List<CellClipInfo> clipInfoList = new ArrayList<>();
        clipInfoList.add(createStartCell());

        List<Integer> markerIndex = new ArrayList<>();
        markerIndex.add(0);
        markerIndex.add(0);
        markers.put(-1, markerIndex);

        int thresh = 0;

        int cellIndex = 1;
        int clipCount = clipList.size();
        // scaleSum is the ideal width so far (cell count times timeline height), and thresh is the
        // sum of the rounded widths.
        float scaleSum = 0;
        for (int index = 0; index < clipCount; index++) {
            EditableClip clip = clipList.get(index);

            long clipDuration = clipManager.getClipDuration(index);
            float cellCount = CellItemHelper.calculateCellCount(clipDuration);
            scaleSum += cellCount * TrackDimens.getTimelineHeight();

            List<CellClipInfo> cellClipInfos = getCellClipInfos(clip, index, clipCount, selectedIndex);

            for (CellClipInfo clipInfo : cellClipInfos) {
                thresh += clipInfo.widthPx;
            }

            // If the rounded widths fall more than 1 px short, the whole pixels go onto the clip's
            // last cell and the fraction is carried. Example: ideal 1000.7 and rounded 998 give
            // delta 2.7, so the last cell grows by 2 and scaleSum becomes 0.7. A delta of 1 or
            // less stays in both sums.
            float delta = scaleSum - thresh;
            if (delta > 1) {
                if (!cellClipInfos.isEmpty()) {
                    CellClipInfo lastCell = cellClipInfos.get(cellClipInfos.size() - 1);
                    lastCell.widthPx += Math.floor(delta);
                }

                scaleSum = (float) (delta - Math.floor(delta));
                thresh = 0;
            }

            clipInfoList.addAll(cellClipInfos);

            List<Integer> indexPair = new ArrayList<>();
            indexPair.add(cellIndex);
            // A clip with no cells gets [cellIndex, cellIndex - 1], which the scroll search loop
            // never enters.
            indexPair.add(cellIndex + cellClipInfos.size() - 1);

            markers.put(index, indexPair);
            cellIndex += cellClipInfos.size();
        }

        clipInfoList.add(createEndCell(clipList));

        List<Integer> lastIndex = new ArrayList<>();
        lastIndex.add(cellIndex);
        lastIndex.add(cellIndex);
        markers.put(clipList.size(), lastIndex);

        cellClipBundle.cellClips = clipInfoList;
        cellClipBundle.markers = markers;
        resetCellIndexes(clipInfoList);

        return cellClipBundle;
    }

    /**
     * Adds a partial cell when the start is fractional, then one cell per whole unit below the
     * end. Example: 2.4 to 4.7 gives cells at 2.4 (covering 0.4 to 1), 3, and 4 (covering 0 to
     * 0.7).
     */
    private List<CellClipInfo> getCellClipInfos(EditableClip clip, int clipIndex, int clipCount, int selectedIndex) {
        List<CellClipInfo> cellItems = new ArrayList<>();

        List<Float> clipPositions = calcCellPositions(clip, clipIndex, selectedIndex);
        if (clipPositions == null || clipPositions.size() < 6) {
            return cellItems;
        }

        // The locals take the list in order, so totalStartPos/totalEndPos hold the
        // overlap-adjusted range and visibleStartPos/visibleEndPos hold the unadjusted range.
        float totalCount = clipPositions.get(1) - clipPositions.get(0);
        float totalStartPos = clipPositions.get(2);
        float totalEndPos = clipPositions.get(3);
        float visibleStartPos = clipPositions.get(4);
        float visibleEndPos = clipPositions.get(5);

        if (totalCount <= 0) {
            Logger.error(TAG, "getCellClipInfos failed: thumbnail videoTotalCount <= 0");
            return cellItems;
        }

        if (clipIndex == -1 || clipCount <= 0) {
            Logger.error(TAG, "getCellClipInfos failed: index == -1");
            return cellItems;
        }

        // 处理首段非整数位置
        if (totalStartPos - Math.floor(totalStartPos) != 0.0) {
            cellItems.add(createCellInfo(clip, clipIndex, totalStartPos, totalStartPos,
                    totalEndPos, visibleStartPos, visibleEndPos, totalCount));
        }

        // 处理中间整数位置
        float cellPosition = (float) Math.ceil(totalStartPos);
        while (cellPosition < totalEndPos) {
            cellItems.add(createCellInfo(clip, clipIndex, cellPosition, totalStartPos,
                    totalEndPos, visibleStartPos, visibleEndPos, totalCount));
            cellPosition += 1.0f;
        }

        // Every clip except the last spreads the line width over its trailing cells as progress.
        // Example: with a 4 px line and a 3 px last cell, the progress is 3 and 1. A last cell
        // that is wide enough, or is the only cell, takes all of it.
        if (clipCount > 1 && clipIndex < clipCount - 1) {
            // 多片段时, 按边线宽度分配最后两个Cell的 progress
            int lastIndex = cellItems.size() - 1;
            float cellWidth = TrackDimens.getLineWidth();

            CellClipInfo lastCell = lastIndex >= 0 ? cellItems.get(lastIndex) : null;
            CellClipInfo secondLastCell = lastIndex >= 1 ? cellItems.get(lastIndex - 1) : null;

            if (lastCell != null) {
                if (secondLastCell == null || lastCell.widthPx >= cellWidth ) {
                    // 如果只有一个Cell, 或者最后一个Cell宽度不小于边线宽度
                    lastCell.progress = cellWidth;
                }

                if (lastCell.widthPx < cellWidth && secondLastCell != null) {
                    // 如果最后一个Cell宽度小于边线宽度
                    lastCell.progress = lastCell.widthPx;
                    secondLastCell.progress = cellWidth - lastCell.widthPx;
                }
            }
        }

        return cellItems;
    }

    /**
     * startUs uses the fraction (clipPosition - startPos) over the span visibleEndPos -
     * visibleStartPos. startTime and endTime are fractions of the cell's unit, 0 and 1 unless the
     * range begins or ends inside that unit. The field clipScale stores clipPosition, and
     * leftOffset stores the fraction.
     */
    public CellClipInfo createCellInfo(EditableClip clip, int position, float clipPosition,
                                       float startPos, float endPos, float visibleStartPos, float visibleEndPos, float totalCount) {
        long endUs = clip.getSpeedAdjustedTime((float) ((Math.floor(clipPosition) - visibleStartPos) / (visibleEndPos - visibleStartPos)));
        float clipScale = (clipPosition - startPos) / (visibleEndPos - visibleStartPos);
        long startUs = clip.getTimeAtFraction(clipScale) - clip.getStartTime();

        CellClipInfo cellItem = new CellClipInfo();
        cellItem.position = position;
        cellItem.endUs = endUs;
        cellItem.startUs = startUs;
        cellItem.offsetPx = TrackDimens.getIconSize();
        cellItem.mediaClip = clip;
        cellItem.clipScale = clipPosition;
        cellItem.leftOffset = clipScale;
        cellItem.pxPerUnit = (visibleEndPos - visibleStartPos);
        cellItem.startTime = clipPosition == startPos ? (float) (clipPosition - Math.floor(clipPosition)) : 0;
        cellItem.endTime = Math.floor(endPos) > Math.floor(clipPosition) ? 1 : (float) (endPos - Math.floor(endPos));

        cellItem.widthPx = Math.round(CellItemHelper.calculateCellWidthByRatio(cellItem.startTime, cellItem.endTime));
        return cellItem;
    }

    /**
     * Returns positions in thumbnail units: [0, source count, visible start, visible end, start,
     * end]. Example: 1,000,000 us per unit, start 2,000,000 us, duration 3,000,000 us, previous
     * overlap 800,000 and own overlap 600,000 give start 2, end 5, and a visible range of 2.4 to
     * 4.7.
     */
    public List<Float> calcCellPositions(EditableClip clip, int clipIndex, int selectedIndex) {
        List<Float> positions = new ArrayList<>();

        long widthUs = CellItemHelper.getPerBitmapWidthConvertTimestamp();

        float videoTotalCount = (clip.getSourceLength() * 1.0f) / widthUs;

        VideoClip prevClip = clipManager.getClipAt(clipIndex - 1);
        long startTimeUs = clip.getTimeAtProgress(clip.getStartProgress());
        long endTimeUs = startTimeUs + clip.getTimelineDuration();

        float visibleStartPos = (startTimeUs * 1.0f) / widthUs;
        float totalStartPos = visibleStartPos;
        float totalEndPos = (endTimeUs * 1.0f) / widthUs;
        float endPos = totalEndPos;

        if (prevClip != null) {
            visibleStartPos += prevClip.getOverlapInfo().getValidDurationUs() / 2.0f / widthUs;
        }

        float visibleEndPos = (endTimeUs - clip.getOverlapInfo().getValidDurationUs() / 2.0f) / widthUs;

        // The selected clip shows its full range. The clip before it loses its whole overlap at
        // the end, and the clip after it starts one full previous overlap later.
        if (selectedIndex >= 0 && clipManager.getClipAt(selectedIndex) != null) {
            if (clipIndex == selectedIndex) {
                visibleEndPos = endPos;
                visibleStartPos = totalStartPos;
            } else if (clipIndex == selectedIndex - 1) {
                visibleEndPos = (endTimeUs - clip.getOverlapInfo().getValidDurationUs()) * 1.f / widthUs;
            } else if (clipIndex == selectedIndex + 1) {
                if (prevClip != null) {
                    startTimeUs += prevClip.getOverlapInfo().getValidDurationUs();
                }
                visibleStartPos = startTimeUs * 1.f / widthUs;
            }
        }

        positions.add(0F);
        positions.add(videoTotalCount);
        positions.add(visibleStartPos);
        positions.add(visibleEndPos);
        positions.add(totalStartPos);
        positions.add(totalEndPos);

        return positions;
    }

    public long getCellTimestamp(CellClipInfo firstCell) {
        if (firstCell == null) {
            return 0;
        }
        if (firstCell.isUnbound()) {
            return 0;
        }
        return firstCell.startUs;
    }

    private void resetCellIndexes(List<CellClipInfo> clipInfoList) {
        int trackIndex = 0;
        for (CellClipInfo clip : clipInfoList) {
            clip.trackIndex = trackIndex++;
        }
    }

    private CellClipInfo createStartCell() {
        CellClipInfo cellItem = new CellClipInfo();
        cellItem.widthPx = (int) TrackDimens.getCenterX();
        cellItem.offsetPx = TrackDimens.getMinItemWidth();
        cellItem.startUs = 0;
        cellItem.position = 0;
        return cellItem;
    }

    /**
     * startUs is the last clip's time at fraction 1 minus its start time, or 0 when there are no
     * clips. Its position is -1 for an empty list.
     */
    private CellClipInfo createEndCell(List<EditableClip> clipList) {
        int size = clipList.size();

        long durationUs = 0;
        if (size > 0) {
            VideoClip videoClip = clipList.get(size - 1);
            durationUs = videoClip.getTimeAtFraction(1F) - videoClip.getStartTime();
        }

        CellClipInfo cellItem = new CellClipInfo();
        cellItem.widthPx = (int) TrackDimens.getHalfScreenWidth();
        cellItem.offsetPx = TrackDimens.getMinItemWidth();
        cellItem.startUs = durationUs;
        cellItem.position = size - 1;
        return cellItem;
    }

    /**
     * 计算 CellClipInfo 对象在指定宽度处对应的片段内时间
     * */
    long calcCellPosition(CellClipInfo cellClipInfo, int widthPx) {
        // Undoes adjustToClipCenter: the cell's time at widthPx plus half of the previous clip's
        // overlap, truncated to whole microseconds.
        float cellTimeUs = cellClipInfo.getTimeAt(widthPx);

        long offsetTimeUs = 0;
        VideoClip secondClip = clipManager.getClipAt(cellClipInfo.position - 1);
        if (secondClip != null) {
            offsetTimeUs = (long) (float) (cellTimeUs + secondClip.getOverlapInfo().getValidDurationUs() / 2.0);
        } else {
            offsetTimeUs = (long) cellTimeUs;
        }
        return offsetTimeUs;
    }

}

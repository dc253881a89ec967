/*
 * Turns a VideoClip2 into the list of thumbnail CellItems shown in a section strip. setRatio must
 * come before getCells, because the cell length in time and every pixel-to-time conversion divide
 * by pixelsPerUnit. The first getCells call derives a CellSpan from the clip; later calls reuse
 * it, or one given through setParams. Every call clears and refills the same list object, so a
 * list returned earlier changes too.
 */
package com.jalralin.track.sectionseekbar;

import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.TimelineUtils;
import com.jalralin.track.seekbar.CellItemHelper;
import strings.StringDecoder;
import app.timeline.CellItem;
import app.timeline.CellSpan;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

class SectionItemBuilder {
  private static final String logTag = StringDecoder.decode("", "");
  private final VideoClip2 clip;
  private CellSpan params;
  private List<CellItem> cells;
  private long duration;

  /**
   * Pixels per second of clip time.
   */
  private float pixelsPerUnit;
  /**
   * Target cell width in px.
   */
  private int cellWidth;
  private int cellColor;

  public SectionItemBuilder(VideoClip2 clip) {
    this.clip = clip;
  }

  private CellSpan buildParams() {
    CellSpan cellSpan = new CellSpan();
    if (this.clip == null) {
      return cellSpan;
    }
    long durationPerCell = durationPerCell();
    float calculateCellCount = CellItemHelper.calculateCellCount(this.clip.getDuration());
    long clipDuration = this.clip.getDuration();
    float f = durationPerCell;
    // The trailing half of the transition is left out of the strip. Example: 1,000,000 µs per
    // cell, a 5,500,000 µs clip and a 1,000,000 µs transition give endCell (5,500,000 − 500,000) /
    // 1,000,000 = 5.0.
    float endCell = (clipDuration - this.clip.getTransition().getDuration() / 2.0f) / f;
    // cellCount is only checked in fillCells, where a value of 0 or less yields an empty list.
    cellSpan.cellCount = calculateCellCount;
    cellSpan.startCell = ((float) 0L) / f;
    cellSpan.endCell = endCell;
    cellSpan.timePerCell = durationPerCell;
    return cellSpan;
  }

  private CellItem createCell(VideoClip2 clip, long durationUs, float cellIndex, float startCell, float endCell, long timePerCell) {
    float startRatio;
    float endRatio;
    double cellIndexValue = cellIndex;
    // Each cell starts at the whole-cell boundary below its index, mapped to source time, plus the
    // span's durationUs offset.
    long timestampUs = clip.toSourceTime((long) (((double) timePerCell) * Math.floor(cellIndexValue))) + durationUs;
    double endCellValue = endCell;
    float endFraction = (float) (endCellValue - Math.floor(endCellValue));
    // Only the cell at startCell (within 0.001) can begin part-way; every other cell starts at
    // ratio 0.
    if (Math.abs(cellIndex - startCell) <= 0.001f) {
      startRatio = (float) (cellIndexValue - Math.floor(cellIndexValue));
    }
    else {
      startRatio = 0.0f;
    }
    // Cells below endCell's whole part are full. The cell that shares that whole part ends at
    // endCell's fraction, so endCell 4.5 gives the cell at index 4 an end ratio of 0.5.
    if (Math.floor(endCellValue) > Math.floor(cellIndexValue)) {
      endRatio = 1.0f;
    }
    else {
      endRatio = endFraction;
    }
    int color = this.cellColor;
    if (color == 0) {
      color = TimelineUtils.getDefaultCellColor();
    }
    int width = this.cellWidth;
    // A width set through setCellWidth overrides the ratio-based width for every cell, partial
    // ones included.
    if (width == 0) {
      width = Math.round(CellItemHelper.calculateCellWidthByRatio(startRatio, endRatio));
    }
    return new CellItem().setClip(clip).setTimestampUs(timestampUs).setStyle(color).setIndex(width).setStartRatio(startRatio).setEndRatio(endRatio).setLabel(String.format(StringDecoder.decode("", ""), new Object[]{Integer.valueOf((int) Math.floor(cellIndexValue))}));
  }

  private long durationPerCell() {
    return toDuration(TimelineUtils.getCellWidth());
  }

  private void fillCells(CellSpan cellSpan) {
    float cellIndex;
    if (this.cells == null) {
      this.cells = new ArrayList();
    }
    else {
      this.cells.clear();
    }
    if (cellSpan == null || cellSpan.cellCount <= 0.0f) {
      Logger.error(logTag, StringDecoder.decode("", ""));
      return;
    }
    float startCell = cellSpan.startCell;
    float endCell = cellSpan.endCell;
    long durationUs = cellSpan.durationUs;
    double startCellValue = startCell;
    // A fractional start gets its own partial cell first, and the loop then resumes at the next
    // whole index. With startCell 0 and endCell 5.0, the loop adds cells 0 to 4.
    if (startCellValue - Math.floor(startCellValue) != 0.0d) {
      this.cells.add(createCell(this.clip, durationUs, startCell, startCell, endCell, cellSpan.timePerCell));
    }
    float ceil = (float) Math.ceil(startCellValue);
    for (cellIndex = ceil; cellIndex < endCell; cellIndex += 1.0f) {
      this.cells.add(createCell(this.clip, durationUs, cellIndex, startCell, endCell, cellSpan.timePerCell));
    }
  }

  private void updateParams() {
    CellSpan buildParams = buildParams();
    this.params = buildParams;
    fillCells(buildParams);
  }

  public long getDuration() {
    return this.duration;
  }

  public long toDuration(float pixels) {
    // Converts pixels to microseconds: 36 px at 64.8 px per second gives 555,555 µs.
    return (long) ((pixels * 1000.0f * 1000.0f) / this.pixelsPerUnit);
  }

  public List<CellItem> getCells() {
    if (this.params == null) {
      updateParams();
    }
    else {
      fillCells(this.params);
    }
    return this.cells;
  }

  public SectionItemBuilder setCellColor(int color) {
    this.cellColor = color;
    return this;
  }

  public SectionItemBuilder setCellWidth(int width) {
    this.cellWidth = width;
    return this;
  }

  public SectionItemBuilder setDuration(long duration) {
    this.duration = duration;
    return this;
  }

  public SectionItemBuilder setParams(CellSpan cellSpan) {
    // A null span is ignored and the current one is kept.
    if (cellSpan != null) {
      this.params = cellSpan;
    }
    return this;
  }

  public SectionItemBuilder setRatio(float pixelsPerUnit) {
    this.pixelsPerUnit = pixelsPerUnit;
    return this;
  }
}

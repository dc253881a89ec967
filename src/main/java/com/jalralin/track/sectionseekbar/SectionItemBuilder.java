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

  public SectionItemBuilder(VideoClip2 videoClip2) {
    this.clip = videoClip2;
  }

  private CellSpan buildParams() {
    CellSpan cellSpan = new CellSpan();
    if (this.clip == null) {
      return cellSpan;
    }
    long durationPerCell = durationPerCell();
    float calculateCellCount = CellItemHelper.calculateCellCount(this.clip.getDuration());
    long clipDuration = this.clip.getDuration();
    float f = (float) durationPerCell;
    float endCell = (clipDuration - this.clip.getTransition().getDuration() / 2.0f) / f;
    cellSpan.cellCount = calculateCellCount;
    cellSpan.startCell = ((float) 0L) / f;
    cellSpan.endCell = endCell;
    cellSpan.timePerCell = durationPerCell;
    return cellSpan;
  }

  private CellItem createCell(VideoClip2 videoClip2, long j, float f, float f2, float f3, long j2) {
    float f4;
    float f5;
    double d = (double) f;
    long timestampUs = videoClip2.toSourceTime((long) (((double) j2) * Math.floor(d))) + j;
    double d2 = (double) f3;
    float floor2 = (float) (d2 - Math.floor(d2));
    if (Math.abs(f - f2) <= 0.001f) {
      f4 = (float) (d - Math.floor(d));
    }
    else {
      f4 = 0.0f;
    }
    if (Math.floor(d2) > Math.floor(d)) {
      f5 = 1.0f;
    }
    else {
      f5 = floor2;
    }
    int i = this.cellColor;
    if (i == 0) {
      i = TimelineUtils.getDefaultCellColor();
    }
    int i2 = this.cellWidth;
    if (i2 == 0) {
      i2 = Math.round(CellItemHelper.calculateCellWidthByRatio(f4, f5));
    }
    return new CellItem().setClip(videoClip2).setTimestampUs(timestampUs).setStyle(i).setIndex(i2).setStartRatio(f4).setEndRatio(f5).setLabel(String.format(StringDecoder.decode("", ""), new Object[]{Integer.valueOf((int) Math.floor(d))}));
  }

  private long durationPerCell() {
    return toDuration(TimelineUtils.getCellWidth());
  }

  private void fillCells(CellSpan cellSpan) {
    float f;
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
    float f2 = cellSpan.startCell;
    float f3 = cellSpan.endCell;
    long j = cellSpan.durationUs;
    double d = (double) f2;
    if (d - Math.floor(d) != 0.0d) {
      this.cells.add(createCell(this.clip, j, f2, f2, f3, cellSpan.timePerCell));
    }
    float ceil = (float) Math.ceil(d);
    for (f = ceil; f < f3; f += 1.0f) {
      this.cells.add(createCell(this.clip, j, f, f2, f3, cellSpan.timePerCell));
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

  public long toDuration(float f) {
    return (long) ((f * 1000.0f * 1000.0f) / this.pixelsPerUnit);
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

  public SectionItemBuilder setCellColor(int i) {
    this.cellColor = i;
    return this;
  }

  public SectionItemBuilder setCellWidth(int i) {
    this.cellWidth = i;
    return this;
  }

  public SectionItemBuilder setDuration(long j) {
    this.duration = j;
    return this;
  }

  public SectionItemBuilder setParams(CellSpan cellSpan) {
    if (cellSpan != null) {
      this.params = cellSpan;
    }
    return this;
  }

  public SectionItemBuilder setRatio(float f) {
    this.pixelsPerUnit = f;
    return this;
  }
}

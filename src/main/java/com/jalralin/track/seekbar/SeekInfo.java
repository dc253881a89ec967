/*
 * Result of CellSourceProvider.locateSeekInfo: the requested clip and time, the pixel offset they
 * convert to, the matched cell, and the width of the cells passed before it. The offset inside the
 * matched cell is offset minus accumulatedOffset.
 */
package com.jalralin.track.seekbar;

import app.timeline.cell.CellClipInfo;

import java.util.concurrent.TimeUnit;

class SeekInfo {
    /**
     * 时间戳换算后的偏移量（像素）
     */
    public float offset;

    /**
     * 匹配到的目标Cell
     */
    public CellClipInfo matchedCell;

    /**
     * 累计偏移量（像素）
     * 用于计算CELL内相对位移
     */
    public float accumulatedOffset = 0;

    /**
     * 目标片段索引
     */
    public int clipIndex = -1;

    /**
     * 目标Cell索引
     */
    public int position = -1;

    /**
     * 绝对时间戳（微秒）
     */
    public long timestamp;

    /**
     * 开始点（像素）
     */
    public int startPixel;

    /** 时间戳容差（微秒） */
    private static final long TOLERANCE_US = TimeUnit.MILLISECONDS.toMicros(1);

    /**
     * Fails when the search found no cell, since position then stays -1.
     */
    boolean isValid() {
        return matchedCell != null && position != -1;
    }

    /**
     * 判断指定片段和时间点是否匹配
     */
    boolean matches(int clipIndex, long timestamp) {
        // The clip index must be equal, and the times may differ by at most 1 ms (1,000 us).
        // Example: 5,000,000 matches 5,000,900 but not 5,001,100.
        return this.clipIndex == clipIndex &&
                Math.abs(this.timestamp - timestamp) <= TOLERANCE_US;
    }

    /**
     * 计算CELL内的相对偏移量
     * @return 距离CELL起始位置的像素偏移
     */
    float getRelativeOffset() {
        return offset - accumulatedOffset;
    }

    /**
     * 计算相对起点的偏移量
     * @return 起点减去CELL内相对偏移量
     */
    float getRelativeStartOffset(float startPixel) {
        return startPixel - getRelativeOffset();
    }

    @Override
    public String toString() {
        return ("Info, position=" + position) +
                ", relativeOffset=" + getRelativeOffset() +
                ", relativeStartOffset=" + getRelativeStartOffset(startPixel);
    }
}

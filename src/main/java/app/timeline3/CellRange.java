/*
 * Plain holder for a clip's span in cell units, its total cell count and the time per cell.
 * trimStart and trimEnd stay at -1 until a trim window is set, which makes the builder take its
 * untrimmed path.
 */
package app.timeline3;

import strings.StringDecoder;

public class CellRange {
    public long durationUs;
    public float startCell,endCell,cellCount, trimStart=-1, trimEnd=-1;
    public long  timestampPerCell;

    @Override
    public String toString() {
        return StringDecoder.decode("", "") + cellCount + StringDecoder.decode("", "") + startCell + StringDecoder.decode("", "") + endCell + StringDecoder.decode("", "") + durationUs + StringDecoder.decode("", "") + trimStart + StringDecoder.decode("", "") + trimEnd + StringDecoder.decode("", "") + timestampPerCell + StringDecoder.decode("", "") + (endCell - startCell) + "}";
    }
}

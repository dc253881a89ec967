/*
 * Groups a list of cells with the marker map the adapter accepts.
 */
package app.timeline.cell;

import java.util.List;
import java.util.Map;

public class CellClipBundle {
    public List<CellClipInfo> cellClips;
    public Map<Integer, List<Integer>> markers;
}

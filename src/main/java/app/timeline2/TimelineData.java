/*
 * Carries clip items and an integer-keyed map, the same types ClipAdapter takes in setItems and
 * setTrackLabels.
 */
package app.timeline2;

import java.util.List;
import java.util.Map;

public class TimelineData {
    public List<ClipItem> clips;
    public Map<Integer, List<Integer>> clipMap;
}

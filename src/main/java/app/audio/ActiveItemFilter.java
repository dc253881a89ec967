/*
 * Picks, for one frame time, the touchable items that are flagged active or whose source range
 * contains the frame's end time, after moving each checked item's clock to that time. The result
 * list is reused: it is cleared and refilled on every call, and stays empty when no item list was
 * given.
 */
package app.audio;

import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import render.FrameTimeInfo;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class ActiveItemFilter {
    private static final String TAG = StringDecoder.decode("", "");
    private final List<ImageItem4> items;
    private final List<ImageItem4> activeItems = new ArrayList<>();

    public ActiveItemFilter(List<ImageItem4> items) {
        this.items = items;
    }

    private boolean isActiveAt(ImageItem4 item, FrameTimeInfo frameTime) {
        // Because && binds tighter than ||, an item flagged active passes whatever its range;
        // otherwise the range is half-open, so an end time equal to getSourceEnd fails.
        return item.isActive() || frameTime.end >= item.getSourceStart() && frameTime.end < item.getSourceEnd();
    }

    public List<ImageItem4> filterActive(FrameTimeInfo frameTime) {
        if (items == null) {
            return activeItems;
        }
        activeItems.clear();
        for (ImageItem4 item : items) {
            if (item == null || !item.isTouchable()) {
                continue;
            }
            item.setTime(frameTime.end);
            if (isActiveAt(item, frameTime)) {
                activeItems.add(item);
            }
        }
        return activeItems;
    }
}

/*
 * Picks the touchable mosaic items to draw at a position, first moving each touchable item's time
 * there; an active item counts as visible whatever its time range.
 */
package app.export;

import app.compositor.PositionInfo;

import com.jalralin.graphicproc.graphicsitems.MosaicItem;

import java.util.ArrayList;
import java.util.List;

public class OverlayItemSelector {

    private final List<MosaicItem> items;
    private final List<MosaicItem> selected = new ArrayList<>();

    public OverlayItemSelector(List<MosaicItem> items) {
        this.items = items;
    }

    /**
     * 是否可见
     */
    private boolean isVisibleAt(MosaicItem item, PositionInfo info) {
        return item.isActive() || (info.revisePositionUs >= item.getStartTime() && info.revisePositionUs < item.getEndTime());
    }

    public List<MosaicItem> selectVisible(PositionInfo info) {
        // The same list instance is cleared, refilled and returned on every call, so a result is
        // overwritten by the next call.
        if (items == null) return selected;
        selected.clear();
        for (MosaicItem item : items) {
            if (item == null || !item.isTouchable()) continue;
            item.setTime(info.revisePositionUs);
            if (isVisibleAt(item, info)) selected.add(item);
        }
        return selected;
    }
}

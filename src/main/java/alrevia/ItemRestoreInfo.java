/*
 * Holds what ItemRestoreHelper's save methods capture: per-type item lists, the grid container
 * with a copy of its child list, and the store's background item, for restoreInstanceState to read
 * back. Fields are public and start null.
 */
package alrevia;

import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.MosaicItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;

import java.util.List;

public class ItemRestoreInfo {
    public List<TextItem> textItems;
    public List<StickerItem> stickerItems;
    public List<ImageItem> animationItems;
    public List<MosaicItem> mosaicItems;
    public WatermarkItem selectedItem;
    public GridContainerItem backgroundItem;
    public List<GridImageItem> borderItems;
}

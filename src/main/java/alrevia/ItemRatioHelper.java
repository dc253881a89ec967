/*
 * Re-lays out every item in the shared GraphicItemStore when the display rectangle changes.
 * updateLayout rejects an empty rect, tells the listener the new size, locks and pauses the items,
 * and sets the loader size. It then adjusts grid cells, text items, sticker items and overlay
 * mosaic items in that order, and finally unlocks. Grid cells get new viewports built from their
 * origin points, the gap and the cell height. Text and sticker items keep their relative centre
 * and, when requested, rescale by the ratio of the short sides.
 */
package alrevia;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import app.analytics2.ToastUtils2;
import app.util.Logger;
import com.jalralin.graphicproc.exception.ResetItemRatioException;
import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemLoader;
import com.jalralin.graphicproc.graphicsitems.MaskPathItem;
import com.jalralin.graphicproc.graphicsitems.MosaicItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;

import java.util.List;

public class ItemRatioHelper {
    /**
     * Re-read at the start of each updateLayout, so a replaced grid item is picked up.
     */
    private GridContainerItem gridManager;
    private GraphicItemStore itemManager;
    private SizeChangeListener callback;
    private Context context;
    /**
     * Set from the grid in adjustGridItems, along with cellHeight, before the cells are rebuilt.
     */
    private float gap;
    private float cellHeight;

    private ItemRatioHelper(Context context, SizeChangeListener callback) {
        // Throws only when both are null; either one alone may be null.
        if (context == null && callback == null) {
            throw new IllegalArgumentException("context or callback may not be null");
        }
        this.context = context;
        this.callback = callback;
        this.itemManager = GraphicItemStore.getInstance(context);
        this.gridManager = this.itemManager.getGridItem();
    }

    public static ItemRatioHelper create(Context context, SizeChangeListener callback) {
        return new ItemRatioHelper(context, callback);
    }

    private void logRatioError(Rect displayRect) {
        // Any failure while building or reporting the exception is only printed and never escapes
        // to updateLayout.
        try {
            ResetItemRatioException e = null;
            if (displayRect == null) {
                e = new ResetItemRatioException("displayRect is null");
            } else {
                e = new ResetItemRatioException("width=" + displayRect.width() + ", height=" + displayRect.height());
            }

            Logger.error("ItemAdjustRatioHelper",e.getMessage());
            ToastUtils2.logException(e);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private boolean isEmptyRect(Rect rect) {
        if (rect == null) {
            return true;
        }

        // A rect counts as empty when either side is non-positive.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return true;
        }

        return false;
    }

    private void adjustGridItems(int width, int height) {
        if (gridManager == null) {
            return;
        }

        gridManager.setLayoutWidth(width);
        gridManager.setLayoutHeight(height);

        gap = gridManager.getGap();
        cellHeight = gridManager.getCellHeight();

        List<GridImageItem> items = gridManager.getItemList();
        if (items != null && items.size() > 0) {
            for (GridImageItem item : items) {
                MaskPathItem pathItem = item.getCropViewport();
                RectF centerRect = pathItem.getPathBounds();
                // Each cell records its fit scale and centre, rebuilds its viewport for the new
                // size, then zooms by newScale/oldScale about the old centre and moves to the new
                // centre; an old scale of 2 and a new one of 3 give a 1.5 zoom.
                float oldScale = item.computeFitScale();
                float oldX = centerRect.centerX();
                float oldY = centerRect.centerY();
                item.setViewport(pathItem.copyOriginPoints(), gap, cellHeight, width, height);
                RectF newRect = item.getCropViewport().getPathBounds();
                float newX = newRect.centerX();
                float newY = newRect.centerY();
                float newScale = item.computeFitScale();
                item.scale(newScale / oldScale, oldX, oldY);
                item.translate(newX - oldX, newY - oldY);
            }
        }
    }

    public void updateLayout(Rect rect, boolean freeFitWidth) {
        gridManager = itemManager.getGridItem();
        if (isEmptyRect(rect)) {
            logRatioError(rect);
            return;
        }

        if (callback != null) {
            // The listener hears the new size before any item changes.
            callback.onSizeChanged(rect.width(), rect.height());
        }

        // Items are locked and their animation is switched off for the whole adjustment, then
        // restored in reverse order at the end.
        setItemsLocked(true);
        setItemsEnabled(false);

        GraphicItemLoader.setSize(rect.width(), rect.height());

        adjustGridItems(rect.width(), rect.height());
        adjustVideoItems(rect.width(), rect.height(), freeFitWidth);
        adjustPhotoItems(rect.width(), rect.height(), freeFitWidth);
        adjustStickerItems(rect.width(), rect.height());

        setItemsEnabled(true);
        setItemsLocked(false);
    }

    public void setItemsEnabled(boolean enable) {
        for (GraphicItem item : itemManager.getItems()) {
            // Passes the flag straight to setAnimating, so false stops animation and true restores
            // it.
            item.setAnimating(enable);
        }
    }

    public void setItemsLocked(boolean locked) {
        for (GraphicItem item : itemManager.getItems()) {
            // Puts each item's controller into editing mode while locked, and takes it out when
            // unlocked.
            item.getController().setEditing(locked);
        }
    }

    public void adjustStickerItems(int width, int height) {
        List<GraphicItem> items = itemManager.getOverlayItems();
        if (items != null && items.size() > 0) {
            for (GraphicItem item : items) {
                // Every overlay item must be a MosaicItem, or this cast throws ClassCastException.
                MosaicItem mosaicItem = (MosaicItem) item;
                mosaicItem.resize(width, height);
            }
        }
    }

    public void adjustPhotoItems(int width, int height, boolean freeFitWidth) {
        List<GraphicItem> items = itemManager.getStickerItems();
        if (items != null && items.size() > 0) {
            for (GraphicItem item : items) {
                RectF rect = item.getBounds();
                float oldWidth = item.getLayoutWidth();
                float oldHeight = item.getLayoutHeight();

                float oldX = rect.centerX();
                float oldY = rect.centerY();
                // Ratio of the short sides; going from 1000x800 to 500x600 gives 500 / 800 =
                // 0.625.
                float oldScale = Math.min(width, height) / Math.min(oldWidth, oldHeight);
                item.setLayoutWidth(width);
                item.setLayoutHeight(height);
                // The centre keeps its fraction of the layout; x=400 of 1000 becomes 200 of 500, a
                // move of -200.
                float newX = width * oldX / oldWidth;
                float newY = height * oldY / oldHeight;
                item.translate(newX - oldX, newY - oldY);
                if (freeFitWidth) {
                    RectF newRect = item.getBounds();
                    float newCenterX = newRect.centerX();
                    float newCenterY = newRect.centerY();
                    // Scaling about the new centre resizes the item without moving it.
                    item.scale(oldScale, newCenterX, newCenterY);
                }
                ((BorderedGraphicItem) item).onTransformChanged();
            }
        }
    }

    public void adjustVideoItems(int width, int height, boolean freeFitWidth) {
        List<GraphicItem> items = itemManager.getTextItems();
        if (items != null && items.size() > 0) {
            for (GraphicItem item : items) {
                TextItem textItem = (TextItem) item;
                RectF rect = textItem.getBounds();
                float oldWidth = textItem.getLayoutWidth();
                float oldHeight = textItem.getLayoutHeight();

                float oldX = rect.centerX();
                float oldY = rect.centerY();
                float oldScale = Math.min(width, height) / Math.min(oldWidth, oldHeight);
                textItem.setLayoutWidth(width);
                textItem.setLayoutHeight(height);
                // (ratio - 1) * old equals new - old; with x=400 and widths 1000 to 500 the move
                // is 400 * (0.5 - 1) = -200, the same as in adjustPhotoItems.
                textItem.translate((width / oldWidth - 1.0f) * oldX, (height / oldHeight - 1.0f) * oldY);
                if (freeFitWidth) {
                    RectF newRect = textItem.getBounds();
                    float newCenterX = newRect.centerX();
                    float newCenterY = newRect.centerY();
                    textItem.scale(oldScale, newCenterX, newCenterY);
                }
            }
        }
    }

    public interface SizeChangeListener {
        void onSizeChanged(int width, int height);
    }
}

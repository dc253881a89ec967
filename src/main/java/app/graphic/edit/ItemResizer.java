/*
 * Adapts every item known to ItemManager to a new clip rectangle. resize rejects an empty
 * rectangle and reports it through CrashReporter. Otherwise it passes the size to the listener,
 * marks all items as editing with animating off, and then rebuilds the main group's shapes. After
 * that it repositions and optionally rescales the primary and secondary items and resizes the
 * subtitle items. Finally every item gets animating on and editing off, whatever its earlier
 * state.
 */
package app.graphic.edit;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import app.report.CrashReporter;

import com.jalralin.graphicproc.exception.ResetItemRatioException;
import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.ItemMediaChecker;
import com.jalralin.graphicproc.graphicsitems.MaskShape;
import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;

import app.util.AppLog;

import strings.StringDecoder;

import java.util.List;

public class ItemResizer {

    private static final String TAG = StringDecoder.decode("", "");

    public static  ItemResizer create(Context context, SizeListener listener){
        return new ItemResizer(context, listener);
    }

    private Context context;
    private ItemManager itemManager;
    private SizeListener listener;
    private ItemGroup selection;
    /**
     * Taken from getGroupSpacing and getStrokeWidth of the group and passed to setShape when
     * shapes are rebuilt.
     */
    private float canvasWidth;
    private float canvasHeight;

    private ItemResizer(Context context, SizeListener listener) {
        // проверка параметров
        if (context == null && listener == null) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        this.context = context;
        this.listener = listener;
        this.itemManager = ItemManager.getInstance(context);
        this.selection = itemManager.getMainItem();
    }

    /**
     * Builds the exception from the rectangle's size, or without it for null, then logs and
     * reports it; failures while reporting are swallowed.
     */
    private void logInvalidRect(Rect rect) {
        try {
            Exception ex;
            if (rect == null)
                ex = new ResetItemRatioException(StringDecoder.decode("", ""));
            else {
                ex = new ResetItemRatioException(StringDecoder.decode("", "") + rect.width() +
                        StringDecoder.decode("", "") + rect.height());
            }

            AppLog.error(TAG, ex.getMessage());
            CrashReporter.report(ex);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A null rectangle, or one with a zero or negative side, is treated as empty.
     */
    private boolean isEmptyRect(Rect rect) {
        if (rect == null) return true;
        if (rect.width() <= 0 || rect.height() <= 0)  {
            return true;
        }
        return false;

    }

    /**
     * Each shape is rebuilt from a copy of its points at the new clip size. The item is then
     * scaled by newFit/oldFit around the old center and moved by the shift of the center. With fit
     * 2 becoming 3, the scale is 1.5; with the center moving from (100,100) to (150,120), the
     * translation is (50,20).
     */
    private  void resizeSelection(int clipWidth, int clipHeight) {
        if (selection == null) return;
        selection.setLayoutWidth(clipWidth);
        selection.setLayoutHeight(clipHeight);
        canvasWidth = selection.getGroupSpacing();
        canvasHeight = selection.getStrokeWidth();
        // сразу пересоздаем path'и всех участвующих фото.
        List<ShapeGraphicItem> items = selection.getItems();
        if (items != null && items.size() > 0) {
            for (ShapeGraphicItem item : items) {
                MaskShape shape = item.getShape();
                RectF oldRect = shape.getShapeBounds();
                float oldFitScale = item.getFitScale();
                float oldRectCenterX = oldRect.centerX();
                float oldRectCenterY = oldRect.centerY();
                item.setShape(shape.getPointsCopy(), canvasWidth, canvasHeight, clipWidth, clipHeight);
                RectF newRect = item.getShape().getShapeBounds();
                float newRectCenterX = newRect.centerX();
                float newRectCenterY = newRect.centerY();
                float scale = item.getFitScale() / oldFitScale;
                // !важно скалить по старым сентрам, а не новым
                item.scale(scale, oldRectCenterX, oldRectCenterY);
                item.translate(newRectCenterX - oldRectCenterX, newRectCenterY - oldRectCenterY);

            }
        }
    }

    public void resize(Rect clipRect, boolean scaleItems) {
        // Re-reads the main group, because it may have been replaced since construction.
        selection = itemManager.getMainItem();
        if (isEmptyRect(clipRect)) {
            logInvalidRect(clipRect);
            return;
        }
        int clipWidth = clipRect.width();
        int clipHeight = clipRect.height();
        if (listener != null) {
            listener.onSizeChanged(clipWidth, clipHeight);
        }
        setItemsFlag(true);

        // Items stay in editing mode with animating off while every list below is changed, and
        // both are restored at the end.
        setAllItemsLocked(false);
        ItemMediaChecker.setClipSize(clipWidth, clipHeight);
        resizeSelection(clipWidth, clipHeight);
        scaleImageItems(clipWidth, clipHeight, scaleItems);
        scaleCollageItems(clipWidth, clipHeight, scaleItems);
        scaleVideoItems(clipWidth, clipHeight);

        setAllItemsLocked(true);
        setItemsFlag(false);
    }

    public interface SizeListener {
        void onSizeChanged(int width, int height);
    }

    /**
     * Calls setAnimating with the given value on every item.
     */
    public void setAllItemsLocked(boolean locked) {
        List<GraphicItem> items = itemManager.getItems();
        for (GraphicItem item : items) {
            item.setAnimating(locked);
        }
    }

    public void setItemsFlag(boolean resizeMode) {
        List<GraphicItem> items = itemManager.getItems();
        for (GraphicItem item : items) {
            item.getController().setEditing(resizeMode);
        }
    }

    /**
     * Each subtitle item is cast to ImageItem4; any other type throws ClassCastException.
     */
    public void scaleVideoItems(int width, int height) {
        List<GraphicItem> videoItems = itemManager.getSubtitleItems();
        if (videoItems != null && videoItems.size() > 0) {
            for (GraphicItem item : videoItems) {
                ImageItem4 imageItem = (ImageItem4) item;
                imageItem.resizeCanvas(width, height);
            }
        }
    }

    /**
     * The center is moved in proportion to the layout change: with old width 1000, center x 250
     * and new width 800, the new center is 200, a translation of -50. If scaleItems is set, the
     * item is then scaled by the ratio of the shorter sides around the moved center: 800x600
     * against 1000x1000 gives 0.6.
     */
    public void scaleCollageItems(int width, int height, boolean scaleItems) {
        List<GraphicItem> collageItems = itemManager.getSecondaryItems();
        if (collageItems != null && collageItems.size() > 0) {
            for (GraphicItem item : collageItems) {
                RectF itemRect = item.getBounds();
                float itemWidth = item.getLayoutWidth();
                float itemHeight = item.getLayoutHeight();
                float itemRectCenterX = itemRect.centerX();
                float itemRectCenterY = itemRect.centerY();
                float minClipSize = Math.min(width, height);
                float minitemSide = Math.min(itemWidth, itemHeight);
                // The old layout size is read before setLayoutWidth replaces it, so both ratios
                // compare new to previous.
                float clipScale = (float)minClipSize / (float)minitemSide;
                item.setLayoutWidth(width);
                item.setLayoutHeight(height);

                float translateX = (float) width * itemRectCenterX / (float) itemWidth - (float)itemRectCenterX;
                float translateY = (float) height * itemRectCenterY / (float) itemHeight - (float)itemRectCenterY;
                item.translate(translateX, translateY);
                if (scaleItems) {
                    RectF newRect = item.getBounds();
                    item.scale(clipScale, newRect.centerX(), newRect.centerY());
                }
                // Every secondary item is expected to be a BorderedGraphicItem so it can refresh
                // after the transform.
                BorderedGraphicItem borderedItem = (BorderedGraphicItem) item;
                borderedItem.onTransformChanged();
            }
        }
    }

    /**
     * Uses the same repositioning as scaleCollageItems, written as center times (scale - 1):
     * center 250 with scaleX 0.8 gives -50. Items are cast to TextItem and get no
     * onTransformChanged call.
     */
    public void scaleImageItems(int width, int height, boolean scaleItems) {
        List<GraphicItem> imageItems = itemManager.getPrimaryItems();
        if (imageItems != null && imageItems.size() > 0) {
            for (GraphicItem item : imageItems) {
                TextItem multiItem = (TextItem) item;
                RectF itemRect = multiItem.getBounds();
                float itemWidth = multiItem.getLayoutWidth();
                float itemHeight = multiItem.getLayoutHeight();
                float itemRectCenterX = itemRect.centerX();
                float itemRectCenterY = itemRect.centerY();
                float minClipSize = Math.min(width, height);
                float minItemSize = Math.min(itemWidth, itemHeight);
                float clipScale = minClipSize / minItemSize;
                multiItem.setLayoutWidth(width);
                multiItem.setLayoutHeight(height);
                float scaleX = (float) width / (float) itemWidth;
                float scaleY = (float) height / (float) itemHeight;
                float translateX = itemRectCenterX * (scaleX - 1.0f);
                float translateY = itemRectCenterY * (scaleY - 1.0f);
                multiItem.translate(translateX, translateY);
                if (scaleItems) {
                    RectF newRect = multiItem.getBounds();
                    multiItem.scale(clipScale, newRect.centerX(), newRect.centerY());
                }

            }
        }
    }
}

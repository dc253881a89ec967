/*
 * Holds an ordered list of GridImageItem cells and renders them as one grid through the engines in
 * ImageEngineHolder, while keeping each cell's selection, layer index and viewport in step.
 * drawGrid is the main GPU path. It paints the focused cell or the plain grid into the target
 * buffer, then gathers every unlocked, ready cell in a cached buffer and adds an optional pattern.
 * It then draws that buffer scaled by itemScale and puts the canvas overlay on last. Most layout
 * settings live in one MediaProperty, gridConfig, which the setters write and the curve engine
 * reads. selectItem, setSelected, containsPoint, removeItem and exchangeItems all share selection
 * through selectedItemIndex.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.jalralin.graphicproc.utils.ImageEngineHolder;

import app.crop2.MediaProperty;
import app.gl.FrameBufferCache;
import app.gl.GlUtils;
import app.gl.TextureFrameBuffer;
import app.graphicsconfig.GraphicsConfigStore;
import app.image.TextureHolder;
import app.util.Logger;
import app.util.MatrixUtil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * The SerializedName strings are the JSON keys for these fields, so JSON written before such a key
 * changes no longer fills that field.
 */
public class GridContainerItem extends GraphicItem {

    /**
     * Uniform x and y scale for the composited cells in drawScaledTexture; 1 leaves them at full
     * size, 0.9 draws them at 90 percent.
     */
    @SerializedName("GCI_1")
    private float itemScale;

    @SerializedName("GCI_2")
    private boolean showSelection;

    @SerializedName("GCI_3")
    private int focusIndex;

    /**
     * Index of the cell that drawOverlay leaves out; the default -1 matches no cell, so every cell
     * draws its overlay.
     */
    @SerializedName("GCI_4")
    private int mainItemIndex = -1;

    /**
     * Pattern id passed to drawPattern in drawFrameTexture; 0 means no pattern is drawn.
     */
    @SerializedName("GCI_5")
    private int gridMode = 0;

    /**
     * The setters store values here rather than in separate fields: grid type in its order, row
     * count in its speed, column count in its mode, grid lines in its size and the name in its
     * path. The curve engine reads it.
     */
    @SerializedName("GCI_6")
    private MediaProperty gridConfig = new MediaProperty();

    /**
     * Copied onto every cell through setSelected2 by setShowFrame, and cleared by clearSelection.
     */
    @SerializedName("GCI_7")
    private boolean showFrame;

    /**
     * 行数
     */
    @SerializedName("GCI_8")
    private int rowCount;

    /**
     * 列数
     */
    @SerializedName("GCI_9")
    private int columnCount;

    /**
     * Space between cells; getGap reports it only while there is more than one cell.
     */
    @SerializedName("GCI_10")
    private float gapWidth;

    /**
     * Passed together with the gap to each cell's setViewport when cells are copied or exchanged.
     */
    @SerializedName("GCI_11")
    private float cellHeight;

    @SerializedName("GCI_12")
    private int gridDirection;

    /**
     * Position of the selected cell in itemList, -1 until set; getSelectedItem returns null for
     * any value outside the list.
     */
    @SerializedName("GCI_13")
    private int selectedItemIndex = -1;

    @SerializedName("GCI_14")
    private List<GridImageItem> itemList = new ArrayList<>();

    /**
     * Not serialized; isInitialized is true only once this differs from ItemConstants.dragState.
     */
    private transient int renderState = ItemConstants.dragState;

    /**
     * Optional painter used by drawDecorated; null means nothing is painted.
     */
    private CanvasDrawer decoration;

    /**
     * Each default is read from GraphicsConfigStore with this item's context, and the last four go
     * into gridConfig through the setters.
     */
    public GridContainerItem(Context context) {
        super(context);
        itemScale = GraphicsConfigStore.getOuterBorder(context);
        gapWidth = GraphicsConfigStore.getPercentageBorder(this.context);
        cellHeight = GraphicsConfigStore.getPercentageRadius(this.context);
        setColumnCount(GraphicsConfigStore.getImageBgBlurLevel(this.context));
        setRowCount(GraphicsConfigStore.getBackgroundMode(this.context));
        setGridLines(GraphicsConfigStore.getImageBackgroundColor(this.context));
        setGridName(GraphicsConfigStore.getImagePatternBackgroundUri(this.context));
    }

    /**
     * Draws nothing on a canvas; the cells are rendered on the GPU through drawGrid.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    public void setGridLines(int[] values) {
        gridConfig.setSize(values);
    }

    /**
     * A single-cell grid draws no overlay at all; otherwise every cell except the one at
     * mainItemIndex draws its own. drawGridBackground reaches this through a canvas callback.
     */
    @Override
    public void drawOverlay(Canvas canvas) {
        if (itemList.size() == 1)
            return;
        for (int i = 0; i < itemList.size(); i++) {
            GridImageItem item = itemList.get(i);
            if (i != mainItemIndex) {
                item.drawOverlay(canvas);
            }
        }
    }

    public void setRowCount(int rowCount) {
        gridConfig.setSpeed(rowCount);
    }

    public void setColumnCount(int columnCount) {
        gridConfig.setMode(columnCount);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    public void setItemList(List<GridImageItem> itemList) {
        this.itemList = itemList;
    }

    public void setGridName(String gridName) {
        gridConfig.setPath(gridName);
    }

    public void setDecoration(CanvasDrawer decoration) {
        this.decoration = decoration;
    }

    /**
     * Cells are compared by reference and null slots are skipped. A match sets this container's
     * selected flag and selectedItemIndex. If item is not in the list, every cell is deselected,
     * while selectedItemIndex and the container flag keep their old values.
     */
    public void selectItem(GridImageItem item) {
        for (int i = 0; i < itemList.size(); i++) {
            GraphicItem render = itemList.get(i);
            if (render == null) {
                continue;
            }
            if (render == item) {
                selected = true;
                render.setSelected(true);
                selectedItemIndex = i;
            } else {
                render.setSelected(false);
            }
        }
    }

    public void setGridType(int gridType) {
        gridConfig.setOrder(gridType);
    }

    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    /**
     * Gives every cell the same release callback; a null list is skipped.
     */
    public void applyProfile(ReleaseCallback callback) {
        if (itemList != null) {
            for (GridImageItem imageItem : itemList) {
                imageItem.setReleaseCallback(callback);
            }
        }
    }

    public void setShowFrame(boolean showFrame) {
        this.showFrame = showFrame;
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).setSelected2(showFrame);
        }
    }

    public int getItemCount() {
        return itemList != null ? itemList.size() : 0;
    }

    /**
     * Deselecting the container also deselects every cell and moves selectedItemIndex to 0, not
     * -1, so getSelectedItem then returns the first cell of a non-empty list. Selecting only
     * reaches the base class.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (!selected) {
            selectedItemIndex = 0;
            for (GridImageItem item : itemList) {
                item.setSelected(false);
            }
        }
    }

    /**
     * Asks every cell to refresh its layout; the log line is written at error level on each call.
     */
    @Override
    public void refreshLayout() {
        Logger.error("GridContainerItem", "release");
        for (GridImageItem lifecycle : itemList) {
            lifecycle.refreshLayout();
        }
    }

    /**
     * Removal uses the list's equals-based remove. On success the remaining cells are renumbered
     * to their new positions, so removing the middle of three leaves layer indices 0 and 1, and
     * selection and focus both go back to 0. On failure nothing changes and false is returned.
     */
    public boolean removeItem(GridImageItem removedItem) {
        if (!itemList.remove(removedItem)) {
            Logger.error("GridContainerItem", "remove item failed: mItemList not contain removedItem");
            return false;
        }
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).setLayerIndex(i);
        }
        selectedItemIndex = 0;
        focusIndex = 0;
        return true;
    }

    public void resetItems() {
        for (GridImageItem item : itemList) {
            item.updateDisplayList();
        }
    }

    /**
     * Appends in order with no duplicate check and no renumbering of layer indices; null is
     * ignored.
     */
    public void addItems(List<GridImageItem> items) {
        if (items != null) {
            itemList.addAll(items);
        }
    }

    public void clearSelection() {
        showSelection = false;
        showFrame = false;
        for (int i = 0; i < itemList.size(); i++) {
            GridImageItem imageItem = itemList.get(i);
            imageItem.setLocked2(false);
            imageItem.setSelected2(false);
        }
    }

    /**
     * Covers the whole layout from the origin, whatever area the cells fill.
     */
    @Override
    public RectF getBounds() {
        return new RectF(0, 0, layoutWidth, layoutHeight);
    }

    /**
     * super.clone leaves itemList and gridConfig shared with this item, so both are replaced.
     * copyItems runs on the clone but still reads the shared list and returns a new list of cloned
     * cells.
     */
    @Override
    public GridContainerItem clone() throws CloneNotSupportedException {
        GridContainerItem clone = (GridContainerItem) super.clone();
        clone.setItemList(clone.copyItems());
        clone.gridConfig = gridConfig.clone();
        return clone;
    }

    /**
     * Clones each cell and gives it its own copy of modelMatrix, so later matrix edits stay apart.
     * It then rebuilds the clone's viewport from the source cell's origin points with the current
     * gap and cell height. A cell whose clone fails is logged and skipped, so the result can be
     * shorter than itemList. A null list gives an empty result.
     */
    public List<GridImageItem> copyItems() {
        List<GridImageItem> copyItems = new ArrayList<>();
        if (itemList != null) {
            for (GridImageItem item : itemList) {
                GridImageItem clone = null;
                try {
                    clone = item.clone();
                    clone.modelMatrix = Arrays.copyOf(item.modelMatrix, item.modelMatrix.length);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                if (clone != null) {
                    copyItems.add(clone);
                    float cellHeight = this.cellHeight;
                    float gap = getGap();
                    clone.setViewport(item.getCropViewport().getOriginPoints(),
                            gap, cellHeight, item.getViewWidth(), item.getViewHeight());
                }
            }
        }
        return copyItems;
    }

    /**
     * Runs only for more than one cell and when the holder is not enabled. It paints the
     * decoration onto a canvas texture the size of frameBuffer and draws that over frameBuffer
     * with an identity matrix.
     */
    public void drawDecorated(ImageEngineHolder imageEngineHolder, TextureFrameBuffer frameBuffer) {
        if (itemList.size() > 1 && !imageEngineHolder.isEnabled()) {
            TextureHolder mShadowTexture = imageEngineHolder.getPortraitEngine().
                    setSize(frameBuffer.getWidth(), frameBuffer.getHeight()).drawWithCallback(canvas -> drawDecoration(canvas));
            imageEngineHolder.getRenderEngine().setMvpMatrix(MatrixUtil.identityMatrix);
            imageEngineHolder.getRenderEngine().onOutputSizeChanged(frameBuffer.getWidth(), frameBuffer.getHeight());
            imageEngineHolder.getBeautyEngine().renderTexture(mShadowTexture.getTextureId(), frameBuffer, imageEngineHolder.getRenderEngine(), 1, 771);
        }
    }

    /**
     * The order of steps matters. The base layer goes into frameBuffer first, and the cells are
     * gathered in a separate cached buffer so they can be scaled as one block. The pattern lands
     * on that block before it is composited, and the overlay comes last. The buffer from
     * applyItemsOverlay is recycled only after drawScaledTexture has read it.
     */
    public void drawGrid(ImageEngineHolder imageEngineHolder, TextureFrameBuffer frameBuffer) {
        notifyFirstItem(imageEngineHolder, itemList);
        drawSelectedItem(imageEngineHolder, frameBuffer);
        TextureFrameBuffer groupFrameBuffer = applyItemsOverlay(imageEngineHolder, frameBuffer.getWidth(), frameBuffer.getHeight());
        drawFrameTexture(imageEngineHolder, groupFrameBuffer);
        drawScaledTexture(imageEngineHolder, groupFrameBuffer, frameBuffer);
        drawGridBackground(imageEngineHolder, frameBuffer);
        groupFrameBuffer.recycle();
    }

    /**
     * The first cell's shadow style is applied only when ItemListUtils finds every cell of the
     * same kind as the first; a mixed grid leaves the current style alone.
     */
    private static void notifyFirstItem(ImageEngineHolder imageEngineHolder, List<GridImageItem> itemList) {
        GridImageItem firstItem;
        try {
            // An empty list or a concurrent change ends the call here.
            firstItem = itemList.get(0);
        } catch (ConcurrentModificationException | IndexOutOfBoundsException e) {
            return;
        }
        if (ItemListUtils.isAllSameKind(itemList, firstItem)) {
            imageEngineHolder.getModelLoader().applyShadowStyle(imageEngineHolder, firstItem.getShadowStyle());
        }
    }

    /**
     * Each drawable cell draws onto result and may return a different buffer, which the next cell
     * then uses. Locked cells and cells whose display list is not ready are skipped; if none can
     * draw, the cleared buffer comes back.
     */
    private TextureFrameBuffer applyItemsOverlay(ImageEngineHolder imageEngineHolder, int width, int height) {
        TextureFrameBuffer result = FrameBufferCache.getInstance(context).get2(width, height);
        // 防止item不够画不满屏幕出现脏数据
        GlUtils.clearFramebufferTransparent(result);
        for (int i = 0; i < itemList.size(); i++) {
            GridImageItem imageItem = itemList.get(i);
            if (imageItem.isLocked2() || !imageItem.isDisplayListReady()) {
                continue;
            }
            result = imageItem.applyEffectTexture(imageEngineHolder, result);
        }
        return result;
    }

    /**
     * Only for a nonzero gridMode: the pattern is drawn at layout size onto the cell buffer before
     * that buffer is scaled, so it scales along with the cells.
     */
    private void drawFrameTexture(ImageEngineHolder imageEngineHolder, TextureFrameBuffer frameBuffer) {
        if (gridMode != 0) {
            imageEngineHolder.getPortraitEngine().setSize(layoutWidth, layoutHeight);
            TextureHolder mFrameTexture = imageEngineHolder.getPortraitEngine().drawPattern(gridMode);
            imageEngineHolder.getRenderEngine().setMvpMatrix(MatrixUtil.identityMatrix);
            imageEngineHolder.getRenderEngine().onOutputSizeChanged(frameBuffer.getWidth(), frameBuffer.getHeight());
            imageEngineHolder.getBeautyEngine().renderTexture(mFrameTexture.getTextureId(), frameBuffer, imageEngineHolder.getRenderEngine(), 0, 770);
        }
    }

    /**
     * The matrix is identity except that x and y are multiplied by itemScale, while z stays 1.
     */
    private void drawScaledTexture(ImageEngineHolder imageEngineHolder, TextureFrameBuffer source, TextureFrameBuffer target) {
        float[] matrix = new float[16];
        MatrixUtil.setIdentity(matrix);
        float scale = itemScale;
        MatrixUtil.scale(matrix, scale, scale, 1f);
        imageEngineHolder.getRenderEngine().setMvpMatrix(matrix);
        imageEngineHolder.getRenderEngine().onOutputSizeChanged(target.getWidth(), target.getHeight());
        imageEngineHolder.getBeautyEngine().renderTexture(source.getTextureId(), target, imageEngineHolder.getRenderEngine(), 1, 771);
    }

    /**
     * Uses the same condition as drawDecorated, but paints the cells' overlays through drawOverlay
     * instead of the decoration.
     */
    private void drawGridBackground(ImageEngineHolder imageEngineHolder, TextureFrameBuffer frameBuffer) {
        if (itemList.size() > 1 && !imageEngineHolder.isEnabled()) {
            TextureHolder mBackgroundTexture = imageEngineHolder.getPortraitEngine().
                    setSize(frameBuffer.getWidth(), frameBuffer.getHeight()).drawWithCallback(this::drawOverlay);
            imageEngineHolder.getRenderEngine().setMvpMatrix(MatrixUtil.identityMatrix);
            imageEngineHolder.getRenderEngine().onOutputSizeChanged(frameBuffer.getWidth(), frameBuffer.getHeight());
            imageEngineHolder.getBeautyEngine().renderTexture(mBackgroundTexture.getTextureId(), frameBuffer, imageEngineHolder.getRenderEngine(), 1, 771);
        }
    }

    /**
     * The filter engine processes the cell's texture first; the curve engine then draws the result
     * into frameBuffer using the cell's original aspect ratio and gridConfig.
     */
    public void drawItemWithTexture(ImageEngineHolder imageEngineHolder,
                                    TextureFrameBuffer frameBuffer,
                                    GridImageItem activeItem,
                                    TextureHolder mFilterTexture) {
        int sourceTextureId = mFilterTexture.getTextureId();
        TextureFrameBuffer curveFrameBuffer = imageEngineHolder.getFilterEngine().
                render(mFilterTexture, activeItem, imageEngineHolder);
        // Falls back to the unfiltered texture when render returns null.
        int srcTextureId = curveFrameBuffer != null ? curveFrameBuffer.getTextureId() : sourceTextureId;
        imageEngineHolder.getCurveEngine().onOutputSizeChanged(frameBuffer.getWidth(), frameBuffer.getHeight());
        imageEngineHolder.getCurveEngine().renderFrame(frameBuffer.getFramebufferId(), activeItem.getOriginalAspectRatio(),
                gridConfig, srcTextureId);
    }

    /**
     * The curve engine fills frameBuffer from gridConfig alone, with no cell texture.
     */
    public void drawWithoutSelection(ImageEngineHolder imageEngineHolder, TextureFrameBuffer frameBuffer) {
        imageEngineHolder.getCurveEngine().onOutputSizeChanged(frameBuffer.getWidth(), frameBuffer.getHeight());
        imageEngineHolder.getCurveEngine().renderWithoutTexture(frameBuffer.getFramebufferId(), gridConfig);
    }

    /**
     * The focused cell comes from gridConfig's order and is used only when its speed is 2. With
     * three cells, order 1 and speed 2 draws cell 1 through drawItemWithTexture, while order 3 or
     * speed 0 falls back to drawWithoutSelection. If the cell's texture fails to load, neither
     * path draws.
     */
    private void drawSelectedItem(ImageEngineHolder imageEngineHolder, TextureFrameBuffer frameBuffer) {
        // This local shadows the focusIndex field, which is not read here.
        int focusIndex = gridConfig.getOrder();
        if (focusIndex >= 0 && focusIndex < itemList.size() && gridConfig.getSpeed() == 2) {
            GridImageItem activeItem;
            try {
                activeItem = itemList.get(focusIndex);
            } catch (ConcurrentModificationException e) {
                return;
            }
            TextureHolder mFilterTexture = activeItem.loadTexture(imageEngineHolder);
            if (mFilterTexture == null)
                return;
            drawItemWithTexture(imageEngineHolder, frameBuffer, activeItem, mFilterTexture);
        } else {
            drawWithoutSelection(imageEngineHolder, frameBuffer);
        }
    }

    /**
     * Only the first locked cell renders its effect, and any later locked cells are ignored.
     */
    public void drawActiveItem(ImageEngineHolder imageEngineHolder, TextureFrameBuffer frameBuffer) {
        for (GridImageItem item : itemList) {
            if (item.isLocked2()) {
                item.renderEffect(imageEngineHolder, frameBuffer);
                break;
            }
        }
    }

    /**
     * Swaps two cells: each takes the other's viewport points, their list positions and layer
     * indices are exchanged, and both are reset to align mode 2 and saved. If either cell is
     * missing from the list, indexOf gives -1 and the call only logs.
     */
    public void exchangeItems(GridImageItem selectedItem, GridImageItem exchangeItem) {
        int oldItemId = selectedItem.getLayerIndex();
        int exchangeItemId = exchangeItem.getLayerIndex();

        int selectedIndex = itemList.indexOf(selectedItem);
        int exchangeIndex = itemList.indexOf(exchangeItem);
        if (selectedIndex >= 0 && selectedIndex < itemList.size() && exchangeIndex >= 0 && exchangeIndex < itemList.size()) {
            // Both flags are flipped rather than set, so the outcome depends on each cell's state
            // before the swap.
            selectedItem.setSelected(!selectedItem.isSelected());
            exchangeItem.setSelected(!exchangeItem.isSelected());
            MaskPathItem selectedItemShape = selectedItem.getCropViewport();
            MaskPathItem exchangeItemShape = exchangeItem.getCropViewport();

            // Copies of the points are passed so the two cells never share PointF objects.
            selectedItem.setViewport(exchangeItemShape.copyOriginPoints(),
                    getGap(), getCellHeight(),
                    layoutWidth, layoutHeight);
            exchangeItem.setViewport(selectedItemShape.copyOriginPoints(),
                    getGap(), getCellHeight(),
                    layoutWidth, layoutHeight);

            Collections.swap(itemList, selectedIndex, exchangeIndex);
            // These are read before either index is reassigned, so each holds the other cell's old
            // id: layers 0 and 2 become 2 and 0.
            int selectedNewId = exchangeItem.getLayerIndex();
            int exchangeNewId = selectedItem.getLayerIndex();

            selectedItem.setLayerIndex(selectedNewId);
            selectedItem.setSelected2(false);
            selectedItem.setAlignMode(2);
            selectedItem.resetLayout();
            selectedItem.saveState();

            exchangeItem.setLayerIndex(exchangeNewId);
            exchangeItem.setSelected2(false);
            exchangeItem.setAlignMode(2);
            exchangeItem.resetLayout();
            exchangeItem.saveState();

            resetSelectedIndex();
            Logger.error("GridContainerItem", "exchangeItem, selectedItemOldId=" + oldItemId + ", exchangeItemOldId=" + exchangeItemId + ", selectedItemIndex=" + selectedIndex + ", exchangeItemIndex=" + exchangeIndex);
        } else {
            Logger.error("GridContainerItem", "exchangeItem failed, listSize=" + itemList.size() + ", selectedItemIndex=" + selectedIndex + ", exchangeItemIndex=" + exchangeIndex);
        }
    }

    public void resetSelectedIndex() {
        selectedItemIndex = 0;
    }

    // getter
    public boolean isShowSelection() {
        return showSelection;
    }

    public int getGridIndex() {
        return gridConfig.getOrder();
    }

    public int getGridType() {
        return gridConfig.getSpeed();
    }

    public float getItemScale() {
        return itemScale;
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * 0 for an empty or single-cell grid, otherwise gapWidth.
     */
    public float getGap() {
        return itemList.size() > 1 ? gapWidth : 0f;
    }

    public boolean isInitialized() {
        return renderState != ItemConstants.dragState;
    }

    public boolean isShowFrame() {
        return showFrame;
    }

    public int getSelectedIndex() {
        return selectedItemIndex;
    }

    public GridImageItem getSelectedItem() {
        return selectedItemIndex >= 0 && selectedItemIndex < itemList.size() ?
                itemList.get(selectedItemIndex) : null;
    }

    public boolean isEmpty() {
        return itemList == null || itemList.isEmpty();
    }

    public ArrayList<String> getItemNames() {
        return ItemListUtils.collectItemNames(itemList);
    }

    public List<GridImageItem> getItemList() {
        return itemList;
    }

    /**
     * Returns the first cell in interactive mode, or null when none is.
     */
    public GridImageItem findSelectedItem() {
        for (GridImageItem item : itemList) {
            if (item.isInteractiveMode()) {
                return item;
            }
        }
        return null;
    }

    /**
     * ItemListUtils returns a pair: element 1 becomes selectedItemIndex on every call, even on a
     * miss, and element 0 decides the hit.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        int[] result = ItemListUtils.findTouchedItems(itemList, x, y);
        this.selectedItemIndex = result[1];
        // 是否点中图片
        return result[0] > 0;
    }

    private void drawDecoration(Canvas canvas) {
        if (decoration != null) {
            decoration.drawOn(canvas);
        }
    }
}

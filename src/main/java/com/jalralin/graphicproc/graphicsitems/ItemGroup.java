/*
 * Holds a list of shape items as one group and draws them through a GPU pipeline built from
 * FilterHub filters and frame buffers. drawPipeline runs its passes in a fixed order: a shared
 * color pass, a background filter, an offscreen buffer of item effects, an optional pattern, a
 * scaled composite onto the output and an outline. selectedIndex, the lock and freeze flags and
 * the filter config are shared by the drawing, hit-testing and list-editing methods. Remove and
 * swap keep each item's layer index and selection in step with list positions, and clone
 * deep-copies the items and the filter config.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import app.image.FrameBuffer;
import app.image.GlUtils;
import app.image.LruTextureCache;
import app.image.TextureCache;
import app.graphicsconfig.GraphicsConfigStore;
import app.prefs2.PrefsFacade;
import app.image.TextureHolder;
import app.util.AppLog;
import app.util.MatrixUtils;
import com.jalralin.graphicproc.utils.FilterHub;
import jp.co.cyberagent.android.gpuimage.entity.ItemConfig;
import strings.StringDecoder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

public class ItemGroup extends GraphicItem {
    private static final String LOG_TAG = StringDecoder.decode("", "");

    @SerializedName("GCI_1")
    private float scale2;
    @SerializedName("GCI_2")
    private boolean locked;
    @SerializedName("GCI_3")
    private int currentIndex;
    /**
     * With the default of -1, drawOverlay draws every item, because no loop index ever equals -1.
     */
    @SerializedName("GCI_4")
    private int excludeIndex = -1;
    @SerializedName("GCI_5")
    private int effectIndex = 0;
    @SerializedName("GCI_6")
    private ItemConfig filterConfig = new ItemConfig();
    @SerializedName("GCI_7")
    private boolean frozen;

    @SerializedName("GCI_8")
    private int maxSize;
    @SerializedName("GCI_9")
    private int minSize;
    @SerializedName("GCI_10")
    private float groupSpacing;
    @SerializedName("GCI_11")
    private float strokeWidth;
    @SerializedName("GCI_12")
    private int revision;
    /**
     * A value of -1 means nothing is selected, and getSelectedItem then returns null.
     */
    @SerializedName("GCI_13")
    private int selectedIndex = -1;
    @SerializedName("GCI_14")
    private List<ShapeGraphicItem> items = new ArrayList<>();
    /**
     * Marked transient, so Gson skips it when serializing; isEditStateSet compares it against the
     * idle state.
     */
    private transient int editState = GraphicItemConstants.STATE_IDLE;
    private CanvasDrawable canvasDrawer;

    /**
     * Field initializers run before this body, so filterConfig already exists when the filter
     * setters below write the stored background level, mode, values and name into it.
     */
    public ItemGroup(Context context) {
        super(context);
        this.scale2 = GraphicsConfigStore.getOuterBorder(context);
        this.groupSpacing = PrefsFacade.readFloatZero(context);
        this.strokeWidth = GraphicsConfigStore.getPercentageRadius(context);
        setFilterLevel(GraphicsConfigStore.getImageBgBlurLevel(context));
        setFilterMode(GraphicsConfigStore.getBackgroundMode(context));
        setFilterValues(PrefsFacade.readIntArray(context));
        setFilterName(PrefsFacade.readString(context));
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // A single item gets no overlay at all, matching the outline pass, which also needs two or
        // more items.
        if (items.size() == 1) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ShapeGraphicItem item = items.get(i);
            if (i != excludeIndex) {
                item.drawOverlay(canvas);
            }
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // The hit test returns a pair: element 0 is positive on a hit, and element 1 is the index
        // kept as selectedIndex, which is stored even on a miss.
        int[] result = ItemSelectionUtils.hitTestItems(items, x, y);
        selectedIndex = result[1];
        return result[0] > 0;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void setLocked(boolean locked) {
        super.setLocked(locked);
        // Unlocking the group moves the selection back to the first item and unlocks every child;
        // locking touches only the group's own flag.
        if (!locked) {
            selectedIndex = 0;
            for (ShapeGraphicItem item : items) {
                item.setLocked(false);
            }
        }
    }

    // ---- Drawing ----

    public void drawPipeline(FilterHub filterHub, FrameBuffer outputBuffer) {
        // Order matters: the background goes into outputBuffer first, then item effects build up
        // in a separate buffer that is composited on top. The outline goes last so it sits above
        // the content, and the effects buffer is released only after drawScaled has read it.
        processFirstItem(filterHub, items);
        drawSelected(filterHub, outputBuffer);
        FrameBuffer itemBuffer = applyItemEffects(filterHub, outputBuffer.getWidth(), outputBuffer.getHeight());
        drawEffect(filterHub, itemBuffer);
        drawScaled(filterHub, itemBuffer, outputBuffer);
        drawGroupOutline(filterHub, outputBuffer);
        itemBuffer.release();
    }

    private static void processFirstItem(FilterHub filterHub, List<ShapeGraphicItem> items) {
        ShapeGraphicItem first;
        // An empty list or a list changed during the read skips the shared color pass without
        // failing the frame.
        try {
            first = items.get(0);
        } catch (ConcurrentModificationException | IndexOutOfBoundsException e) {
            return;
        }
        // Runs only when every item uses the same effect as the first, so one render with the
        // first item's color parameters covers the group.
        if (ItemSelectionUtils.allShareSameEffect(items, first)) {
            filterHub.getStickerFilter().render(filterHub, first.getColorParams());
        }
    }

    private void drawSelected(FilterHub filterHub, FrameBuffer outputBuffer) {
        int index = filterConfig.getOrientation();
        // The per-item path runs only when the mode is 2 and the stored index points at an item.
        // For example, with 3 items and index 3 it falls back to the plain config filter. A null
        // texture on the per-item path draws nothing, with no fallback.
        if (index < 0 || index >= items.size() || filterConfig.getTypeId() != 2) {
            drawFilter(filterHub, outputBuffer);
        } else {
            ShapeGraphicItem item;
            try {
                item = items.get(index);
            } catch (ConcurrentModificationException e) {
                return;
            }
            TextureHolder holder = item.getTexture(filterHub);
            if (holder == null) {
                return;
            }
            drawItemWithFilter(filterHub, outputBuffer, item, holder);
        }
    }

    private FrameBuffer applyItemEffects(FilterHub filterHub, int width, int height) {
        // Takes a buffer the size of the output from the shared cache and clears it to
        // transparent, so earlier contents do not show through the effects.
        TextureCache fbCache = LruTextureCache.getInstance(context);
        FrameBuffer fb = fbCache.get2(width, height);
        GlUtils.clearTransparent(fb);

        for (int i = 0; i < items.size(); ++i) {
            ShapeGraphicItem item = items.get(i);
            // Pinned items and items whose cache is not ready are left out here; drawActiveItem
            // draws a pinned item separately.
            if (item.isPinned() || !item.isCacheReady()) {
                continue;
            }
            // Each item may hand back a different buffer, which the next item draws into. The last
            // one returned is the buffer drawPipeline later releases.
            fb = item.applyEffects(filterHub, fb);
        }
        return fb;
    }

    private void drawEffect(FilterHub filterHub, FrameBuffer inputBuffer) {
        // An effectIndex of 0 means no pattern. The pattern is sized to the layout, but it is
        // blended using the input buffer's size.
        if (effectIndex != 0) {
            filterHub.getOverlayFilter().setSize(layoutWidth, layoutHeight);
            TextureHolder holder = filterHub.getOverlayFilter().drawPattern(effectIndex);
            filterHub.getImageFilter().setMvpMatrix(MatrixUtils.identityMatrix);
            filterHub.getImageFilter().onOutputSizeChanged(inputBuffer.getWidth(), inputBuffer.getHeight());
            filterHub.getGlFilter().drawBlend(holder.getTextureId(), inputBuffer, filterHub.getImageFilter(), 0, 770);
        }
    }

    private void drawScaled(FilterHub filterHub, FrameBuffer inputBuffer, FrameBuffer targetBuffer) {
        // Builds an identity matrix and scales x and y by scale2, leaving z at 1, so a scale2 of
        // 1.0 composites the effects buffer unchanged.
        float[] scaleMatrix = new float[16];
        MatrixUtils.setIdentity(scaleMatrix);
        MatrixUtils.scale(scaleMatrix, scale2, scale2, 1.0f);
        filterHub.getImageFilter().setMvpMatrix(scaleMatrix);
        filterHub.getImageFilter().onOutputSizeChanged(targetBuffer.getWidth(), targetBuffer.getHeight());
        filterHub.getGlFilter().drawBlend(inputBuffer.getTextureId(), targetBuffer, filterHub.getImageFilter(), 1, 771);
    }

    private void drawGroupOutline(FilterHub filterHub, FrameBuffer outputBuffer) {
        // The outline is skipped for zero or one item, and also whenever the hub reports that it
        // is enabled.
        if (items.size() <= 1 || filterHub.isEnabled()) {
            return;
        }
        int w = outputBuffer.getWidth();
        int h = outputBuffer.getHeight();
        // drawOverlay paints the item outlines on a canvas, and the overlay filter turns that
        // canvas into a texture for blending.
        TextureHolder holder = filterHub.getOverlayFilter().setSize(w, h).drawWithCallback(this::drawOverlay);
        filterHub.getImageFilter().setMvpMatrix(MatrixUtils.identityMatrix);
        filterHub.getImageFilter().onOutputSizeChanged(outputBuffer.getWidth(), outputBuffer.getHeight());
        filterHub.getGlFilter().drawBlend(holder.getTextureId(), outputBuffer, filterHub.getImageFilter(), 1, 771);
    }

    public void drawItemWithFilter(FilterHub filterHub, FrameBuffer outputBuffer, ShapeGraphicItem item, TextureHolder holder) {
        FrameBuffer texParam;
        int textureId = holder.getTextureId();
        // The blend filter may return null, and the item's own texture id is then passed to the
        // blur filter instead.
        texParam = filterHub.getBlendFilter().renderItem(holder, item, filterHub);
        int textureId2 = texParam != null ? texParam.getTextureId() : textureId;
        filterHub.getBlurFilter().setOutputSize(outputBuffer.getWidth(), outputBuffer.getHeight());
        filterHub.getBlurFilter().applyFilter(outputBuffer.getFramebufferId(), item.getCropAspect(), filterConfig, textureId2);
    }

    public void drawFilter(FilterHub filterHub, FrameBuffer outputBuffer) {
        filterHub.getBlurFilter().setOutputSize(outputBuffer.getWidth(), outputBuffer.getHeight());
        filterHub.getBlurFilter().applyConfig(outputBuffer.getFramebufferId(), filterConfig);
    }

    public void drawActiveItem(FilterHub filterHub, FrameBuffer outputBuffer) {
        // Only the first pinned item in list order is drawn, because the loop stops there.
        for (ShapeGraphicItem item : items) {
            if (item.isPinned()) {
                item.drawOutlineWithMask(filterHub, outputBuffer);
                break;
            }
        }
    }

    public void drawGroupContent(FilterHub filterHub, FrameBuffer outputBuffer) {
        // Gated like drawGroupOutline, but the canvas content comes from canvasDrawer; with no
        // drawer set, an empty overlay is still blended.
        if (items.size() <= 1 || filterHub.isEnabled()) {
            return;
        }
        int w = outputBuffer.getWidth();
        int h = outputBuffer.getHeight();
        TextureHolder holder = filterHub.getOverlayFilter().setSize(w, h).drawWithCallback(this::drawCallback);
        filterHub.getImageFilter().setMvpMatrix(MatrixUtils.identityMatrix);
        filterHub.getImageFilter().onOutputSizeChanged(outputBuffer.getWidth(), outputBuffer.getHeight());
        filterHub.getGlFilter().drawBlend(holder.getTextureId(), outputBuffer, filterHub.getImageFilter(), 1, 771);
    }

    private void drawCallback(Canvas canvas) {
        CanvasDrawable drawer = canvasDrawer;
        if (drawer != null) {
            drawer.draw(canvas);
        }
    }

    // ---- Configuration setters ----

    public void setCanvasDrawer(CanvasDrawable drawer) {
        canvasDrawer = drawer;
    }

    /**
     * Gives the same callback to every item as its listener; a null list is skipped.
     */
    public void applyToItems(ActionRunner cb) {
        if (items != null) {
            for (ShapeGraphicItem item : items) {
                item.setListener(cb);
            }
        }
    }

    /**
     * The group's frozen flag is copied into each item's selected2 flag.
     */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
        for (int i = 0; i < items.size(); i++) {
            ShapeGraphicItem item = items.get(i);
            item.setSelected2(frozen);
        }
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up in this group.
     */
    public void setItems(List<ShapeGraphicItem> items) {
        this.items = items;
    }

    /**
     * The filter index is stored as the config's orientation, and drawSelected reads it to pick
     * the item.
     */
    public void setFilterIndex(int index) {
        filterConfig.setOrientation(index);
    }

    public void setFilterMode(int mode) {
        filterConfig.setTypeId(mode);
    }

    public void setFilterLevel(int level) {
        filterConfig.setZoom(level);
    }

    public void setFilterValues(int[] values) {
        filterConfig.setOffsets(values);
    }

    public void setFilterName(String name) {
        filterConfig.setFilePath(name);
    }

    public void setLocked2(boolean locked) { this.locked = locked; }

    // ---- Convenience getters ----

    public int getItemCount() {
        List<ShapeGraphicItem> list = items;
        return list != null ? list.size() : 0;
    }

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    public ShapeGraphicItem getSelectedItem() {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            return items.get(selectedIndex);
        }
        return null;
    }

    public ShapeGraphicItem findInteractiveItem() {
        for (ShapeGraphicItem item : items) {
            if (item.isDirty()) {
                return item;
            }
        }
        return null;
    }

    public List<ShapeGraphicItem> getItems() { return items; }
    public int getSelectedIndex() { return selectedIndex; }
    public float getScale2() { return scale2; }
    public int getFilterMode() { return filterConfig.getTypeId(); }
    public int getFilterIndex() { return filterConfig.getOrientation(); }
    public int getMinSize() { return minSize; }
    public int getMaxSize() { return maxSize; }
    public boolean isLocked2() { return locked; }
    public float getStrokeWidth() { return strokeWidth; }
    /**
     * Spacing applies only to groups of two or more items; an empty or single-item group reports
     * 0.
     */
    public float getGroupSpacing() { return items.size() > 1 ? groupSpacing : 0f; }
    public boolean isFrozen() { return frozen; }
    public boolean isEditStateSet() { return editState != GraphicItemConstants.STATE_IDLE; }

    public ArrayList<String> getItemNames() {
        return ItemSelectionUtils.getItemNames(items);
    }

    // ---- Item collection management ----

    public void addItems(List<ShapeGraphicItem> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * After a successful removal, layer indices are renumbered to match list positions and both
     * indices return to 0. For example, removing the middle one of three items leaves layers 0 and
     * 1.
     */
    public boolean removeItem(ShapeGraphicItem m) {
        if (!items.remove(m)) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
            return false;
        }

        for (int i = 0; i < items.size(); i++) {
            ShapeGraphicItem item = items.get(i);
            item.setLayerIndex(i);
        }
        currentIndex = 0;
        selectedIndex = 0;
        return true;
    }

    /**
     * Matches by reference. The matched item is locked and becomes the selection, every other item
     * is unlocked, and null entries are skipped.
     */
    public void selectItem(ShapeGraphicItem g) {
        for (int i = 0; i < items.size(); i++) {
            GraphicItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item == g) {
                selected = true;
                item.setLocked(true);
                selectedIndex = i;
            } else {
                item.setLocked(false);
            }
        }
    }

    /**
     * Clears the group's lock and freeze flags, plus every item's pinned and selected2 flags.
     */
    public void resetItems() {
        locked = false;
        frozen = false;
        for (int i = 0; i < items.size(); i++) {
            ShapeGraphicItem item = items.get(i);
            item.setPinned(false);
            item.setSelected2(false);
        }
    }

    public void resetSelection() { selectedIndex = 0; }

    @Override
    public void refreshLayout() {
        AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        for (ShapeGraphicItem item : items) {
            item.refreshLayout();
        }
    }

    public void refreshItems() {
        for (ShapeGraphicItem item : items) {
            item.commitShape();
        }
    }

    /**
     * Exchanges the two items' outlines, list positions and layer indices, then refits both. For
     * example, source at layer 0 in position 0 and target at layer 2 in position 2 end up as
     * source at layer 2 in position 2, and target at layer 0 in position 0.
     */
    public void swapItems(ShapeGraphicItem source, ShapeGraphicItem target) {
        int sourceIdx = source.getLayerIndex();
        int targetIdx = target.getLayerIndex();

        // Both items must be in this group's list; otherwise the swap is logged and nothing
        // changes.
        int iSource = items.indexOf(source);
        int iTarget = items.indexOf(target);
        if (iSource < 0 || iSource >= items.size() || iTarget < 0 || iTarget >= items.size()) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", "") + items.size() + StringDecoder.decode("", "") + iSource + StringDecoder.decode("", "") + iTarget);
            return;
        }
        // Each item's lock flag is flipped independently rather than exchanged.
        source.setLocked(!source.isLocked());
        target.setLocked(!target.isLocked());
        // Both shapes are read before either setShape call, so each item receives the other's
        // earlier points.
        MaskShape sourceCoords = source.getShape();
        MaskShape targetCoords = target.getShape();
        source.setShape(targetCoords.getPointsCopy(), getGroupSpacing(), getStrokeWidth(), layoutWidth, layoutHeight);
        target.setShape(sourceCoords.getPointsCopy(), getGroupSpacing(), getStrokeWidth(), layoutWidth, layoutHeight);
        Collections.swap(items, iSource, iTarget);
        // Exchange layer indices, both read before either is updated
        int newSourceIdx = target.getLayerIndex();
        int newTargetIdx = source.getLayerIndex();
        source.setLayerIndex(newSourceIdx);
        source.setSelected2(false);
        // Fit mode and shape are set before rebuildMatrix, so the matrix reflects the new outline
        // before the state is saved.
        source.setFitMode(2);
        source.rebuildMatrix();
        source.saveState();
        target.setLayerIndex(newTargetIdx);
        target.setSelected2(false);
        target.setFitMode(2);
        target.rebuildMatrix();
        target.saveState();
        // The selection returns to the first item, since list positions have changed.
        resetSelection();
        AppLog.error(LOG_TAG, StringDecoder.decode("", "")
                + sourceIdx + StringDecoder.decode("", "") + targetIdx +
                StringDecoder.decode("", "") + iSource + StringDecoder.decode("", "") + iTarget);
    }

    @Override
    public RectF getBounds() {
        // A group's bounds always cover the whole layout, no matter where its items are.
        return new RectF(0.0f, 0.0f, layoutWidth, layoutHeight);
    }

    @Override
    public ItemGroup clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the item list and filterConfig are replaced here
        // to keep the clone from sharing them with this group.
        ItemGroup clone = (ItemGroup) super.clone();
        clone.setItems(clone.copyItems());
        clone.filterConfig = this.filterConfig.clone();
        return clone;
    }

    /**
     * Clones each item and gives the clone its own copy of the mvpMatrix array. Items that fail to
     * clone are left out, so the result can be shorter than the source list.
     */
    public List<ShapeGraphicItem> copyItems() {
        List<ShapeGraphicItem> items2 = new ArrayList<>();
        if (this.items != null) {
            for (ShapeGraphicItem item : this.items) {
                ShapeGraphicItem copy;
                try {
                    copy = item.clone();
                    float[] mvpValues = item.mvpMatrix;
                    copy.mvpMatrix = Arrays.copyOf(mvpValues, mvpValues.length);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    copy = null;
                }
                if (copy == null) {
                    continue;
                }
                items2.add(copy);
                // Re-applies the original item's outline points and shape size to the copy, using
                // this group's current spacing and stroke width.
                copy.setShape(item.getShape().getPoints(), getGroupSpacing(), this.strokeWidth, item.getShapeWidth(), item.getShapeHeight());
            }
        }
        return items2;
    }
}

/*
 * Keeps each item's on-screen pose as a Matrix and remaps the stored points whenever rotate,
 * scale, translate or setMatrixValues change it. The three gesture transforms then tell the lazily
 * built keyframe track to record the pose at the current time. setTime works the other way and
 * asks the track to apply the keyframe for that time. saveState and restoreState keep one snapshot
 * of the pose in a Bundle. copyFrom and clone make new matrix, point arrays and keyframe entries
 * for the copy instead of sharing this item's.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import app.effects.state.BasicKeyframeTrack;
import app.effects.state.KeyframeData;
import app.effects.state.KeyframeTrack;
import app.effects.state.PropertyUtils;
import app.util.DimensionUtils;
import app.util.GeometryUtil;
import app.util.Logger;

import com.jalralin.graphics.entity.TimelineItem;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base for transformable items: originalPoints hold the untransformed quad plus center and
 * currentPoints hold them mapped through matrix. Fields tagged with SerializedName keys are persisted, and
 * transient ones are runtime state only.
 */
public abstract class GraphicItem extends TimelineItem {
    /**
     * Starts at -1 until setLayerIndex is called, and copyFrom carries it over.
     */
    @SerializedName("BI_1")
    protected int layerIndex = -1;
    /**
     * Holds one snapshot only: each saveState overwrites the same keys. Being transient, it is
     * never persisted.
     */
    protected final transient Bundle savedState = new Bundle();
    /**
     * Ten floats, read as five x,y pairs with the center at indices 8 and 9. Only setMatrixValues,
     * rotate, scale, translate and copyFrom rewrite it. applyDefaultOffset and restoreState change
     * matrix without remapping, so these values keep the old pose until the next of those calls.
     */
    @SerializedName("BI_13")
    protected float[] currentPoints;
    @SerializedName("BI_12")
    protected float[] originalPoints;
    @SerializedName("BI_5")
    protected int layoutWidth;
    @SerializedName("BI_6")
    protected int layoutHeight;
    @SerializedName("BI_2")
    protected int trackIndex = -1;
    /**
     * Transient and not copied by copyFrom, so every new or deserialized item starts unlocked.
     */
    protected transient boolean locked;
    @SerializedName("BI_9")
    protected boolean touchable = true;
    /**
     * clone always resets this to true, whatever the source held.
     */
    @SerializedName("BI_8")
    protected boolean visible2 = true;
    @SerializedName("BI_10")
    protected Matrix matrix;
    /**
     * Keyed by time and kept in ascending key order by the TreeMap.
     */
    @SerializedName("BI_17")
    protected Map<Long, KeyframeData> keyframes;
    protected transient float zoom = 1.f;
    protected transient boolean dirty;
    protected final transient Context context;
    /**
     * Built on first use by getController; clone sets it to null so a clone builds its own track
     * instead of driving the original's.
     */
    protected transient BasicKeyframeTrack controller;

    @SerializedName("BI_16")
    protected long time;
    /**
     * Cumulative uniform factor: scale multiplies it, for example 1.0 then scale(2) then
     * scale(0.5) gives 1.0 again. setMatrixValues instead recomputes it from the point lengths.
     */
    @SerializedName("BI_3")
    protected double scale = 1.0;
    @SerializedName("BI_4")
    protected float degree = 0.0f;
    @SerializedName("BI_15")
    protected boolean hflip = false;
    @SerializedName("BI_14")
    protected boolean vflip = false;
    @SerializedName("BI_7")
    protected boolean selected;

    public GraphicItem(Context context) {
        this.matrix = new Matrix();
        this.originalPoints = new float[10];
        this.currentPoints = new float[10];
        this.keyframes = new TreeMap<>(Long::compareTo);
        // Only the application context is kept, so an item holds no reference to a shorter-lived
        // context it was created with.
        this.context = context.getApplicationContext();
    }

    /**
     * Builds a new TreeMap holding a clone of each KeyframeData. An entry whose clone throws
     * CloneNotSupportedException is dropped after its stack trace is printed, so the copy can hold
     * fewer keyframes than the source.
     */
    private Map<Long, KeyframeData> copyKeyframes(GraphicItem other) {
        Map<Long, KeyframeData> tempKeyframes = new TreeMap<>();
        for (Map.Entry<Long, KeyframeData> entry : other.getKeyframes().entrySet()) {
            try {
                KeyframeData data = (KeyframeData) entry.getValue().clone();
                tempKeyframes.put(entry.getKey(), data);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return tempKeyframes;
    }

    /**
     * Returns the nine matrix values in Android's row-major order, the form setValues accepts
     * back.
     */
    private float[] getMatrixValues() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    public KeyframeTrack<?> getController() {
        if (null == controller) {
            controller = new BasicKeyframeTrack(this);
        }
        return controller;
    }

    /**
     * Uses only the layout size anchored at the origin; the matrix is not applied.
     */
    public RectF getRectBounds() {
        return new RectF(0, 0, layoutWidth, layoutHeight);
    }

    public int getKeyframeCount() {
        return this.keyframes.size();
    }

    /**
     * Returns the live map, so callers' changes alter this item's keyframes directly.
     */
    public Map<Long, KeyframeData> getKeyframes() {
        return this.keyframes;
    }

    public boolean isLocked() {
        return locked;
    }

    public long getTime() {
        return time;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public float[] getOriginalPoints() {
        return originalPoints;
    }

    public abstract RectF getBounds();

    /**
     * Saves the matrix, scale, degree, layout size, flips and selection only. Points, visibility,
     * touchability and keyframes are not part of the snapshot.
     */
    public void saveState() {
        savedState.putFloatArray("Matrix", getMatrixValues());
        savedState.putDouble("Scale", scale);
        savedState.putFloat("Degree", degree);
        savedState.putInt("LayoutWidth", layoutWidth);
        savedState.putInt("LayoutHeight", layoutHeight);
        savedState.putBoolean("IsVFlip", vflip);
        savedState.putBoolean("IsHFlip", hflip);
        savedState.putBoolean("IsSelected", selected);
    }

    /**
     * Null is ignored. Otherwise the given map itself is stored and shared with the caller, unlike
     * replaceKeyframes, which copies entries.
     */
    public void setKeyframes(Map<Long, KeyframeData> keyframes) {
        if (null != keyframes) {
            this.keyframes = keyframes;
        }
    }

    public float[] getCurrentPoints() {
        return currentPoints;
    }

    public void restoreState() {
        // Does nothing when no snapshot exists or the saved width is not positive. A missing width
        // reads as 0, so a Bundle without it restores nothing.
        if (savedState.size() > 0) {
            int layoutWidth = this.savedState.getInt("LayoutWidth");
            if (layoutWidth > 0) {
                this.scale = this.savedState.getDouble("Scale", 1.0);
                this.degree = this.savedState.getFloat("Degree", 0.0f);
                this.layoutWidth = this.savedState.getInt("LayoutWidth");
                float[] mat = this.savedState.getFloatArray("Matrix");
                if (null != mat) {
                    // Only the matrix is reset here; currentPoints keep their old values until the
                    // next transform call remaps them.
                    this.matrix.setValues(mat);
                }
                if (this.layoutWidth <= 0) {
                    Logger.error("restoreState", "mLayoutWidth is set to 0:");
                }
                this.layoutHeight = this.savedState.getInt("LayoutHeight");
                this.vflip = this.savedState.getBoolean("IsVFlip", false);
                this.hflip = this.savedState.getBoolean("IsHFlip", false);
                this.selected = this.savedState.getBoolean("IsSelected", false);
            }
        }
    }

    /**
     * Throws ClassCastException if the argument is not a GraphicItem. locked, zoom, dirty and
     * controller are left as they are on this item.
     */
    @Override
    public void copyFrom(TimelineItem timelineItem) {
        super.copyFrom(timelineItem);
        GraphicItem item = (GraphicItem) timelineItem;
        this.layerIndex = item.layerIndex;
        this.trackIndex = item.trackIndex;
        this.scale = item.scale;
        this.degree = item.degree;
        this.layoutWidth = item.layoutWidth;
        this.layoutHeight = item.layoutHeight;
        this.selected = item.selected;
        this.visible2 = item.visible2;
        this.touchable = item.touchable;
        this.matrix.set(item.matrix);
        this.vflip = item.vflip;
        this.hflip = item.hflip;
        this.time = item.time;
        this.keyframes = copyKeyframes(item);
        // Copies this item's array length, 10, from each source array into the existing arrays, so
        // references held elsewhere see the new values.
        System.arraycopy(item.originalPoints, 0, this.originalPoints, 0, this.originalPoints.length);
        System.arraycopy(item.currentPoints, 0, this.currentPoints, 0, this.currentPoints.length);
    }

    /**
     * Stores the time first, because the track may read it, then applies the keyframe for that
     * time; this creates the controller if needed.
     */
    public void setTime(long time) {
        this.time = time;
        getController().applyKeyframeAt(this.time);
    }

    public abstract void draw(Canvas canvas);

    public void setAnimating(boolean animating) {
        getController().setEnabled(animating);
    }

    public boolean isAnimating() {
        return getController().isEnabled();
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void drawOverlay(Canvas canvas) {
    }

    public void setVisible2(boolean z) {
        visible2 = z;
    }

    public boolean isVisible2() {
        return visible2;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isActive() {
        return true;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public int getLayerIndex() {
        return this.layerIndex;
    }

    /**
     * The center is always read from the transformed points at indices 8 and 9, never from the
     * layout size.
     */
    public PointF getCenter() {
        return new PointF(currentPoints[8], currentPoints[9]);
    }

    public float[] getCenterCoords() {
        float[] coords = new float[2];
        coords[0] = currentPoints[8];
        coords[1] = currentPoints[9];
        return coords;
    }

    public float getCenterX() {
        return currentPoints[8];
    }

    public float getCenterY() {
        return currentPoints[9];
    }

    /** Offset of the current center from the original center. */
    public float[] getCenterOffset() {
        // Example: with an identity matrix and original center (50, 50), translate(10, -5) moves
        // the current center to (60, 45), so this returns {10, -5}.
        float[] offset = new float[2];
        offset[0] = currentPoints[8] - originalPoints[8];
        offset[1] = currentPoints[9] - originalPoints[9];
        return offset;
    }

    /**
     * Distance between the second and third stored points, indices 2 to 5 of the transformed
     * array.
     */
    public float getDiagonal() {
        return GeometryUtil.distance(currentPoints[2], currentPoints[3], currentPoints[4], currentPoints[5]);
    }

    /**
     * Distance between the first and second stored points, so it reflects rotation and scale but
     * not flips of order.
     */
    public float getCurrentWidth() {
        return GeometryUtil.distance(currentPoints[0], currentPoints[1], currentPoints[2], currentPoints[3]);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // After the superclass copy, the matrix, both point arrays and the keyframes are rebuilt
        // so the clone can be transformed without touching this item.
        GraphicItem item = (GraphicItem) super.clone();
        item.matrix = new Matrix(matrix);
        item.originalPoints = new float[10];
        System.arraycopy(originalPoints, 0, item.originalPoints, 0, 10);
        item.currentPoints = new float[10];
        System.arraycopy(currentPoints, 0, item.currentPoints, 0, 10);
        item.visible2 = true;
        item.keyframes = copyKeyframes(this);
        item.controller = null;
        return item;
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setHFlip(boolean hflip) {
        this.hflip = hflip;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public float getDegreeValue() {
        return this.degree;
    }

    public void setLayoutHeight(int layoutHeight) {
        this.layoutHeight = layoutHeight;
    }

    /**
     * The value is stored even when it is not positive; the error is only logged.
     */
    public void setLayoutWidth(int layoutWidth) {
        this.layoutWidth = layoutWidth;
        if (layoutWidth <= 0) {
            Logger.error("restoreState", "mLayoutWidth is set to 0:");
        }
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public double getScale() {
        return scale;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Derived from the point arrays through ItemGeometry, not from the degree field, which rotate
     * never changes.
     */
    public float getRotation() {
        return ItemGeometry.getAngleBetween(originalPoints, currentPoints);
    }

    /**
     * The map is skipped when it is null or is this item's own map, since clearing first would
     * otherwise empty both before putAll. Entries are copied into the existing map, which keeps
     * its ordering.
     */
    public void replaceKeyframes(Map<Long, KeyframeData> keyframeMap) {
        if (keyframeMap != null && keyframeMap != this.keyframes) {
            this.keyframes.clear();
            this.keyframes.putAll(keyframeMap);
        }
    }

    public float getPointScale() {
        return ItemGeometry.getLengthRatio(originalPoints, currentPoints);
    }

    public boolean isHFlip() {
        return hflip;
    }

    public boolean isVFlip() {
        return vflip;
    }

    /**
     * Maps originalPoints into a fresh array instead of reading currentPoints, so the test follows
     * the matrix even when the stored points are out of date, and it changes no state.
     */
    public boolean containsPoint(float x, float y) {
        float[] tempPoints = new float[10];
        matrix.mapPoints(tempPoints, originalPoints);
        return ItemGeometry.isPointInQuad(tempPoints, x, y);
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Expects nine values in getValues order. It remaps the points and recomputes scale, but
     * unlike the gesture transforms it records no keyframe.
     */
    public void setMatrixValues(float[] values) {
        matrix.setValues(values);
        matrix.mapPoints(currentPoints, originalPoints);
        scale = getPointScale();
    }

    public void applyDefaultOffset() {
        // Shifts right by 20 dp and down by a random dp amount from GeometryUtil.randomInt(0, 10),
        // after converting both to pixels. The points are not remapped and no keyframe is
        // recorded.
        int btnDefaultTrans = DimensionUtils.dp2px(context, 20.f);
        int btnRandomTrans = DimensionUtils.dp2px(context, GeometryUtil.randomInt(0, 10));
        matrix.postTranslate(btnDefaultTrans, btnRandomTrans);
    }

    public void rotate(float angle, float pivotX, float pivotY) {
        // postRotate applies the turn after the existing transform, about a pivot in the same
        // screen coordinates as currentPoints.
        matrix.postRotate(angle, pivotX, pivotY);
        matrix.mapPoints(currentPoints, originalPoints);
        getController().updateKeyframe(time);
    }

    public void scale(float sx, float pivotX, float pivotY) {
        this.scale *= sx;
        // Scales both axes by the same factor about the pivot.
        matrix.postScale(sx, sx, pivotX, pivotY);
        matrix.mapPoints(currentPoints, originalPoints);
        getController().updateKeyframe(time);
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        matrix.mapPoints(currentPoints, originalPoints);
        getController().updateKeyframe(time);
    }

    public abstract void refreshLayout();

    /**
     * Writes the item's present hflip and vflip into every keyframe's properties, so all keyframes
     * carry the same flip state.
     */
    public void syncFlips() {
        for (Map.Entry<Long, KeyframeData> entry : keyframes.entrySet()) {
            PropertyUtils.putBooleanProperty(entry.getValue().getProperties(), "hflip", hflip);
            PropertyUtils.putBooleanProperty(entry.getValue().getProperties(), "vflip", vflip);
        }
    }

    public static abstract class ItemMarker {
    }
}

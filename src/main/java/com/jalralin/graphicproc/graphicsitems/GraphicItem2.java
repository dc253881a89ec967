/*
 * Abstract base for a movable canvas item whose state Gson serializes under the BI_n names. Its
 * Matrix maps ten local floats (four corner x,y pairs, then the center) into worldPoints. rotate,
 * translate and scale post-concatenate onto that matrix, remap the points, then ask the lazily
 * created keyframe handler to update the keyframe at the current position. setPosition works the
 * other way and applies the stored keyframes at a time. saveState and restoreState keep an
 * in-memory snapshot in a Bundle, while copyFrom and clone deep-copy the matrix, the point arrays
 * and the keyframes.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import app.util.AppLog;
import app.util.DensityUtils;
import app.util.GeometryUtil;
import com.jalralin.graphics.entity.ClipItem;
import com.google.gson.annotations.SerializedName;
import keyframe.ItemKeyframeHandler;
import keyframe.Keyframe;
import keyframe.KeyframeHandler;
import keyframe.KeyframeValues;
import strings.StringDecoder;

import java.util.Map;
import java.util.TreeMap;

public abstract class GraphicItem2 extends ClipItem {
    /**
     * Gson reads and writes these fields under the SerializedName strings, so renaming a Java
     * field keeps saved data readable but changing a string does not.
     */
    @SerializedName("BI_1")
    protected int layerIndex2 = -1;
    @SerializedName("BI_2")
    protected int trackIndex2 = -1;
    @SerializedName("BI_3")
    protected double scale = 1.0d;
    @SerializedName("BI_4")
    protected float rotation = 0.0f;
    @SerializedName("BI_5")
    protected int width;
    @SerializedName("BI_6")
    protected int height;
    /**
     * visible3 is the field that setLocked writes and isLocked reads.
     */
    @SerializedName("BI_7")
    protected boolean visible3 = false;// locked
    @SerializedName("BI_8")
    protected boolean visible2 = true;
    @SerializedName("BI_9")
    protected boolean editable = true;// this object can be edited
    @SerializedName("BI_10")
    protected Matrix matrix = new Matrix();
    /**
     * Layout is x,y pairs for four corners at indices 0–7, then the center at 8–9. worldPoints
     * holds these points after mapping through matrix.
     */
    @SerializedName("BI_12")
    protected float[] localPoints = new float[10];//8 points and 2 center point
    @SerializedName("BI_13")
    protected float[] worldPoints = new float[10];//8 points and 2 center point
    @SerializedName("BI_14")
    protected boolean inverted = false;
    @SerializedName("BI_15")
    protected boolean selected = false;//This item is selected.
    @SerializedName("BI_16")
    protected long position;
    /**
     * Keyed by timeline position, and iterated in ascending order by the comparator.
     */
    @SerializedName("BI_17")
    protected Map<Long, Keyframe> keyframes = new TreeMap<>(Long::compareTo);
    /**
     * Transient fields are neither written nor read by Gson. The application context is kept so
     * the item does not hold on to an Activity.
     */
    protected final transient Context appContext;
    protected final transient Bundle extras = new Bundle();
    protected transient float zoom = 1f;
    protected transient boolean animating;
    protected transient boolean dirty;
    protected transient ItemKeyframeHandler animator;

    public GraphicItem2(Context context) {
        appContext = context.getApplicationContext();
    }

    public abstract void draw(Canvas canvas);

    public abstract RectF getBounds();

    public abstract void refresh();

    public void drawOverlay(Canvas canvas) {
    }

    public float getRotationAngle() {
        // Derived from the two point arrays through ItemGeometry, independent of the rotation
        // field.
        return ItemGeometry.getAngleBetween(localPoints, worldPoints);
    }

    public float getScaleFactor() {
        return ItemGeometry.getLengthRatio(localPoints, worldPoints);
    }

    // center point translation
    public float[] getTranslation() {
        // For example, a local center of (50, 25) and a world center of (150, 75) give (100, 50).
        return new float[]{worldPoints[8] - localPoints[8], worldPoints[9] - localPoints[9]};
    }

    // center point
    public float[] getCenterCoords() {
        return new float[]{worldPoints[8], worldPoints[9]};
    }

    public float getCenterX() {
        return worldPoints[8];
    }

    public float getCenterY() {
        return worldPoints[9];
    }

    public PointF getCenterPoint() {
        return new PointF(worldPoints[8], worldPoints[9]);
    }

    /**
     * Measured from corner 0 to corner 1. With world corners (0,0), (100,0) and (100,50), width is
     * 100 and height is 50.
     */
    public float getWidthFromPoints() {
        return GeometryUtil.distance(worldPoints[0], worldPoints[1], worldPoints[2], worldPoints[3]);
    }

    public float getHeightFromPoints() {
        return GeometryUtil.distance(worldPoints[2], worldPoints[3], worldPoints[4], worldPoints[5]);
    }

    /**
     * Android returns the nine entries of the 3x3 matrix.
     */
    private float[] getMatrixValues() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * Each call overwrites the previous snapshot. The data stays only in memory.
     */
    public void saveState() {
        extras.putFloatArray(StringDecoder.decode("", ""), getMatrixValues());
        extras.putDouble(StringDecoder.decode("", ""), scale);
        extras.putFloat(StringDecoder.decode("", ""), rotation);
        extras.putInt(StringDecoder.decode("", ""), width);
        extras.putInt(StringDecoder.decode("", ""), height);
        extras.putBoolean(StringDecoder.decode("", ""), inverted);
        extras.putBoolean(StringDecoder.decode("", ""), selected);
        extras.putBoolean(StringDecoder.decode("", ""), visible3);
    }

    public void restoreState() {
        // Nothing is restored when the bundle is empty or the int read here is zero or negative.
        if (extras.size() <= 0 || extras.getInt(StringDecoder.decode("", "")) <= 0) {
            return;
        }
        // Missing entries fall back to scale 1.0, rotation 0, width and height 0, and false for
        // the flags.
        scale = extras.getDouble(StringDecoder.decode("", ""), 1.0);
        rotation = extras.getFloat(StringDecoder.decode("", ""), 0.0f);
        width = extras.getInt(StringDecoder.decode("", ""));
        float[] values = extras.getFloatArray(StringDecoder.decode("", ""));
        // The matrix is replaced only when an array was stored. worldPoints keep their current
        // values until the next mapping.
        if (values != null) {
            matrix.setValues(values);
        }
        // A non-positive width is logged but still kept.
        if (width <= 0) {
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        height = extras.getInt(StringDecoder.decode("", ""));
        inverted = extras.getBoolean(StringDecoder.decode("", ""), false);
        selected = extras.getBoolean(StringDecoder.decode("", ""), false);
        visible3 = extras.getBoolean(StringDecoder.decode("", ""), false);
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setPosition(long position) {
        this.position = position;
        // The position is stored first, then the animator, created on first use, applies the
        // keyframes for it.
        getAnimator().applyKeyframesAt(position);
    }

    public void setAnimatorEnabled(boolean enabled) {
        getAnimator().setEnabled(enabled);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public void setVisible2(boolean visibility) {
        visible2 = visibility;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLayerIndex2(int layerIndex) {
        this.layerIndex2 = layerIndex;
    }

    public void setTrackIndex2(int track_index) {
        trackIndex2 = track_index;
    }

    public void setLocked(boolean locked) {
        visible3 = locked;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * A null map is ignored. Any other map is adopted by reference, so later changes by the caller
     * show up here.
     */
    public void setKeyframes(Map<Long, Keyframe> keyframes) {
        if (keyframes != null) {
            this.keyframes = keyframes;
        }
    }

    public void setWidth(int width) {
        this.width = width;
        if (width <= 0) {
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isVisible2() {
        return visible2;
    }

    public boolean isLocked() {
        return visible3;
    }

    public boolean isInverted() {
        return inverted;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean containsPoint(float x, float y) {
        // A fresh array is mapped so the hit test uses the current matrix without touching the
        // stored worldPoints.
        float[] worldPoints = new float[10];
        matrix.mapPoints(worldPoints, localPoints);
        return ItemGeometry.isPointInQuad(worldPoints, x, y);
    }

    /**
     * Expects the nine matrix values. scale is recomputed from the remapped points, but the
     * rotation field is not.
     */
    public void applyMatrixValues(float[] values) {
        matrix.setValues(values);
        matrix.mapPoints(worldPoints, localPoints);
        scale = getScaleFactor();
    }

    public boolean isInTimeRange() {
        return true;
    }

    public void replaceKeyframes(Map<Long, Keyframe> keyframes) {
        // The identity check matters: passing this item's own map would clear it before copying,
        // leaving it empty.
        if (keyframes != null && keyframes != this.keyframes) {
            this.keyframes.clear();
            this.keyframes.putAll(keyframes);
        }
    }

    /**
     * Writes the current selected and inverted flags into each keyframe's values.
     */
    public void updateKeyframeFlags() {
        for (Map.Entry<Long, Keyframe> entry : keyframes.entrySet()) {
            KeyframeValues.putBoolean(entry.getValue().getValues(), StringDecoder.decode("", ""), selected);
            KeyframeValues.putBoolean(entry.getValue().getValues(), StringDecoder.decode("", ""), inverted);
        }
    }

    /**
     * A keyframe whose clone throws is logged and left out, so the result can have fewer entries
     * than the source.
     */
    private Map<Long, Keyframe> cloneKeyframes(GraphicItem2 item) {
        Map<Long, Keyframe> frames = new TreeMap<>();
        for (Map.Entry<Long, Keyframe> entry : item.getKeyframes().entrySet()) {
            try {
                Keyframe clone = (Keyframe) entry.getValue().clone();
                frames.put(entry.getKey(), clone);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return frames;
    }

    @Override
    public void copyFrom(ClipItem item) {
        super.copyFrom(item);
        // Throws ClassCastException unless the source is a GraphicItem2.
        GraphicItem2 source = (GraphicItem2) item;
        layerIndex2 = source.layerIndex2;
        trackIndex2 = source.trackIndex2;
        scale = source.scale;
        rotation = source.rotation;
        width = source.width;
        height = source.height;
        visible3 = source.visible3;
        visible2 = source.visible2;
        editable = source.editable;
        matrix.set(source.matrix);
        inverted = source.inverted;
        selected = source.selected;
        position = source.position;
        // Keyframes are deep-cloned. Transient state such as zoom, dirty, extras and animator is
        // not copied.
        keyframes = cloneKeyframes(source);
        // Copies into this item's existing ten-element arrays.
        System.arraycopy(source.localPoints, 0, localPoints, 0, localPoints.length);
        System.arraycopy(source.worldPoints, 0, worldPoints, 0, worldPoints.length);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        GraphicItem2 clip = (GraphicItem2) super.clone();

        // The matrix, point arrays and keyframes are replaced so the clone shares none of them
        // with the original.
        clip.matrix = new Matrix(matrix);
        clip.localPoints = new float[10];
        System.arraycopy(localPoints, 0, clip.localPoints, 0, 10);

        clip.worldPoints = new float[10];
        System.arraycopy(worldPoints, 0, clip.worldPoints, 0, 10);

        // A clone always starts with visible2 set to true.
        clip.visible2 = true;
        clip.keyframes = cloneKeyframes(this);
        // Cleared so the clone builds its own handler, bound to itself, on its next getAnimator
        // call.
        clip.animator = null;
        return clip;
    }

    public KeyframeHandler<?> getAnimator() {
        if (animator == null) {
            // The handler is bound to this item, and it is created only on first use.
            animator = new ItemKeyframeHandler(this);
        }
        return animator;
    }

    public int getKeyframeCount() {
        return keyframes.size();
    }

    public Map<Long, Keyframe> getKeyframes() {
        return keyframes;
    }

    public long getPosition() {
        return position;
    }

    public int getLayerIndex2() {
        return layerIndex2;
    }

    public int getTrackIndex2() {
        return trackIndex2;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public double getScale() {
        return scale;
    }

    public float getRotation() {
        return rotation;
    }

    public float[] getWorldPoints() {
        return worldPoints;
    }

    public float[] getLocalPoints() {
        return localPoints;
    }

    public RectF getLocalRect() {
        // Uses unmapped local coordinates: width 200 and height 100 give (0, 0, 200, 100).
        return new RectF(0, 0, width, height);
    }

    public void rotate(float angle, float px, float py) {
        // Post-concatenation applies the turn after the existing transform, around a pivot in
        // world coordinates. Points are remapped before the keyframe is recorded.
        matrix.postRotate(angle, px, py);
        matrix.mapPoints(worldPoints, localPoints);
        getAnimator().updateKeyframe(position);
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        matrix.mapPoints(worldPoints, localPoints);
        getAnimator().updateKeyframe(position);
    }

    public void scale(float scale, float px, float py) {
        // The factor accumulates: scaling by 1.5 and then by 2 leaves scale at 3.0.
        this.scale *= scale;
        matrix.postScale(scale, scale, px, py);
        matrix.mapPoints(worldPoints, localPoints);
        getAnimator().updateKeyframe(position);
    }

    public void applyDefaultOffset() {
        // Shifts the matrix 20dp right and down by a random dp amount from
        // GeometryUtil.randomInt(0, 10), both converted to pixels.
        final int xOffset = DensityUtils.dpToPx(appContext, 20.0F);
        final int yOffset = DensityUtils.dpToPx(appContext, GeometryUtil.randomInt(0, 10));
        matrix.postTranslate(xOffset, yOffset);
    }

    public abstract static class Holder {
    }

}

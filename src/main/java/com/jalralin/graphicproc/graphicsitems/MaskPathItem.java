/*
 * Describes one cell's clip shape as a polygon whose origin points are percentages of the view
 * size, and builds a PointAccumulator path from it at that size. buildPath maps each point by
 * width or height over 100, then passes two distances derived from offsetX and offsetY to
 * buildPolygon. The built path is transient; the accessors that read it go through shapePath(),
 * which rebuilds it on first use after a restore.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.geometry.LineSegment;
import app.geometry.PointAccumulator;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MaskPathItem {

    /**
     * Bounds of the raw origin points, in the same percentage units rather than view pixels.
     */
    @SerializedName("VP_1")
    private RectF bounds;

    @SerializedName("VP_2")
    private float viewWidth;

    @SerializedName("VP_3")
    private float viewHeight;

    @SerializedName("VP_4")
    private float offsetX;

    @SerializedName("VP_5")
    private float offsetY;

    /**
     * Set at construction to true when the built path is not a quadrilateral.
     */
    @SerializedName("VP_6")
    private boolean isValid;

    /**
     * Filled only through setEditPoints; a clone does not carry them over.
     */
    @SerializedName("VP_7")
    private List<PointF> editPoints = new ArrayList<>();
    /**
     * 初始控制点
     */
    @SerializedName("VP_8")
    private List<PointF> originPoints = new ArrayList<>();

    private transient PointAccumulator shapePath;

    public List<PointF> getEditPoints() {
        return editPoints;
    }

    public List<PointF> getOriginPoints() {
        return originPoints;
    }

    public RectF getBounds() {
        return bounds;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * The points go into this item's own list, though the PointF objects stay shared with the
     * caller. Bounds and path are computed from that list, so the list must be filled first.
     */
    public MaskPathItem(List<PointF> originPoints, float viewWidth, float viewHeight, float offsetX, float offsetY) {
        this.originPoints.clear();
        this.originPoints.addAll(originPoints);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.bounds = computeBounds();
        this.shapePath = buildPath(this.viewWidth, this.viewHeight, this.offsetX, this.offsetY);
        this.isValid = !shapePath.isQuadrilateral();
    }

    public void setEditPoints(List<PointF> points) {
        this.editPoints.clear();
        this.editPoints.addAll(points);
    }

    /**
     * Traces the points in order and closes the path; an empty list gives empty bounds.
     */
    private RectF computeBounds() {
        RectF bounds = new RectF();
        Path path = new Path();
        for (int i = 0; i < this.originPoints.size(); i++) {
            PointF pointF = this.originPoints.get(i);
            float x = pointF.x;
            float y = pointF.y;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }

        }
        path.close();
        path.computeBounds(bounds, true);
        return bounds;
    }

    public List<LineSegment> getPathSegments() {
        // A path missing after a Gson restore is built first, so this gives its sides.
        return shapePath() != null ? shapePath.getSides() : null;
    }

    /**
     * Builds a separate path for another size with the same offsets, leaving the cached path
     * untouched.
     */
    public RectF getScaledBounds(float viewWidth, float viewHeight) {
        PointAccumulator path = buildPath(viewWidth, viewHeight, offsetX, offsetY);
        return path.getBounds();
    }

    public RectF getPathBounds() {
        return shapePath().getBounds();
    }

    // The path is transient, so an item that Gson restored has none until it is built again here.
    private PointAccumulator shapePath() {
        if (shapePath == null) {
            shapePath = buildPath(viewWidth, viewHeight, offsetX, offsetY);
        }
        return shapePath;
    }

    public float getHeight() {
        return viewHeight;
    }

    public float getWidth() {
        return viewWidth;
    }

    public PointF getPathCenter() {
        return shapePath().getCenter();
    }

    public Path getPath() {
        return shapePath();
    }

    public boolean contains(PointF point) {
        return shapePath() != null && shapePath.contains(point);
    }

    /**
     * Rebuilds from a copy of the origin list with the same size and offsets, so bounds, path and
     * validity are computed again and edit points start empty.
     */
    @Override
    protected Object clone() {
        return new MaskPathItem(new ArrayList<>(originPoints), viewWidth, viewHeight, offsetX, offsetY);
    }

    /**
     * For a 200 by 400 view, the point (50, 25) lands at (100, 100). The first distance is the
     * smaller side times offsetX over 100, so offsetX 5 gives min(10, 20) = 10. The second is
     * offsetY times half the smaller side of the scaled bounds, so offsetY 0.1 with bounds of 200
     * by 100 gives 5.
     */
    public PointAccumulator buildPath(float viewWidth, float viewHeight, float offsetX, float offsetY) {
        PointAccumulator path = new PointAccumulator(viewWidth, viewHeight);
        for (int i = 0; i < originPoints.size(); i++) {
            PointF pointF = originPoints.get(i);
            float pointX = pointF.x * viewWidth / 100;
            float pointY = pointF.y * viewHeight / 100;
            path.addVertex(new PointF(pointX, pointY));
        }
        path.close();
        float maxDistance = Math.min(viewWidth * offsetX / 100, viewHeight * offsetX / 100);
        RectF bounds = path.getBounds();
        float minSize = Math.min(bounds.width(), bounds.height());
        float distance = offsetY * minSize / 2;
        path.buildPolygon(maxDistance, distance);
        return path;
    }

    /**
     * Unlike getOriginPoints, this returns new PointF objects, so callers can change them without
     * altering this shape.
     */
    public List<PointF> copyOriginPoints() {
        List<PointF> points = new ArrayList<>();
        for (PointF pointF : originPoints) {
            points.add(new PointF(pointF.x, pointF.y));
        }
        return points;
    }
}

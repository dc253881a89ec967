/*
 * Describes a polygon mask whose points are percentages of a target width and height, built into a
 * PolygonPath with rounded corners. The constructor copies the points, records the bounds of the
 * raw point polygon, builds the cached polygon at widthRatio by heightRatio, and sets closed to
 * true when that polygon is not rectilinear. Gson saves every field except the polygon, which
 * polygon() rebuilds on first use. getBounds(width, height) builds a separate polygon for another
 * size and does not touch the cache.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

import app.geometry.LineSegment;
import geometry.PolygonPath;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class MaskShape {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Measured in the raw percentage units of points, computed only in the constructor, and not
     * updated if the points list is changed later.
     */
    @SerializedName("VP_1")
    private RectF bounds;

    @SerializedName("VP_2")
    private float widthRatio;

    @SerializedName("VP_3")
    private float heightRatio;

    /**
     * A percentage of width and height; the smaller of the two results is passed as the first
     * rebuildWithRadius argument.
     */
    @SerializedName("VP_4")
    private float sizeScale;

    /**
     * A fraction of half the polygon's shorter bounds side, used as the corner radius.
     */
    @SerializedName("VP_5")
    private float cornerScale;

    @SerializedName("VP_6")
    private boolean closed;

    /**
     * Starts empty and is filled only by setOriginalPoints.
     */
    @SerializedName("VP_7")
    private List<PointF> originalPoints;

    @SerializedName("VP_8")
    private List<PointF> points;

    private transient PolygonPath polygon;

    public MaskShape(List<PointF> points, float width, float height, float size, float corner) {
        this.originalPoints = new ArrayList<>();
        // The list is new, so later changes to the caller's list do not affect this shape, but
        // both lists hold the same PointF objects.
        this.points = new ArrayList<>();
        this.points.clear();
        this.points.addAll(points);
        this.widthRatio = width;
        this.heightRatio = height;
        this.sizeScale = size;
        this.cornerScale = corner;
        // Runs before the polygon is built, so bounds reflect the unscaled points.
        this.bounds = computePathBounds();
        this.polygon = buildShape(this.widthRatio, this.heightRatio, this.sizeScale, this.cornerScale);
        this.closed = !this.polygon.isRectilinear();
    }

    private RectF computePathBounds() {
        Path path = new Path();
        RectF rect = new RectF();

        // The first point starts the path and each later point adds a straight edge; path.close
        // then joins the last point back to the first.
        for (int i = 0; i < this.points.size(); i++) {
            float x = this.points.get(i).x;
            float y = this.points.get(i).y;

            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        path.computeBounds(rect, true);

        return rect;
    }

    public Path getPath() {
        return polygon();
    }

    // The polygon is transient, so a shape that Gson restored has none until it is built again here.
    private PolygonPath polygon() {
        if (this.polygon == null) {
            this.polygon = buildShape(this.widthRatio, this.heightRatio, this.sizeScale, this.cornerScale);
        }
        return this.polygon;
    }

    public RectF getBounds(float width, float height) {
        // A new polygon is built on every call, and the cached one keeps its original size.
        return buildShape(width, height, this.sizeScale, this.cornerScale).getBounds();
    }

    public RectF getBoundsRect() {
        return this.bounds;
    }

    public boolean contains(PointF point) {
        return polygon() != null && this.polygon.contains(point);
    }

    @Override
    protected Object clone() {
        // Only the point list and the four ratios are passed on, so the clone recomputes its
        // bounds and polygon and starts with an empty originalPoints.
        return new MaskShape(new ArrayList<>(this.points), this.widthRatio, this.heightRatio, this.sizeScale, this.cornerScale);
    }

    public List<PointF> getPoints() {
        // Returns the live list; editing it rebuilds neither bounds nor the polygon.
        return this.points;
    }

    public List<PointF> getOriginalPoints() {
        return this.originalPoints;
    }

    public PolygonPath buildShape(float width, float height, float size, float corner) {
        PolygonPath polygonPath = new PolygonPath(width, height);
        for (int i = 0; i < this.points.size(); i++) {
            // Percent coordinates are scaled to the target size; for example, point (50, 25) on a
            // 200x400 target becomes (100, 100).
            float x = (this.points.get(i).x * width) / 100.0f;
            float y = (this.points.get(i).y * height) / 100.0f;
            polygonPath.addPoint(new PointF(x, y));
        }

        polygonPath.close();
        // For size 10 on a 200x400 target, sizeX is 20 and sizeY is 40, so 20 is used; with bounds
        // of 100x300 and corner 0.5, the radius is 100*0.5/2 = 25.
        float sizeX = (width * size) / 100.0f;
        float sizeY = (size * height) / 100.0f;
        RectF bounds = polygonPath.getBounds();
        polygonPath.rebuildWithRadius(Math.min(sizeX, sizeY), (Math.min(bounds.width(), bounds.height()) * corner) / 2.0f);
        return polygonPath;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public List<PointF> getPointsCopy() {
        // Copies each PointF, unlike getPoints, so the caller can change the result freely.
        List<PointF> points = new ArrayList<>();
        for (PointF point : this.points) {
            points.add(new PointF(point.x, point.y));
        }
        return points;
    }

    public List<LineSegment> getShapeLines() {
        if (polygon() != null) {
            return this.polygon.getSegments();
        }
        return null;
    }

    public RectF getShapeBounds() {
        return polygon().getBounds();
    }

    public float getHeightRatio() {
        return this.heightRatio;
    }

    public float getWidthRatio() {
        return this.widthRatio;
    }

    public PointF getCenter() {
        return polygon().getCenter();
    }

    public void setOriginalPoints(List<PointF> originalPoints) {
        // Clears before copying, so passing the list that getOriginalPoints returns leaves it
        // empty.
        this.originalPoints.clear();
        this.originalPoints.addAll(originalPoints);
    }
}

/*
 * Base for mask shapes attached to a PipItem: it turns touch gestures into changes to the mask's
 * PipMaskParams and derives a Canvas display matrix and an OpenGL matrix from them. updateBounds
 * builds the item rectangle around the clip's content center. updateDisplayMatrix joins the clip
 * matrix with the mask matrix, and refreshPoints maps the rectangle into rotatedPoints and
 * viewPoints. Gesture methods read those arrays, adjust itemProps, then rebuild through updateAll
 * or updateGlMatrix. The GL matrix is copied under the object lock for readers of getGlMatrix, and
 * texture release is posted through the player.
 */
package app.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.SizeF;

import app.gl.ImageUtils;
import app.util.DimensionUtils;
import app.util.MatrixUtil;

import app.image.TextureHolder;

import com.jalralin.graphicproc.graphicsitems.ItemGeometry;
import com.jalralin.instashot.player.RunnablePoster;
import com.jalralin.instashot.videoengine.PipMaskParams;
import com.jalralin.instashot.videoengine.PipItem;

import app.geometry.LineSegment;

public abstract class BaseMaskItem {
    // Shared paint for borders by all items
    static final Paint borderPaint = new Paint(3);
    /**
     * Pixels added on every side of the first bounds when setBounds builds clipPath.
     */
    static final int ControlOffset = 100;

    /**
     * Filled by clip.computeCornerPoints and read with width at [4]-[0], height at [5]-[1] and
     * center at [8],[9].
     */
    final float[] contentPoints = new float[10];
    /**
     * Clip rectangle handed to pathRegion.setPath in isInsideBounds.
     */
    final Region hitRegion = new Region();
    /**
     * Clip matrix pre-concatenated with the mask matrix, so the mask transform is applied first;
     * maps itemPoints to rotatedPoints.
     */
    final Matrix drawMatrix = new Matrix();
    /**
     * Flag 7 combines anti-alias, bitmap filtering and dither; the constructor sets stroke style
     * and color.
     */
    final Paint fillPaint = new Paint(7);

    /**
     * View rectangle from setBounds; displayMatrix centering and isInsideBounds read it.
     */
    final Rect bounds = new Rect();

    final RectF boundsF = new RectF();
    /**
     * drawMatrix shifted so the clip layout is centered inside bounds.
     */
    final Matrix displayMatrix = new Matrix();
    // Matrix for inversions
    final Matrix inverseMatrix = new Matrix();
    // Float arrays to store points during transformations
    final float[] screenPoints = new float[10];
    /**
     * contentPoints mapped through the clip matrix only; intersectEdge uses them as the edges that
     * limit the mask center.
     */
    final float[] viewPoints = new float[10];
    /**
     * Layout: [0,1] left-top, [2,3] right-top, [4,5] right-bottom, [6,7] left-bottom, [8,9]
     * center; rotatedPoints and viewPoints keep the same order.
     */
    final float[] itemPoints = new float[10];
    final float[] rotatedPoints = new float[10];
    // OpenGL matrix for 3D transformations
    final float[] glMatrix = new float[16];
    // Copy of glMatrix for thread-safe access
    final float[] glMatrixCopy = new float[16];
    // Path representing the item's outline
    final Path outlinePath = new Path();
    /**
     * Built only once, when setBounds is first called with empty bounds.
     */
    final Path clipPath = new Path();
    final PipItem clip;

    final Context context;

    /**
     * Gesture methods write translation, rotation and scale into this object.
     */
    final PipMaskParams itemProps;

    final Region pathRegion = new Region();

    /**
     * The type value passed to the constructor; NoneMaskItem keeps whatever unmatched value it was
     * given.
     */
    final int type;

    // Holder for bitmap-based textures to apply to masks
    final TextureHolder textureHolder;
    final int color;
    final float strokeWidth;
    RunnablePoster mPlayer;

    static {
        // Opaque yellow, 2-pixel stroke.
        borderPaint.setColor(0xFFFFFF00);
        borderPaint.setStrokeWidth(2F);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    BaseMaskItem(Context context, PipItem clip, int type) {
        this.context = context;
        this.type = type;
        this.clip = clip;
        this.itemProps = clip.getMaskParams();
        this.textureHolder = new TextureHolder();
        this.color = Color.parseColor("#1DE9B6");
        this.strokeWidth = DimensionUtils.dipToPx(context, 2.0F);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(color);
        MatrixUtil.setIdentity(glMatrixCopy);
        // These call overridable methods from the constructor, so a subclass override runs before
        // that subclass's own fields are initialized.
        refreshPoints();
        updateGlMatrix();
    }

    /**
     * Points are refreshed first because updateGlMatrix does not refresh the display matrix
     * itself.
     */
    private void updateAll() {
        refreshPoints();
        updateGlMatrix();
    }

    /**
     * Moves the current center in rotatedPoints by (dx, dy). If the segment from clip.getCenter()
     * to that target crosses an edge of the viewPoints outline, it returns the first crossing in
     * buildEdges order. Example: center (100,100), target (300,100) and a right edge at x=200 give
     * (200,100). With no crossing it returns the target.
     */
    private PointF intersectEdge(float dx, float dy) {
        PointF pointF = new PointF(rotatedPoints[8] + dx, rotatedPoints[9] + dy);
        LineSegment[] edges = buildEdges(viewPoints);
        LineSegment segment = new LineSegment(clip.getCenter(), pointF);
        // A zero-length segment, where the target equals the clip center, skips the edge test.
        if (segment.hasLength()) {
            for (LineSegment edge : edges) {
                PointF intersection = edge.segmentIntersection(segment);
                if (intersection != null) {
                    return intersection;
                }
            }
            return pointF;
        } else {
            return pointF;
        }
    }

    /**
     * Returns per-axis factors. Growth on both axes is reset to 1 when every bounds corner already
     * lies inside outlinePath. Each axis is then raised so that factor times param scale times
     * width exceeds 0.1. Example: width 200, scaleX 0.001 and factor 0.4 give 0.08, so the factor
     * becomes 0.1/(0.001*200)=0.5.
     */
    private float[] clampScale(float scaleX, float scaleY) {
        float[] baseScale = new float[]{scaleX, scaleY};
        if (baseScale[0] > 1F && baseScale[1] > 1F && isInsideBounds()) {
            baseScale[0] = 1F;
            baseScale[1] = 1F;
        }

        float width = itemPoints[4] - itemPoints[0];
        float height = itemPoints[5] - itemPoints[1];
        if (baseScale[0] * itemProps.scaleX * width <= 0.1F) {
            baseScale[0] = 0.1F / (itemProps.scaleX * width);
        }

        if (baseScale[1] * itemProps.scaleY * height <= 0.1F) {
            baseScale[1] = 0.1F / (itemProps.scaleY * height);
        }

        return baseScale;
    }

    /**
     * Maps PipMaskParams.type to a mask class; unknown values fall back to NoneMaskItem, which
     * reports mask type -1.
     */
    public static BaseMaskItem createMaskItem(Context context, PipItem item) {
        int type = item.getMaskParams().type;
        // Built before the switch, so a NoneMaskItem is constructed on every call, even when
        // another case returns.
        BaseMaskItem defaultItem = new NoneMaskItem(context, item, type);
        switch (type) {
            case 0:
                return new LineMaskItem(context, item, type);
            case 1:
                return new RatioRectMask(context, item, type);
            case 2:
                // Types 2, 4 and 6 share PathMask, each with its own path data and texture name.
                return new PathMask(context, item, "M252,252m-250,0a250,250 0,1 1,500 0a250,250 0,1 1,-500 0", "icon_mask_texture_circle", type);
            case 3:
                return new RoundRectMask(context, item, type);
            case 4:
                return new PathMask(context, item, "M252.001,460L215.75,427.178C87,310.495 2,233.496 2,139.275C2,62.276 62.375,2 139.5,2C183,2 224.75,22.217 252,54.04C279.25,22.217 321,2 364.5,2C441.625,2 502,62.277 502,139.275C502,233.496 417,310.495 288.25,427.179L252.001,460Z", "icon_mask_texture_heart", type);
            case 5:
                return new OvalMask(context, item);
            case 6:
                return new PathMask(context, item, "M51.172,152.614C72.063,125.59 97.918,96.334 128.734,64.846C153.567,39.472 174.512,20.035 191.571,6.532C202.094,-1.797 216.957,-1.818 227.504,6.481C248.067,22.663 269.829,42.118 292.791,64.846C322.379,94.133 350.489,126.725 377.121,162.621L376.971,162.621C403.965,197.952 420,242.103 420,290C420,405.98 325.98,500 210,500C94.02,500 0,405.98 0,290C0,237.467 19.289,189.44 51.172,152.614Z", "icon_mask_texture_drop", type);
            default:
                return defaultItem;
        }
    }

    /**
     * Edge order is left, top, right, bottom, for points in the itemPoints layout.
     */
    private LineSegment[] buildEdges(float[] currentItemPoints) {
        return new LineSegment[]{
                new LineSegment(new PointF(currentItemPoints[6], currentItemPoints[7]), new PointF(currentItemPoints[0], currentItemPoints[1])),
                new LineSegment(new PointF(currentItemPoints[0], currentItemPoints[1]), new PointF(currentItemPoints[2], currentItemPoints[3])),
                new LineSegment(new PointF(currentItemPoints[2], currentItemPoints[3]), new PointF(currentItemPoints[4], currentItemPoints[5])),
                new LineSegment(new PointF(currentItemPoints[4], currentItemPoints[5]), new PointF(currentItemPoints[6], currentItemPoints[7]))
        };
    }

    /**
     * The path is rasterized into a Region clipped to its own truncated bounds; an empty
     * outlinePath yields an empty region, so the result is false.
     */
    private boolean isInsideBounds() {
        outlinePath.computeBounds(boundsF, true);
        hitRegion.set((int) boundsF.left, (int) boundsF.top, (int) boundsF.right, (int) boundsF.bottom);
        pathRegion.setPath(outlinePath, hitRegion);
        return pathRegion.contains(bounds.left, bounds.top)
                && pathRegion.contains(bounds.right, bounds.top)
                && pathRegion.contains(bounds.left, bounds.bottom)
                && pathRegion.contains(bounds.right, bounds.bottom);
    }

    private void releaseTexture() {
        if (textureHolder != null) {
            textureHolder.release();
        }
    }

    /**
     * Treats the arguments as a screen point. It maps that point into clip-local space, then
     * shifts translation so the mask-mapped center lands there. Example: mapped center (50,50) and
     * target (80,40) add (30,-10).
     */
    public void moveByOffset(float screenDx, float screenDy) {
        refreshPoints();
        float[] localDelta = new float[2];
        float[] itemTopLeft = new float[2];
        float[] newScreenPoint = new float[]{screenDx, screenDy};
        clip.getMatrix().invert(inverseMatrix);
        inverseMatrix.mapPoints(localDelta, newScreenPoint);
        clip.getMatrix().mapPoints(itemTopLeft, localDelta);
        // Only the mask matrix is applied, so screenPoints stay in clip-local space like
        // localDelta.
        itemProps.getMatrix().mapPoints(screenPoints, itemPoints);
        float deltaX = localDelta[0] - screenPoints[8];
        float deltaY = localDelta[1] - screenPoints[9];
        itemProps.translationX += deltaX;
        itemProps.translationY += deltaY;
        updateAll();
    }

    public void rotateBy(float angle) {
        float[] currentCenter = getCenter();
        // Java % keeps the sign: 350+20 gives 10, and -30+10 gives -20.
        itemProps.rotation = (angle + itemProps.rotation) % 360F;
        updateDisplayMatrix();
        drawMatrix.mapPoints(rotatedPoints, itemPoints);
        float deltaX = currentCenter[0] - rotatedPoints[8];
        float deltaY = currentCenter[1] - rotatedPoints[9];
        // The shift back to the earlier center goes through moveByDelta, so intersectEdge may stop
        // it at the clip outline.
        moveByDelta(deltaX, deltaY);
    }

    public void scaleBy(float scaleX, float scaleY) {
        // Type 0 masks ignore scaling.
        if (type == 0) {
            return;
        }
        float[] clampedScale = clampScale(scaleX, scaleY);
        float[] currentCenter = getCenter();
        itemProps.scaleX *= clampedScale[0];
        itemProps.scaleY *= clampedScale[1];
        refreshPoints();
        // After scaling, the new center in rotatedPoints is pulled back to the center measured
        // before the change.
        float deltaX = currentCenter[0] - rotatedPoints[8];
        float deltaY = currentCenter[1] - rotatedPoints[9];
        moveByDelta(deltaX, deltaY);
    }

    public void setOpacity(float alpha) {
        // Clamped to [0,1] and stored in blur: 1.4 stores 1 and -0.2 stores 0.
        itemProps.blur = Math.max(0F, Math.min(alpha, 1F));
    }

    public void setBounds(Rect newBounds) {
        // For example, first bounds (0,0,1080,1920) give a clipPath rectangle of
        // (-100,-100,1180,2020); later calls change only bounds.
        if (bounds.isEmpty()) {
            RectF expandedBounds = new RectF(newBounds);
            expandedBounds.inset(-ControlOffset, -ControlOffset);
            clipPath.reset();
            clipPath.addRect(expandedBounds, Path.Direction.CW);
        }

        bounds.set(newBounds);
    }

    public void setFadeAlpha(float alpha) {
        itemProps.corner = Math.max(0F, Math.min(alpha, 1F));
    }

    public void setPlayer(RunnablePoster posterHost) {
        mPlayer = posterHost;
    }

    /**
     * The current and target centers are both mapped through the inverse clip matrix, so
     * translation changes in clip-local units. Only updateGlMatrix runs afterwards, so
     * rotatedPoints stay stale until the next refreshPoints.
     */
    public void moveByDelta(float deltaX, float deltaY) {
        refreshPoints();
        float[] currentPos = new float[2];
        float[] targetPos = new float[2];
        PointF adjustedPos = intersectEdge(deltaX, deltaY);
        clip.getMatrix().invert(inverseMatrix);
        inverseMatrix.mapPoints(currentPos, new float[]{rotatedPoints[8], rotatedPoints[9]});
        inverseMatrix.mapPoints(targetPos, new float[]{adjustedPos.x, adjustedPos.y});
        itemProps.translationX += targetPos[0] - currentPos[0];
        itemProps.translationY += targetPos[1] - currentPos[1];
        updateGlMatrix();
    }

    protected void updateDisplayMatrix() {
        drawMatrix.set(clip.getMatrix());
        drawMatrix.preConcat(itemProps.getMatrix());
        displayMatrix.set(drawMatrix);
        // For example, bounds width 1080 and layout width 720 shift the matrix right by 180.
        displayMatrix.postTranslate((bounds.width() - clip.getLayoutWidth()) / 2F,
                (bounds.height() - clip.getLayoutHeight()) / 2F);
    }

    void updateBounds() {
        clip.computeCornerPoints(contentPoints);
        // The rectangle is sized by adjustSizeToRatio with ratio 1 and centered on the content
        // center at contentPoints[8],[9].
        SizeF adjustedSize = ImageUtils.adjustSizeToRatio(
                new SizeF(contentPoints[4] - contentPoints[0], contentPoints[5] - contentPoints[1]),
                1.0F
        );

        boundsF.set(
                contentPoints[8] - adjustedSize.getWidth() / 2F,
                contentPoints[9] - adjustedSize.getHeight() / 2F,
                contentPoints[8] + adjustedSize.getWidth() / 2F,
                contentPoints[9] + adjustedSize.getHeight() / 2F
        );

        itemPoints[0] = boundsF.left;
        itemPoints[1] = boundsF.top;
        itemPoints[2] = boundsF.right;
        itemPoints[3] = itemPoints[1];
        itemPoints[4] = itemPoints[2];
        itemPoints[5] = boundsF.bottom;
        itemPoints[6] = itemPoints[0];
        itemPoints[7] = itemPoints[5];
        itemPoints[8] = boundsF.centerX();
        itemPoints[9] = boundsF.centerY();
    }

    void updateGlMatrix() {
        updateBounds();
        clip.computeCornerPoints(contentPoints);
        float baseScale = Math.max(contentPoints[4] - contentPoints[0], contentPoints[5] - contentPoints[1]);
        // Despite the name, this holds the angle from getScaledWidth and is used as the rotation.
        float rotation = getScaledWidth();
        float[] scale = getScaledSizes();
        float[] translation = getCenterOffset();
        // Offsets are normalized by twice the larger content side: 100 px on a 1000 px side gives
        // 0.2.
        float glX = translation[0] * 2F / baseScale;
        float glY = translation[1] * 2F / baseScale;
        float aspect = clip.getAspectRatio();
        float aspectScaleX;
        float aspectScaleY;
        // Both scales are multiplied by aspect at or below 1, otherwise divided by it: aspect 2
        // halves them.
        if (aspect <= 1F) {
            aspectScaleX = scale[0] * aspect;
            aspectScaleY = scale[1] * aspect;
        } else {
            aspectScaleX = scale[0] / aspect;
            aspectScaleY = scale[1] / aspect;
        }

        MatrixUtil.setIdentity(glMatrix);
        MatrixUtil.scale(glMatrix, aspectScaleX, aspectScaleY, 1F);
        MatrixUtil.rotate(glMatrix, rotation, 0F, 0F, -1F);
        // Y is negated because GL's y axis points up while the canvas y axis points down.
        MatrixUtil.translate(glMatrix, glX, -glY, 0F);
        // Pairs with the lock in getGlMatrix, so readers never see a partly copied array.
        synchronized (this) {
            System.arraycopy(glMatrix, 0, glMatrixCopy, 0, glMatrix.length);
        }
    }

    public void alignToViewport(int viewWidth, int viewHeight) {
        float aspect = clip.getAspectRatio();
        int imageWidth = clip.getLayoutWidth();
        int imageHeight = clip.getLayoutHeight();
        SizeF fitSize = ImageUtils.fitSize(viewWidth, viewHeight, aspect);
        SizeF scaleSize = ImageUtils.fitSize(imageWidth, imageHeight, aspect);
        // Ratio of fitted widths: an image fit of 500 in a view fit of 1000 scales a 40 px delta
        // to 20.
        float scaleRatio = scaleSize.getWidth() / fitSize.getWidth();
        // Uses points from the last refresh; nothing is refreshed before this line.
        float deltaX = rotatedPoints[8] - viewPoints[8];
        float deltaY = rotatedPoints[9] - viewPoints[9];
        moveByOffset(clip.getCenterX() + deltaX * scaleRatio, clip.getCenterY() + deltaY * scaleRatio);
    }

    /**
     * Scales the mask center's offset from the item center by (s-1) without changing scaleX or
     * scaleY: offset 50 with s=2 adds 50.
     */
    public void scaleAroundCenter(float scaleX, float scaleY) {
        itemProps.getMatrix().mapPoints(screenPoints, itemPoints);
        float deltaX = screenPoints[8] - itemPoints[8];
        float deltaY = screenPoints[9] - itemPoints[9];
        itemProps.translationX += deltaX * (scaleX - 1F);
        itemProps.translationY += deltaY * (scaleY - 1F);
        updateAll();
    }

    /**
     * Bounds come first because the mapping of itemPoints needs both the rectangle and the display
     * matrix.
     */
    public void refreshPoints() {
        updateBounds();
        updateDisplayMatrix();
        drawMatrix.mapPoints(rotatedPoints, itemPoints);
        clip.getMatrix().mapPoints(viewPoints, contentPoints);
    }

    public abstract void drawContent(Canvas canvas);

    public abstract float[] getControlPoints(float offset);

    public float[] getCenter() {
        refreshPoints();
        return new float[]{rotatedPoints[8], rotatedPoints[9]};
    }

    public Matrix getDisplayMatrix() {
        return displayMatrix;
    }

    public float getItemWidth() {
        // The value comes from ItemGeometry.getAngleBetween over item and rotated points.
        return ItemGeometry.getAngleBetween(itemPoints, rotatedPoints);
    }

    public float[] getItemSizes() {
        return ItemGeometry.getLengthRatios(itemPoints, rotatedPoints);
    }

    /**
     * Returns the live array as of the last refresh; unlike getViewPoints it does not refresh
     * first.
     */
    public float[] getRotatedPoints() {
        return rotatedPoints;
    }

    public float[] getViewPoints() {
        refreshPoints();
        return viewPoints;
    }

    public RectF getItemRectF() {
        updateBounds();
        return new RectF(itemPoints[0], itemPoints[1], itemPoints[4], itemPoints[5]);
    }

    /**
     * Uses only the mask matrix, unlike getItemWidth, which measures after the clip matrix too.
     */
    public float getScaledWidth() {
        itemProps.getMatrix().mapPoints(screenPoints, itemPoints);
        return ItemGeometry.getAngleBetween(itemPoints, screenPoints);
    }

    public float[] getScaledSizes() {
        itemProps.getMatrix().mapPoints(screenPoints, itemPoints);
        return ItemGeometry.getLengthRatios(itemPoints, screenPoints);
    }

    /**
     * Returns a new array copied from the shared copy while the lock is held.
     */
    public float[] getGlMatrix() {
        synchronized (this) {
            return glMatrixCopy.clone();
        }
    }

    public int getTextureId() {
        return textureHolder.getTextureId();
    }

    /**
     * Center displacement produced by the mask matrix, in clip-local units.
     */
    public float[] getCenterOffset() {
        itemProps.getMatrix().mapPoints(screenPoints, itemPoints);
        return new float[]{screenPoints[8] - itemPoints[8], screenPoints[9] - itemPoints[9]};
    }

    public float[] getItemPoints() {
        return itemPoints;
    }

    public abstract int getMaskType();

    public int getType() {
        return type;
    }

    public boolean isTypeValid() {
        return type != -1;
    }

    // Checks whether the mask has been scaled below the minimum size
    public boolean isOutOfBounds() {
        // Uses itemPoints as last computed. Type 1 checks height only, so width 0.05 with height 1
        // gives false.
        if (itemProps.type == -1 || itemProps.type == 0) {
            return false;
        }
        float width = itemPoints[4] - itemPoints[0];
        float height = itemPoints[5] - itemPoints[1];
        float scaledWidth = itemProps.scaleX * width;
        float scaledHeight = itemProps.scaleY * height;
        if (itemProps.type == 1) {
            return scaledHeight <= 0.1F;
        } else {
            return scaledWidth <= 0.1F || scaledHeight <= 0.1F;
        }
    }

    public void postReleaseTexture() {
        // Without a player nothing is released; otherwise release runs wherever the poster
        // executes it.
        if (mPlayer != null) {
            mPlayer.post(this::releaseTexture);
        }
    }
}

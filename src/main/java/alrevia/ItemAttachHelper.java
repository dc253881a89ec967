/*
 * Combines four helpers, built from the view size, to adjust an item's drag and zoom, to filter
 * its rotation, and to report which edges, centers and rotation are attached. A drag goes through
 * attachPoint, which clears the zoom attacher and lets the snap helper compute the translation
 * from the guide helper's current flags, then hands the result to the guide helper. A zoom goes
 * through attachDistance, which resets the guide helper first. Each gesture path therefore clears
 * the helper of the other gesture before it runs, and reset clears all four.
 */
package alrevia;

import android.graphics.PointF;
import android.graphics.RectF;

public class ItemAttachHelper {

    /**
     * Zoom-time edge attacher; released at the start of every drag.
     */
    private final EdgeZoomAttacher moveHelper;
    /**
     * Drag guide whose start, end, top and bottom flags feed both the snap step and
     * getAttachState; reset at the start of every zoom.
     */
    private final AttachEdgeAtTranslate guideHelper;
    private final EdgeSnapHelper snapHelper;
    private final AttachRotateController rotateHelper;

    private final String TAG = "ItemAttachHelper";

    public ItemAttachHelper(int viewWidth, int viewHeight) {
        this.moveHelper = new EdgeZoomAttacher(viewWidth, viewHeight);
        this.guideHelper = new AttachEdgeAtTranslate(viewWidth, viewHeight);
        this.snapHelper = new EdgeSnapHelper(viewWidth, viewHeight);
        this.rotateHelper = new AttachRotateController();
    }

    /**
     * Returns the snap helper's vertical flag; attachPoint passes it to the guide helper as the
     * first of two flags.
     */
    private boolean isLeftAttached() {
        return this.snapHelper.isAttachedVertical();
    }

    private boolean isRightAttached() {
        return this.snapHelper.isAttachedHorizontal();
    }

    public float getRotationOffset(float rotation, float delta) {
        return this.rotateHelper.filterRotation(rotation, delta);
    }

    public PointF attachPoint(float dx, float dy, RectF itemRect, RectF boundsRect) {
        this.moveHelper.releaseAll();
        // The guide flags are read before this snap step, so the snap sees the guide state left by
        // the previous call; the same PointF is then given to the guide helper and returned.
        PointF computeTranslate = this.snapHelper.computeTranslate(dx, dy, isVerticalAttached(), isHorizontalAttached(), itemRect, boundsRect);
        this.guideHelper.applyTranslate(computeTranslate, dx, dy, isLeftAttached(), isRightAttached(), itemRect, boundsRect);
        return computeTranslate;
    }

    public float attachDistance(float scale, RectF itemRect, RectF boundsRect) {
        this.guideHelper.reset();
        return this.moveHelper.attachAtZoom(scale, itemRect, boundsRect);
    }

    public ItemFlags getAttachState() {
        ItemFlags itemFlags = new ItemFlags();
        itemFlags.verticalCenterAttached = this.snapHelper.isAttachedVertical();
        itemFlags.horizontalCenterAttached = this.snapHelper.isAttachedHorizontal();
        // An edge counts as attached when either the drag guide or the zoom attacher holds it.
        itemFlags.leftAttached = this.guideHelper.isStartLocked() || this.moveHelper.isLeftAttached();
        itemFlags.topAttached = this.guideHelper.isTopLocked() || this.moveHelper.isTopAttached();
        itemFlags.rightAttached = this.guideHelper.isEndLocked() || this.moveHelper.isRightAttached();
        itemFlags.bottomAttached = this.guideHelper.isBottomLocked() || this.moveHelper.isBottomAttached();
        itemFlags.rotationAttached = this.rotateHelper.isLocked();
        return itemFlags;
    }

    public boolean isRotationLocked() {
        return this.rotateHelper.isLocked();
    }

    public boolean isVerticalAttached() {
        return this.guideHelper.isAttachedStart() || this.guideHelper.isAttachedEnd();
    }

    public boolean isHorizontalAttached() {
        return this.guideHelper.isAttachedTop() || this.guideHelper.isAttachedBottom();
    }

    public void reset() {
        this.moveHelper.releaseAll();
        this.guideHelper.reset();
        this.snapHelper.reset();
        this.rotateHelper.reset();
    }
}

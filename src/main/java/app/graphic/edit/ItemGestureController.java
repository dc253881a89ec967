/*
 * Combines four snapping helpers into one controller for moving, scaling and rotating an item
 * inside a width-by-height area. Each gesture call first releases the helper of the other gesture:
 * a move releases the scale snaps and a scale resets the move locks. buildState merges the
 * helpers' flags into an ItemFlags for drawing guides, and reset clears all four between gestures.
 */
package app.graphic.edit;

import alrevia.ItemFlags;
import android.graphics.PointF;
import android.graphics.RectF;

import alrevia.AttachEdgeAtTranslate;
import alrevia.AttachRotateController;
import alrevia.EdgeSnapHelper;
import alrevia.EdgeZoomAttacher;

import strings.StringDecoder;

public class ItemGestureController {

    private final String TAG = StringDecoder.decode("", "");
    private final EdgeZoomAttacher scaleHelper;
    private final AttachEdgeAtTranslate moveHelper;
    private final EdgeSnapHelper pointHelper;
    private final AttachRotateController rotateHelper;


    public ItemGestureController(int width, int height) {
        this.scaleHelper = new EdgeZoomAttacher(width, height);
        this.moveHelper = new AttachEdgeAtTranslate(width, height);
        this.pointHelper = new EdgeSnapHelper(width, height);
        this.rotateHelper = new AttachRotateController();

    }

    private boolean isSnapX() {
        return this.pointHelper.isAttachedVertical();
    }

    private boolean isSnapY() {
        return this.pointHelper.isAttachedHorizontal();
    }

    public float computeRotation(float dx, float dy) {
        return rotateHelper.filterRotation(dx, dy);
    }

    /**
     * The center-snap helper computes the position using whether the move helper is already
     * attached to edges. The same PointF is then passed to the edge helper together with the
     * center-snap flags and is returned after that call.
     */
    public PointF computePosition(float dx, float dy, RectF current, RectF target) {

        scaleHelper.releaseAll();

        PointF position = pointHelper.computeTranslate(dx, dy,
                hasVerticalGuide(), hasHorizontalGuide(),
                current, target);

        moveHelper.applyTranslate(position, dx, dy,
                isSnapX(), isSnapY(),
                current, target);

        return position;
    }

    /**
     * Clears move locks so that edge flags during a zoom come only from the scale helper.
     */
    public float computeScale(float dx, RectF current, RectF target) {
        moveHelper.reset();
        return (scaleHelper.attachAtZoom(dx, current, target));
    }

    /**
     * Each edge is marked when either the move helper or the scale helper holds it.
     */
    public ItemFlags buildState() {
        ItemFlags state = new ItemFlags();
        state.verticalCenterAttached = pointHelper.isAttachedVertical();
        state.horizontalCenterAttached = pointHelper.isAttachedHorizontal();

        state.leftAttached = moveHelper.isStartLocked() || scaleHelper.isLeftAttached();
        state.topAttached = moveHelper.isTopLocked() || scaleHelper.isTopAttached();
        state.rightAttached = moveHelper.isEndLocked() || scaleHelper.isRightAttached();
        state.bottomAttached = moveHelper.isBottomLocked() || scaleHelper.isBottomAttached();
        state.rotationAttached = rotateHelper.isLocked();
        return state;
    }

    public boolean isRotationActive() {
        return rotateHelper.isLocked();
    }

    /**
     * True when the move helper is attached at its start or end edge; computePosition feeds this
     * to the center-snap helper.
     */
    public boolean hasVerticalGuide() {
        return moveHelper.isAttachedStart() || moveHelper.isAttachedEnd();
    }

    public boolean hasHorizontalGuide() {
        return moveHelper.isAttachedTop() || moveHelper.isAttachedBottom();
    }

    public void reset() {
        scaleHelper.releaseAll();
        moveHelper.reset();
        pointHelper.reset();
        rotateHelper.reset();
    }
}

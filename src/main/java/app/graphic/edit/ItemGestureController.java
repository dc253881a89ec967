package app.graphic.edit;

import android.graphics.PointF;
import android.graphics.RectF;

import strings.StringDecoder;

public class ItemGestureController {

    private final String TAG = StringDecoder.decode("", "");
    private final InputSurface scaleHelper;
    private final MoveHelper moveHelper;
    private final PointHelper pointHelper;
    private final CellPosition rotateHelper;


    public ItemGestureController(int width, int height) {
        this.scaleHelper = new InputSurface(width, height);
        this.moveHelper = new MoveHelper(width, height);
        this.pointHelper = new PointHelper(width, height);
        this.rotateHelper = new CellPosition();

    }

    private boolean isSnapX() {
        return this.pointHelper.isSnapX();
    }

    private boolean isSnapY() {
        return this.pointHelper.isSnapY();
    }

    public float computeRotation(float dx, float dy) {
        return rotateHelper.computeRotation(dx, dy);
    }

    public PointF computePosition(float dx, float dy, RectF current, RectF target) {

        scaleHelper.reset();

        PointF position = pointHelper.snapPosition(dx, dy,
                hasVerticalGuide(), hasHorizontalGuide(),
                current, target);

        moveHelper.adjustPosition(position, dx, dy,
                isSnapX(), isSnapY(),
                current, target);

        return position;
    }

    public float computeScale(float dx, RectF current, RectF target) {
        moveHelper.reset();
        return (scaleHelper.computeScale(dx, current, target));
    }

    public BorderState buildState() {
        BorderState state = new BorderState();
        state.horizontalGuide = pointHelper.isSnapX();
        state.verticalGuide = pointHelper.isSnapY();

        state.leftBorder = moveHelper.isLeftSnapped() || scaleHelper.isLeftSnapped();
        state.topBorder = moveHelper.isTopSnapped() || scaleHelper.isTopSnapped();
        state.rightBorder = moveHelper.isRightSnapped() || scaleHelper.isRightSnapped();
        state.bottomBorder = moveHelper.isBottomSnapped() || scaleHelper.isBottomSnapped();
        state.rotationActive = rotateHelper.isActive();
        return state;
    }

    public boolean isRotationActive() {
        return rotateHelper.isActive();
    }

    public boolean hasVerticalGuide() {
        return moveHelper.isVerticalSnapped() || moveHelper.isVerticalCenterSnapped();
    }

    public boolean hasHorizontalGuide() {
        return moveHelper.isHorizontalSnapped() || moveHelper.isHorizontalCenterSnapped();
    }

    public void reset() {
        scaleHelper.reset();
        moveHelper.reset();
        pointHelper.reset();
        rotateHelper.reset();
    }
}

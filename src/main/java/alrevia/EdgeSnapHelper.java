/*
 * Snaps the centre of a moving rectangle to the centre of its parent, on each axis, and returns a
 * fresh PointF with the translation to apply. An axis attaches when its predicted centre offset
 * falls under threshold, and then returns the exact correction. While attached it returns zero
 * until the drag summed while attached passes maxOffset; after that it passes the raw drag and
 * detaches once the predicted offset goes past threshold. An axis is processed only when it is not
 * scaling or its size equals the parent's within EPSILON. Attach state and sums persist between
 * calls until reset.
 */
package alrevia;

import android.graphics.PointF;
import android.graphics.RectF;

public class EdgeSnapHelper {
    // 浮点计算误差
    private final float EPSILON = 0.001f;
    private final int threshold;
    private float cumulativeX = 0;
    private float cumulativeY = 0;
    private boolean isAttachedY = false;
    private boolean isAttachedX = false;
    private boolean allowMoveX = true;
    private boolean allowMoveY = true;
    private final int maxOffset;

    public EdgeSnapHelper(int threshold, int maxOffset) {
        this.threshold = threshold;
        this.maxOffset = maxOffset;
        reset();
    }

    public PointF computeTranslate(float dx, float dy, boolean isScaleX, boolean isScaleY, RectF bounds, RectF parentBounds) {
        PointF displacement = new PointF(0, 0);
        float alignDeltaX = parentBounds.centerX() - bounds.centerX();
        float alignDeltaY = parentBounds.centerY() - bounds.centerY();
        // Lets a scaling axis still snap once its size matches the parent's.
        boolean widthStable = Math.abs(parentBounds.width() - bounds.width()) < EPSILON;
        boolean heightStable = Math.abs(parentBounds.height() - bounds.height()) < EPSILON;

        // 处理水平方向
        if (!isScaleX || widthStable) {
            if (!isAttachedX) {
                // Example: parent centerX 500 and bounds centerX 490 give alignDeltaX 10; with dx
                // 3 the prediction is 13, which attaches under a threshold of 16 and returns x =
                // -10.
                float predictedLeft = alignDeltaX + dx;
                if (Math.abs(predictedLeft) < threshold) {
                    displacement.x = -alignDeltaX;
                    isAttachedX = true;
                    cumulativeX = 0;
                    allowMoveX = false;
                } else {
                    allowMoveX = true;
                }
            } else {
                // While attached and locked, displacement.x stays at its initial 0.
                cumulativeX += dx;
                float predictedLeft = alignDeltaX + dx;

                // Uses allowMoveX from before this call's cumulative check, so detaching comes at
                // least one call after the sum passes maxOffset.
                if (allowMoveX && Math.abs(predictedLeft) > threshold) {
                    isAttachedX = false;
                }

                if (Math.abs(cumulativeX) > maxOffset) allowMoveX = true;
            }

        }

        // 处理垂直方向
        if (!isScaleY || heightStable) {
            if (!isAttachedY) {
                float predictedTop = alignDeltaY + dy;
                if (Math.abs(predictedTop) < threshold) {
                    displacement.y = -alignDeltaY;
                    isAttachedY = true;
                    cumulativeY = 0;
                    allowMoveY = false;
                } else {
                    allowMoveY = true;
                }
            } else {
                cumulativeY += dy;
                float predictedTop = alignDeltaY + dy;

                if (allowMoveY && Math.abs(predictedTop) > threshold) {
                    isAttachedY = false;
                }

                if (Math.abs(cumulativeY) > maxOffset) allowMoveY = true;
            }
        }

        // On an axis that was skipped this call, the result is dx or 0, depending on allowMoveX as
        // left by earlier calls.
        if (allowMoveX) displacement.x = dx;
        if (allowMoveY) displacement.y = dy;

        return displacement;
    }

    public boolean isAttachedVertical() {
        return isAttachedY;
    }

    public boolean isAttachedHorizontal() {
        return isAttachedX;
    }

    public void reset() {
        allowMoveY = true;
        allowMoveX = true;
        isAttachedX = isAttachedY = false;
        cumulativeX = cumulativeY = 0;
    }
}

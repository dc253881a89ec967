/*
 * Turns the raw per-frame translation of a moving rectangle into the translation to apply, so that
 * its edges stick to the edges of a canvas rectangle. Each applyTranslate call handles the X axis
 * (left, then right edge) and the Y axis (top, then bottom edge) separately, and writes the result
 * into the caller's PointF. On both axes the edge attaches when the predicted offset drops under
 * threshold and then holds. It is freed once the drag summed while attached passes maxOffset and
 * the predicted offset leaves the threshold. On a scaling axis, attachment instead follows whether
 * that dimension equals the canvas's. State carries from call to call, so reset starts a new
 * gesture, and the locked/attached queries report what the last call left.
 */
package alrevia;

import android.graphics.PointF;
import android.graphics.RectF;

public class AttachEdgeAtTranslate {
    private final String TAG = "AttachEdgeAtTranslate";
    // 浮点计算误差
    private final float EPSILON = 0.001f;
    /**
     * Snap distance in the same units as the bounds; attaching needs an offset strictly below it
     * and releasing needs one strictly above it.
     */
    private final int threshold;
    /**
     * How far the drag must add up while attached before movement is allowed again.
     */
    private final int maxOffset;
    /**
     * Sum of raw X translation since the last attach on the X axis; each new attach sets it back
     * to zero.
     */
    private float cumulativeX = 0;
    private float cumulativeY = 0;
    // 吸附状态标记
    private boolean isAttachStart = false;
    private boolean isAttachEnd = false;
    private boolean isAttachTop = false;
    private boolean isAttachBottom = false;
    /**
     * When true at the end of applyTranslate on a non-scaling axis, the raw translation replaces
     * whatever snap value was written to pointF.
     */
    private boolean allowMoveX = true;
    private boolean allowMoveY = true;
    // 缩放状态标记
    private boolean widthWasStable = false;
    private boolean heightWasStable = false;


    public AttachEdgeAtTranslate(int threshold, int maxOffset) {
        this.threshold = threshold;
        this.maxOffset = maxOffset;
        reset();
    }

    /**
     * pointF is both input and output: on a scaling axis, and on some attached paths, this method
     * does not write it, so its incoming value stays and (in scale mode) is even read.
     */
    public void applyTranslate(PointF pointF, float currentUnboundTransX, float currentUnboundTransY,
                               boolean isScaleVertical, boolean isScaleHorizontal, RectF currentBounds, RectF canvasBounds) {

        boolean isScaleX = isScaleHorizontal;
        boolean isScaleY = isScaleVertical;

        //非x轴缩放模式
        if (!isScaleX) {
            widthWasStable = false;
            // 计算左右边界偏移量
            float leftDistance = canvasBounds.left - currentBounds.left;        // 左侧偏移
            float rightDistance = canvasBounds.right - currentBounds.right;       // 右侧偏移

            // 左侧吸附逻辑
            if (!isAttachEnd) {
                if (!isAttachStart) {
                    // 预测下一帧位置
                    float predictedLeft = leftDistance + currentUnboundTransX; // 预测左偏移

                    // 触发吸附条件：距离小于阈值且未吸附
                    if (Math.abs(predictedLeft) < threshold) {
                        pointF.x = -leftDistance; // 修正位移，精确对齐边界
                        isAttachStart = true;   // 标记左侧吸附
                        cumulativeX = 0; // 清空累计偏移
                        allowMoveX = false; // 禁止水平位移
                    } else if (!isAttachEnd) {
                        allowMoveX = true;
                    }
                } else {
                    // Output stays zero while held, unless allowMoveX is true at the end, in which
                    // case the raw translation overwrites it.
                    pointF.x = 0;
                    // 累积超出方向的位移
                    cumulativeX += currentUnboundTransX;
                    // 预测下一帧位置
                    float predictedLeft = leftDistance + currentUnboundTransX;

                    // 解除吸附条件：超出阈值且允许移动
                    if (allowMoveX && Math.abs(predictedLeft) > threshold) {
                        isAttachStart = false;
                    }

                    // 累积超过阈值时允许移动
                    if (Math.abs(cumulativeX) > maxOffset) {
                        allowMoveX = true;
                    }
                }
            }

            // 检测宽度是否实际变化（考虑浮点误差）
            boolean widthChanged = Math.abs(canvasBounds.width() - currentBounds.width()) > EPSILON;
            // Reads isAttachStart after the left block, so a left attach made earlier in this same
            // call also skips the right edge.
            if (widthChanged && !isAttachStart) {
                // 右侧吸附逻辑
                // 左侧吸附激活时不处理右侧
                if (!isAttachEnd) {
                    // 预测下一帧位置
                    float predictedRight = rightDistance + currentUnboundTransX; // 预测右偏移

                    // 触发吸附条件：距离小于阈值且未激活左侧吸附
                    if (Math.abs(predictedRight) < threshold) {
                        pointF.x = -rightDistance;
                        isAttachEnd = true;
                        cumulativeX = 0; // 清空累计偏移
                        allowMoveX = false; // 禁止水平位移
                    } else {
                        allowMoveX = true;
                    }
                } else {
                    pointF.x = 0;
                    // 累积超出方向的位移
                    cumulativeX += currentUnboundTransX;
                    // 预测下一帧位置
                    float predictedRight = rightDistance + currentUnboundTransX;

                    // 解除吸附条件：超出阈值且允许移动
                    if (allowMoveX && Math.abs(predictedRight) > threshold) {
                        isAttachEnd = false;
                    }
                    // 累积超过阈值时允许移动
                    if (Math.abs(cumulativeX) > maxOffset) {
                        allowMoveX = true;
                    }
                }
            }
        } else {
            // X轴缩放模式
            // 宽度未发生变化时：
            if (Math.abs(canvasBounds.width() - currentBounds.width()) < EPSILON) {
                // Later equal-width frames free the axis only if the caller passed a non-zero
                // pointF.x, because this branch never writes it.
                if (!widthWasStable) {// 首次检测宽度稳定时激活吸附
                    isAttachStart = true;
                    isAttachEnd = true;
                    allowMoveX = false; // 禁止水平位移
                } else if (Math.abs(pointF.x) > 0) {
                    // 已有水平位移时解除吸附
                    isAttachStart = false;
                    isAttachEnd = false;
                    allowMoveX = true;
                }
            } else {
                // While the width differs from the canvas, X stays locked and no edge counts as
                // attached.
                allowMoveX = false; // 禁止水平位移
                isAttachStart = false;
                isAttachEnd = false;
            }
            // This stays true until a non-scaling frame clears it. reset also clears
            // heightWasStable.
            widthWasStable = true;
        }

        // Mirrors the X logic. Top takes the role of start and bottom of end, using cumulativeY,
        // allowMoveY and heightWasStable.
        if (!isScaleY) {
            heightWasStable = false;
            // 计算上下边界偏移量
            float topDistance = canvasBounds.top - currentBounds.top;  // 顶部偏移
            float bottomDistance = canvasBounds.bottom - currentBounds.bottom;  // 底部偏移

            // 顶部吸附逻辑
            if (!isAttachBottom) {
                if (!isAttachTop) {
                    // 预测下一帧位置
                    float predictedTop = topDistance + currentUnboundTransY; // 预测顶部偏移
                    // Same test as the left edge. topDistance -6 with currentUnboundTransY 2
                    // predicts -4, which attaches under a threshold of 10 and writes pointF.y = 6.
                    if (Math.abs(predictedTop) < threshold) {
                        pointF.y = -topDistance;
                        isAttachTop = true;
                        cumulativeY = 0;
                        allowMoveY = false;
                    } else if (!isAttachBottom) {
                        allowMoveY = true;
                    }
                } else {
                    pointF.y = 0;
                    cumulativeY += currentUnboundTransY;
                    // 预测下一帧位置
                    float predictedTop = topDistance + currentUnboundTransY;
                    if (allowMoveY && Math.abs(predictedTop) > threshold) {
                        isAttachTop = false;
                    }
                    if (Math.abs(cumulativeY) > maxOffset) {
                        allowMoveY = true;
                    }
                }
            }

            // 检测高度是否发生变化
            boolean heightChanged = Math.abs(canvasBounds.height() - currentBounds.height()) > EPSILON;
            // The bottom edge is considered only when the heights differ and the top is not
            // attached, which matches the width rule.
            if (heightChanged && !isAttachTop) {
                // 底部吸附逻辑
                if (!isAttachBottom) {
                    // 预测下一帧位置
                    float predictedBottom = bottomDistance + currentUnboundTransY; // 预测底部偏移
                    if (Math.abs(predictedBottom) < threshold) {
                        pointF.y = -bottomDistance;
                        isAttachBottom = true;
                        cumulativeY = 0;
                        allowMoveY = false;
                    } else {
                        allowMoveY = true;
                    }
                } else {
                    pointF.y = 0;
                    cumulativeY += currentUnboundTransY;
                    // 预测下一帧位置
                    float predictedBottom = bottomDistance + currentUnboundTransY;
                    if (allowMoveY && Math.abs(predictedBottom) > threshold) {
                        isAttachBottom = false;
                    }
                    if (Math.abs(cumulativeY) > maxOffset) {
                        allowMoveY = true;
                    }
                }
            }
        } else {
            // Y轴缩放模式
            if (Math.abs(canvasBounds.height() - currentBounds.height()) < EPSILON) {
                if (!heightWasStable) {// 首次检测高度稳定时激活吸附
                    isAttachTop = true;
                    isAttachBottom = true;
                    allowMoveY = false;
                } else if (Math.abs(pointF.y) > 0) {
                    // 已有垂直位移时解除吸附
                    isAttachTop = false;
                    isAttachBottom = false;
                    allowMoveY = true;
                }
            } else {
                allowMoveY = false;
                isAttachTop = false;
                isAttachBottom = false;
            }
            heightWasStable = true;
        }

        // 最终位移重置（根据吸附状态）
        if (allowMoveX && !isScaleX) pointF.x = currentUnboundTransX;
        if (allowMoveY && !isScaleY) pointF.y = currentUnboundTransY;
    }

    public boolean isAttachedBottom() {
        return isAttachBottom;
    }

    public boolean isAttachedEnd() {
        return isAttachEnd;
    }

    public boolean isAttachedStart() {
        return isAttachStart;
    }

    public boolean isAttachedTop() {
        return isAttachTop;
    }

    /**
     * 下边缘是否锁定？
     * true表示吸附后锁定，禁止移动
     */
    public boolean isBottomLocked() {
        // True from the bottom attach until the summed drag passes maxOffset. The other three lock
        // queries follow the same rule for their edge and axis.
        return isAttachBottom && !allowMoveY;
    }

    /**
     * 右边缘是否锁定？
     * true表示吸附后锁定，禁止移动
     */
    public boolean isEndLocked() {
        return isAttachEnd && !allowMoveX;
    }

    /**
     * 左边缘是否锁定？
     * true表示吸附后锁定，禁止移动
     */
    public boolean isStartLocked() {
        return isAttachStart && !allowMoveX;
    }

    /**
     * 上边缘是否锁定？
     * true表示吸附后锁定，禁止移动
     */
    public boolean isTopLocked() {
        return isAttachTop && !allowMoveY;
    }

    /**
     * 重置所有状态标记为初始值
     */
    public void reset() {
        // 解除所有锁定（允许后续移动）
        allowMoveX = true;
        allowMoveY = true;

        // 重置吸附状态（默认未吸附任何边缘）
        isAttachStart = false;
        isAttachEnd = false;
        isAttachTop = false;
        isAttachBottom = false;

        // 清除稳定性标记（重新检测首次缩放稳定性）
        widthWasStable = false;
        heightWasStable = false;

        // 清空累积偏移量
        cumulativeX = 0;
        cumulativeY = 0;
    }

    @Override
    public String toString() {
        // Debug dump of the cumulative offsets and the attach and move flags, one per line. The
        // stability flags are not included.
        return "AttachEdgeAtTranslate :mCumulativeX = " + cumulativeX + "\n" +
                "mCumulativeY = " + cumulativeY + "\n" +
                "mIsAttachStart = " + isAttachStart + "\n" +
                "mIsAttachEnd = " + isAttachEnd + "\n" +
                "mIsAttachTop = " + isAttachTop + "\n" +
                "mIsAttachBottom = " + isAttachBottom + "\n" +
                "mIsAllowMoveAlongX = " + allowMoveX + "\n" +
                "mIsAllowMoveAlongY = " + allowMoveY;
    }
}

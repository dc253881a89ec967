/*
 * Base state for a timed visual effect: 4x4 position and texture matrices that start as identity,
 * a speed, a layer, a clip rectangle and a progress value. Callers pass a fraction in [0, 2] to
 * updateProgress. Values up to 1 are the forward pass, and values above 1 are shifted back into
 * [0, 1] with reversed set. The result is then reshaped by the interpolator when one is present.
 * The base getEffectType returns -1.
 */
package graphics.effect;

import android.animation.TimeInterpolator;
import android.graphics.Matrix;
import android.graphics.RectF;

import app.util.MatrixUtils;

import com.jalralin.graphics.entity.AnimationParams;

public class BaseEffect {
    protected RectF clipRect;
    protected boolean hasCustomMatrix;
    protected AnimationParams item;
    protected TimeInterpolator interpolator;
    protected int layer;
    protected boolean reversed;
    /**
     * Both matrices hold 16 floats for a 4x4 matrix and are set to identity by the constructor.
     */
    protected float[] positionMatrix = new float[16];
    protected float[] textureMatrix = new float[16];
    protected float speed = 1.0f;
    protected float progress;
    protected Matrix transform = new Matrix();
    /**
     * Receives a copy of the values passed to setCustomMatrix, so later changes to the caller's
     * array do not reach this effect.
     */
    protected float[] tmpMatrixValues = new float[16];
    protected RectF rect;

    public BaseEffect() {
        this.layer = 0;
        this.rect = new RectF();
        MatrixUtils.setIdentity(this.positionMatrix);
        MatrixUtils.setIdentity(this.textureMatrix);
    }

    public float[] getPositionMatrix() {
        return this.positionMatrix;
    }

    public float getSpeed() {
        return this.speed;
    }

    public int getLayer() {
        return this.layer;
    }

    public float[] getTextureMatrix() {
        return this.textureMatrix;
    }

    public int getEffectType() {
        return -1;
    }

    public Matrix getTransform() {
        return this.transform;
    }

    /**
     * Restores only speed, the Android transform and the position matrix; the texture matrix,
     * progress, reversed flag, layer and stored custom values keep their current state.
     */
    public void reset() {
        this.speed = 1.0f;
        this.transform.reset();
        MatrixUtils.setIdentity(this.positionMatrix);
    }

    /**
     * The values array must hold at least 16 floats or arraycopy throws; hasCustomMatrix stays
     * true until setClipRect clears it.
     */
    public void setCustomMatrix(float[] values) {
        this.hasCustomMatrix = true;
        System.arraycopy(values, 0, this.tmpMatrixValues, 0, 16);
    }

    public void setItem(AnimationParams animationParams) {
        this.item = animationParams;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * Setting a clip rect turns custom matrix mode off; the rect is kept by reference, not copied.
     */
    public void setClipRect(RectF clipRect) {
        this.hasCustomMatrix = false;
        this.clipRect = clipRect;
    }

    /**
     * Example: a fraction of 1.5 gives progress 0.5 with reversed true, and only then does the
     * interpolator reshape the 0.5.
     */
    public void updateProgress(float fraction) {
        applyProgress(fraction);
        TimeInterpolator timeInterpolator = this.interpolator;
        if (timeInterpolator != null) {
            // The interpolator runs after the reversal mapping, so it shapes each half over its
            // own 0 to 1 range.
            this.progress = timeInterpolator.getInterpolation(this.progress);
        }
    }

    // Values above 1 mean the second (reversed) half of the animation
    protected void applyProgress(float fraction) {
        boolean isReversed;
        // Clamped to [0, 2]: -0.3 becomes 0 (forward), and 2.4 becomes 2, which gives progress 1
        // with reversed true.
        float min = Math.min(Math.max(0.0f, fraction), 2.0f);
        if (min <= 1.0f) {
            this.progress = min;
            isReversed = false;
        } else {
            this.progress = min - 1.0f;
            isReversed = true;
        }
        this.reversed = isReversed;
    }
}

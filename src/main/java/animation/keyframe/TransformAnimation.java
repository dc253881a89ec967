package animation.keyframe;

import android.graphics.Matrix;
import android.graphics.PointF;

import animatable.AnimatableTransform;
import layer.BaseLayer;
import value.Keyframe;
import value.ScaleXY;
import value.ValueCallback;

import com.airbnb.lottie.k_2;

import java.util.Collections;

/**
 * Builds a layer's 2D transform from optional keyframe animations for anchor point, position,
 * scale, rotation and skew, and also holds the opacity animations. A property missing from the
 * AnimatableTransform stays null and is skipped in every method.
 */
public class TransformAnimation {


    private BaseKeyframeAnimation<PointF, PointF> anchorPoint;
    private BaseKeyframeAnimation<?, PointF> position;
    private BaseKeyframeAnimation<ScaleXY, ScaleXY> scale;
    private BaseKeyframeAnimation<Float, Float> rotation;
    private FloatKeyframeAnimation skew;
    private final Matrix skewMatrix1;
    private final Matrix skewMatrix2;
    private final Matrix skewMatrix3;
    private final float[] matrixValues;
    private FloatKeyframeAnimation skewAngle;
    private BaseKeyframeAnimation<Integer, Integer> opacity;
    private BaseKeyframeAnimation<?, Float> startOpacity;
    private BaseKeyframeAnimation<?, Float> endOpacity;

    private final Matrix matrix = new Matrix();

    public TransformAnimation(AnimatableTransform transform) {
        this.anchorPoint = transform.getAnchorPoint() == null ? null : transform.getAnchorPoint().createAnimation();
        this.position = transform.getPosition() == null ? null : transform.getPosition().createAnimation();
        this.scale = transform.getScale() == null ? null : transform.getScale().createAnimation();
        this.rotation = transform.getRotation() == null ? null : transform.getRotation().createAnimation();
        this.skew = transform.getSkew() == null ? null : (FloatKeyframeAnimation) transform.getSkew().createAnimation();
        // The skew scratch matrices and the 9-float buffer exist only when a skew animation
        // exists. getMatrix reads them only inside its skew branch, so null is fine otherwise.
        if (this.skew != null) {
            skewMatrix1 = new Matrix();
            skewMatrix2 = new Matrix();
            skewMatrix3 = new Matrix();
            matrixValues = new float[9];
        } else {
            skewMatrix1 = null;
            skewMatrix2 = null;
            skewMatrix3 = null;
            matrixValues = null;
        }
        this.skewAngle = transform.getSkewAngle() == null ? null : (FloatKeyframeAnimation) transform.getSkewAngle().createAnimation();
        // opacity is not final and has no else branch, so it keeps the default null when the
        // transform has no opacity.
        if (transform.getOpacity() != null) {
            opacity = transform.getOpacity().createAnimation();
        }
        if (transform.getStartOpacity() != null) {
            startOpacity = transform.getStartOpacity().createAnimation();
        } else {
            startOpacity = null;
        }
        if (transform.getEndOpacity() != null) {
            endOpacity = transform.getEndOpacity().createAnimation();
        } else {
            endOpacity = null;
        }
    }

    private void clearMatrixValues() {
        for (int i = 0; i < 9; i++) {
            matrixValues[i] = 0;
        }
    }


    /**
     * Add all animations in this transform to the layer's animations so they get run.
     */
    public void addAnimationsToLayer(BaseLayer layer) {
        layer.addAnimation(opacity);
        layer.addAnimation(startOpacity);
        layer.addAnimation(endOpacity);

        layer.addAnimation(anchorPoint);
        layer.addAnimation(position);
        layer.addAnimation(scale);
        layer.addAnimation(rotation);

        layer.addAnimation(skew);
        layer.addAnimation(skewAngle);
    }

    public void addUpdateListener(BaseKeyframeAnimation.AnimationListener listener) {
        if (opacity != null) {
            opacity.addUpdateListener(listener);
        }
        if (startOpacity != null) {
            startOpacity.addUpdateListener(listener);
        }
        if (endOpacity != null) {
            endOpacity.addUpdateListener(listener);
        }

        if (anchorPoint != null) {
            anchorPoint.addUpdateListener(listener);
        }
        if (position != null) {
            position.addUpdateListener(listener);
        }
        if (scale != null) {
            scale.addUpdateListener(listener);
        }
        if (rotation != null) {
            rotation.addUpdateListener(listener);
        }

        if (skew != null) {
            skew.addUpdateListener(listener);
        }
        if (skewAngle != null) {
            skewAngle.addUpdateListener(listener);
        }
    }

    /**
     * Returns true when the property is handled here. A missing anchor point, position, scale,
     * rotation or opacity is replaced by a ValueCallbackAnimation seeded with a default: a new
     * PointF, a new ScaleXY, 0 rotation or 100 opacity.
     */
    public <T> boolean applyValueCallback(T property, ValueCallback<T> callback) {
        if (property == k_2.e) {
            if (this.anchorPoint == null) {
                this.anchorPoint = new ValueCallbackAnimation(callback, new PointF());
                return true;
            }
            this.anchorPoint.setValueCallback((ValueCallback<PointF>) callback);
            return true;
        } else if (property == k_2.f) {
            if (this.position == null) {
                this.position = new ValueCallbackAnimation(callback, new PointF());
                return true;
            }
            this.position.setValueCallback((ValueCallback<PointF>) callback);
            return true;
        } else if (property == k_2.k) {
            if (this.scale == null) {
                this.scale = new ValueCallbackAnimation(callback, new ScaleXY());
                return true;
            }
            this.scale.setValueCallback((ValueCallback<ScaleXY>) callback);
            return true;
        } else if (property == k_2.l) {
            if (this.rotation == null) {
                this.rotation = new ValueCallbackAnimation(callback, 0f);
                return true;
            }
            this.rotation.setValueCallback((ValueCallback<Float>) callback);
            return true;
        } else if (property == k_2.c) {
            if (opacity == null) {
                this.opacity = new ValueCallbackAnimation(callback, 100);
                return true;
            }
            opacity.setValueCallback((ValueCallback<Integer>) callback);
            return true;
        } else if (property == k_2.y && this.startOpacity != null) {
            if (startOpacity == null) {
                this.startOpacity = new ValueCallbackAnimation(callback, 100);
                return true;
            }
            startOpacity.setValueCallback((ValueCallback<Float>) callback);
            return true;
        } else if (property == k_2.z && this.endOpacity != null) {
            if (endOpacity == null) {
                this.endOpacity = new ValueCallbackAnimation(callback, 100);
                return true;
            }
            endOpacity.setValueCallback((ValueCallback<Float>) callback);
            return true;
        } else if (property == k_2.m && this.skew != null) {
            if (this.skew == null) {
                this.skew = new FloatKeyframeAnimation(Collections.singletonList(new Keyframe<Float>(0f)));
            }
            this.skew.setValueCallback((ValueCallback<Float>) callback);
            return true;
        } else if (property == k_2.n && this.skewAngle != null) {
            if (this.skewAngle == null) {
                this.skewAngle = new FloatKeyframeAnimation(Collections.singletonList(new Keyframe<Float>(0f)));
            }
            this.skewAngle.setValueCallback((ValueCallback<Float>) callback);
            return true;
        }
        return false;
    }

    public BaseKeyframeAnimation<?, Integer> getOpacity() {
        return opacity;
    }

    public BaseKeyframeAnimation<?, Float> getStartOpacity() {
        return startOpacity;
    }

    public BaseKeyframeAnimation<?, Float> getEndOpacity() {
        return endOpacity;
    }

    /**
     * Each step pre-multiplies, so a point is transformed in reverse order: shifted by minus the
     * anchor, then scaled, skewed, rotated, and finally moved by position. Zero or unit values
     * skip their call. The same matrix instance is reset and returned on every call.
     */
    public Matrix getMatrix() {
        matrix.reset();

        if (position != null) {
            PointF position = this.position.getValue();
            if (position.x != 0 || position.y != 0) {
                matrix.preTranslate(position.x, position.y);
            }
        }

        if (rotation != null) {
            float rotationValue;
            // A ValueCallbackAnimation is not a FloatKeyframeAnimation, so the cast in the else
            // branch would fail for it.
            if (rotation instanceof ValueCallbackAnimation) {
                rotationValue = rotation.getValue();
            } else {
                rotationValue = ((FloatKeyframeAnimation) rotation).getFloatValue();
            }
            if (rotationValue != 0) {
                matrix.preRotate(rotationValue);
            }
        }

        if (skew != null) {
            // The skew axis is at 90 minus skewAngle degrees. With no skewAngle, cos is 0 and sin
            // is 1, the same as skewAngle 0. A skew of 45 degrees gives tanAngle 1.
            float cosAngle = skewAngle == null ? 0 : (float) Math.cos(
                    Math.toRadians(-skewAngle.getFloatValue() + 90));
            float sinAngle =
                    skewAngle == null ? 1 : (float) Math.sin(
                            Math.toRadians(-skewAngle.getFloatValue() + 90));
            float tanAngle = (float) Math.tan(Math.toRadians(skew.getFloatValue()));

            // | cosAngle -sinAngle  0 |   |  1  tanAngle  0 |   |  cosAngle  sinAngle  0 |
            // | sinAngle  cosAngle  0 | * |  0      1     0 | * | -sinAngle  cosAngle  0 |
            // |    0         0      1 |   |  0      0     1 |   |     0         0      1 |
            clearMatrixValues();
            // Matrix values are row-major: indexes 0 and 1 form the first row, 3 and 4 the second
            // row, and 8 is the perspective scale. Clearing the buffer first keeps the translation
            // and perspective slots at zero.
            matrixValues[0] = cosAngle;
            matrixValues[1] = sinAngle;
            matrixValues[3] = -sinAngle;
            matrixValues[4] = cosAngle;
            matrixValues[8] = 1f;
            skewMatrix1.setValues(matrixValues);

            clearMatrixValues();
            matrixValues[0] = 1f;
            matrixValues[3] = tanAngle;
            matrixValues[4] = 1f;
            matrixValues[8] = 1f;
            skewMatrix2.setValues(matrixValues);

            clearMatrixValues();
            matrixValues[0] = cosAngle;
            matrixValues[1] = -sinAngle;
            matrixValues[3] = sinAngle;
            matrixValues[4] = cosAngle;
            matrixValues[8] = 1f;
            skewMatrix3.setValues(matrixValues);

            // preConcat multiplies on the right, so skewMatrix3 ends up as skewMatrix3 ×
            // skewMatrix2 × skewMatrix1. Applied to a point, skewMatrix1 acts first.
            skewMatrix2.preConcat(skewMatrix1);
            skewMatrix3.preConcat(skewMatrix2);
            matrix.preConcat(skewMatrix3);
        }

        if (scale != null) {
            ScaleXY scaleValue = this.scale.getValue();
            if (scaleValue.getScaleX() != 1 || scaleValue.getScaleY() != 1) {
                matrix.preScale(scaleValue.getScaleX(), scaleValue.getScaleY());
            }
        }

        if (anchorPoint != null) {
            PointF anchorPoint = this.anchorPoint.getValue();
            if (anchorPoint.x != 0f || anchorPoint.y != 0f) {
                matrix.preTranslate(-anchorPoint.x, -anchorPoint.y);
            }
        }
        return matrix;
    }

    /**
     * Transform for the copy at index "amount" of a repeater. Translation and rotation scale
     * linearly, while scale compounds through pow. For example, position 10 with amount 3 gives
     * 30, and scale 2 with amount 3 gives 8. Skew is ignored, and rotation pivots on the anchor
     * point instead of shifting by it. This method shares the same matrix instance as getMatrix.
     */
    public Matrix getMatrixForRepeater(float amount) {
        PointF position = this.position == null ? null : this.position.getValue();
        ScaleXY scale = this.scale == null ? null : this.scale.getValue();
        matrix.reset();
        if (position != null) {
            matrix.preTranslate(position.x * amount, position.y * amount);
        }
        if (scale != null) {
            double scaleX = Math.pow(scale.getScaleX(), amount);
            double scaleY = Math.pow(scale.getScaleY(), amount);
            matrix.preScale((float) scaleX, (float) scaleY);
        }
        if (rotation != null) {
            // getValue is used for both animation types here, unlike getMatrix.
            float rotation = this.rotation.getValue();

            PointF anchorPoint = this.anchorPoint == null ? null : this.anchorPoint.getValue();
            matrix.preRotate(rotation * amount,
                    anchorPoint == null ? 0 : anchorPoint.x, anchorPoint == null ? 0 : anchorPoint.y);
        }
        return matrix;
    }

    /**
     * Every present animation receives the same progress value.
     */
    public void setProgress(float progress) {
        if (opacity != null) {
            opacity.setProgress(progress);
        }
        if (startOpacity != null) {
            startOpacity.setProgress(progress);
        }
        if (endOpacity != null) {
            endOpacity.setProgress(progress);
        }

        if (anchorPoint != null) {
            anchorPoint.setProgress(progress);
        }
        if (position != null) {
            position.setProgress(progress);
        }
        if (scale != null) {
            scale.setProgress(progress);
        }
        if (rotation != null) {
            rotation.setProgress(progress);
        }

        if (skew != null) {
            skew.setProgress(progress);
        }
        if (skewAngle != null) {
            skewAngle.setProgress(progress);
        }
    }
}

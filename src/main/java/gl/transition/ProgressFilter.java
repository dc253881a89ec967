package gl.transition;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.view.animation.PathInterpolator;

import app.util.DeviceCapabilities;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * An animation filter driven by one progress value in 0..1. Subclasses give the keyframe ends
 * (createXValues) and, per keyframe segment, the two inner control points of a cubic easing
 * curve (createControlPoints); the progress handed to the shader is eased inside each segment
 * and keeps the segment's ends. The shader reads progress, index, inputSize and lowDevice.
 */
public abstract class ProgressFilter extends GPUImageFilter {

    protected int index;
    protected final SegmentInterpolator interpolator = new SegmentInterpolator();

    private final boolean lowDevice;
    private boolean enabled = true;
    private float progress;
    private int width;
    private int height;

    private int progressLocation = -1;
    private int indexLocation = -1;
    private int inputSizeLocation = -1;
    private int lowDeviceLocation = -1;

    public ProgressFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
        lowDevice = DeviceCapabilities.isLowEndDeviceCached(context);
        interpolator.setXValues(createXValues());
        interpolator.setControlPoints(createControlPoints());
    }

    protected abstract float[] createXValues();

    protected abstract PointF[][] createControlPoints();

    @Override
    public void onInit() {
        super.onInit();
        progressLocation = GLES20.glGetUniformLocation(getProgram(), "progress");
        indexLocation = GLES20.glGetUniformLocation(getProgram(), "index");
        inputSizeLocation = GLES20.glGetUniformLocation(getProgram(), "inputSize");
        lowDeviceLocation = GLES20.glGetUniformLocation(getProgram(), "lowDevice");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (progressLocation >= 0) {
            GLES20.glUniform1f(progressLocation, interpolator.getInterpolation(progress));
        }
        if (indexLocation >= 0) {
            GLES20.glUniform1i(indexLocation, index);
        }
        if (inputSizeLocation >= 0) {
            GLES20.glUniform2f(inputSizeLocation, width, height);
        }
        if (lowDeviceLocation >= 0) {
            GLES20.glUniform1i(lowDeviceLocation, lowDevice ? 1 : 0);
        }
    }

    /**
     * Chooses the shader variant; subclasses with per-variant keyframes rebuild the interpolator.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The size of the picture being animated, passed to the shader as inputSize.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Piecewise easing: the segment ending at xValues[i] starts at the previous end (0 for the
     * first) and is eased by the cubic curve (0,0), controlPoints[i][0], controlPoints[i][1], (1,1).
     * Progress past the last end is returned unchanged.
     */
    public static class SegmentInterpolator {
        private float[] xValues = new float[0];
        private PathInterpolator[] curves = new PathInterpolator[0];

        public void setXValues(float[] xValues) {
            this.xValues = xValues;
        }

        public void setControlPoints(PointF[][] controlPoints) {
            curves = new PathInterpolator[controlPoints.length];
            for (int i = 0; i < controlPoints.length; i++) {
                PointF p1 = controlPoints[i][0];
                PointF p2 = controlPoints[i][1];
                curves[i] = new PathInterpolator(p1.x, p1.y, p2.x, p2.y);
            }
        }

        public float getInterpolation(float progress) {
            float start = 0f;
            for (int i = 0; i < xValues.length && i < curves.length; i++) {
                float end = xValues[i];
                if (progress <= end) {
                    if (end <= start) {
                        return end;
                    }
                    float t = Math.max(0f, (progress - start) / (end - start));
                    return start + curves[i].getInterpolation(t) * (end - start);
                }
                start = end;
            }
            return progress;
        }
    }
}

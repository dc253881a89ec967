/*
 * GPUImageFilter subclass that looks up named uniforms in its program during onInit and feeds
 * animation state to them through setters; each setter stores the value in a field and passes it
 * to the base class uniform helper. The locations stay -1 until onInit runs, and a uniform that
 * the shader does not declare also resolves to -1.
 */
package app.config2;

import android.content.Context;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Base of the clip animation and transition filters: draws the frame through its shader and
 * hands the shader the animation's progress, timing and sizes.
 */
public class DefaultFilter extends GPUImageFilter {
    /**
     * The stored values let setVisible resend the latest progress when the filter becomes visible
     * again.
     */
    protected boolean visible = true;
    protected float progress;
    protected float startTime;
    protected float duration;
    protected float effectValue;
    protected int transitionFlag;

    /**
     * -1 is what glGetUniformLocation returns for an undeclared uniform, and GL ignores uniform
     * writes to location -1, so shaders that omit some of these names still work.
     */
    private int progressLocation = -1;
    private int startTimeLocation = -1;
    private int durationLocation = -1;
    private int effectValueLocation = -1;
    private int transitionFlagLocation = -1;
    private int frameSizeLocation = -1;
    private int outputSizeLocation = -1;

    public DefaultFilter(Context context) {
        super(context);
    }

    public DefaultFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit, because the program exists only once the base class has
        // built it.
        progressLocation = GLES20.glGetUniformLocation(getProgram(), "progress");
        startTimeLocation = GLES20.glGetUniformLocation(getProgram(), "startTime");
        durationLocation = GLES20.glGetUniformLocation(getProgram(), "duration");
        effectValueLocation = GLES20.glGetUniformLocation(getProgram(), "effectValue");
        transitionFlagLocation = GLES20.glGetUniformLocation(getProgram(), "transitionFlag");
        frameSizeLocation = GLES20.glGetUniformLocation(getProgram(), "frameSize");
        outputSizeLocation = GLES20.glGetUniformLocation(getProgram(), "outputSize");
    }

    public boolean isReady() {
        return isInitialized();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * An invisible filter draws its frame at progress 0, as before the animation starts.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        setFloat(progressLocation, visible ? progress : 0);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Progress is stored even while the filter is invisible; only the value sent to the shader
        // is forced to 0.
        setFloat(progressLocation, visible ? progress : 0);
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
        setFloat(startTimeLocation, startTime);
    }

    public void setDuration(float duration) {
        this.duration = duration;
        setFloat(durationLocation, duration);
    }

    public void setEffectValue(float effectValue) {
        this.effectValue = effectValue;
        setFloat(effectValueLocation, effectValue);
    }

    public void setTransitionFlag(int transitionFlag) {
        this.transitionFlag = transitionFlag;
        setInteger(transitionFlagLocation, transitionFlag);
    }

    public void setFrameSize(int width, int height) {
        // Sizes are sent as floats: 1080 by 1920 becomes vec2(1080.0, 1920.0).
        setFloatVec2(frameSizeLocation, new float[]{width, height});
    }

    public void setOutputSize(int width, int height) {
        setFloatVec2(outputSizeLocation, new float[]{width, height});
    }
}

/*
 * Extends DefaultFilter with two more uniforms, the effect type and a separate transition
 * progress, and runs the given fragment shader over GPUImage's standard vertex shader.
 */
package app.config2;

import android.content.Context;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Transition filter whose fragment shader comes from the effect library, for effect types 100
 * and up.
 */
public class NativeFilter extends DefaultFilter {
    private int effectType;
    private float transitionProgress;
    private int effectTypeLocation = -1;
    private int transitionProgressLocation = -1;

    public NativeFilter(Context context, String fragmentShader, int effectType) {
        super(context, GPUImageFilter.NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.effectType = effectType;
    }

    @Override
    public void onInit() {
        super.onInit();
        effectTypeLocation = GLES20.glGetUniformLocation(getProgram(), "effectType");
        transitionProgressLocation = GLES20.glGetUniformLocation(getProgram(), "transitionProgress");
        // Resends the type given to the constructor, because the uniform location was unknown when
        // the type was first stored.
        setEffectType(effectType);
    }

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
        // Before onInit the location is still -1, so the value is only kept in the field until
        // onInit sends it.
        setInteger(effectTypeLocation, effectType);
    }

    public void setTransitionProgress(float transitionProgress) {
        this.transitionProgress = transitionProgress;
        setFloat(transitionProgressLocation, transitionProgress);
    }
}

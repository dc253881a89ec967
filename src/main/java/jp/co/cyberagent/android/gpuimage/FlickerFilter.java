/*
 * Drives a flicker effect by feeding per-frame uniform values to a shader program. onInit looks up
 * four uniform locations. Before each draw, onDrawArraysPre calls updateFlicker, which turns
 * getFrameTime into a frame index and redraws random flash and intensity every few frames. When
 * enabled, updatePhase then overrides phase and intensity inside a 90-frame cycle. The values stay
 * in fields between frames, and the uniforms are then uploaded.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;
import app.image.ImageUtils;

public class FlickerFilter extends TimedEffectFilter {
    private static final String vertexShader = StringDecoder.decode("","");
    private static final String fragmentShader = StringDecoder.decode("","");
    private float intensity;
    private float flash;
    private int intensityLocation;
    private int flashLocation;
    private boolean enabled;

    private int enabledLocation;

    private int phase;
    private int phaseLocation;

    public FlickerFilter(Context context) {
        super(context, StringDecoder.decode("",""), StringDecoder.decode("",""));
    }
    private void updatePhase() {
        final int frames = 90;
        // Frames 7–9 give phase 1, frames 10–11 give phase 2, and frame 12 gives phase 1, because
        // each earlier check catches its overlap. For example, a frame time of 3.4 gives frame
        // 102, and 102 % 90 = 12, so phase is 1.
        int frame = (int) Math.floor(getFrameTime() / 0.033333335F) % frames;
        if (inRange(frame, 9, 7))  {
            phase = 1;
            intensity = 0.14f;
            return;
        }
        if (inRange(frame, 11, 9)) {
            phase = 2;
            intensity = 0.16f;
            return;
        }
        if (inRange(frame, 12, 11)) {
            phase = 1;
            intensity = 0.14f;
            return;
        }
        // Intensity keeps the value set by updateFlicker.
        phase = 0;
    }
    /**
     * Both bounds are inclusive, and the upper bound comes before the lower.
     */
    private boolean inRange(int n, int hi, int lo) {
        return n >= lo && n <= hi;
    }

    private void updateFlicker() {
        int frame = (int) Math.floor(getFrameTime() / 0.033333335F);
        float r = ImageUtils.nextRandomFloat(frame);
        float r2 = ImageUtils.nextRandomFloat(frame);

        float effect = getEffectValue();
        int interval = (int) ImageUtils.mixPiecewise(5.0, 3.0, 1.0, effect);
        // The second test forces a first draw while both values are still at their initial zero.
        if (frame % interval == 0 || (flash == 0 && intensity == 0)) {
            flash = ImageUtils.clamp(r2,0.5f,1.0f);
            // Enabled picks a range of 0.18–0.20 from r; disabled picks a range of 0.1–0.2 from
            // r2.
            intensity = (enabled ? 1 : 0) * ImageUtils.clamp(r,0.18f,0.20f) + (1 - (enabled ? 1 : 0)) * ImageUtils.clamp(r2,0.1f,0.2f);
        }

        if (enabled) updatePhase();
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Runs every draw, so the flicker values advance with frame time.
        updateFlicker();
        // Uniforms that were not found in the program are skipped
        if (intensityLocation != -1) {
            GLES20.glUniform1f(intensityLocation, intensity);
        }
        if (flashLocation != -1) {
            GLES20.glUniform1f(flashLocation, flash);
        }
        if (enabledLocation != -1) {
            GLES20.glUniform1f(enabledLocation, enabled ? 1.0f : 0.0f);
        }
        if (phaseLocation != -1) {
            GLES20.glUniform1i(phaseLocation, phase);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Uniforms are looked up in mGLProgId after super.onInit.
        intensityLocation = GLES20.glGetUniformLocation(mGLProgId,StringDecoder.decode("",""));
        flashLocation = GLES20.glGetUniformLocation(mGLProgId,StringDecoder.decode("",""));
        enabledLocation = GLES20.glGetUniformLocation(mGLProgId,StringDecoder.decode("",""));
        phaseLocation = GLES20.glGetUniformLocation(mGLProgId,StringDecoder.decode("",""));
    }
}

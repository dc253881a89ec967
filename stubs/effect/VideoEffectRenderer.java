/*
 * Stand-in for the video effect renderer of the render engine (the pass of render.ClipRenderer2
 * that places a clip's frame over its background and runs the clip's effect), whose shaders this
 * copy lacks. It keeps the parameters its caller sets, places the input with the clip's aspect
 * matrix (mirrored/flipped as asked) and draws it otherwise unchanged (GLFilter's pass-through).
 */
package effect;

import android.content.Context;
import android.opengl.Matrix;

import com.jalralin.instashot.videoengine.VideoClip2;

import app.filter.GLFilter;
import app.render.BackgroundInfo;

public class VideoEffectRenderer extends GLFilter {
    private final float[] clipMatrix = new float[16];
    private boolean initOption;
    private int inputWidth;
    private int inputHeight;
    private boolean flip;
    private boolean mirror;
    private boolean drawOverlay;
    private VideoClip2 clip;
    private BackgroundInfo background;
    private long timestamp;
    private int outputFrameBuffer;

    public VideoEffectRenderer(Context context) {
        super(context);
        Matrix.setIdentityM(clipMatrix, 0);
    }

    public void setInitOption(boolean initOption) {
        this.initOption = initOption;
    }

    public void setInputSize(int width, int height) {
        this.inputWidth = width;
        this.inputHeight = height;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setDrawOverlay(boolean drawOverlay) {
        this.drawOverlay = drawOverlay;
    }

    public void setClipParams(VideoClip2 clip, float[] matrix, BackgroundInfo background) {
        this.clip = clip;
        this.background = background;
        System.arraycopy(matrix, 0, clipMatrix, 0, 16);
    }

    public void updateClip(VideoClip2 clip) {
        this.clip = clip;
    }

    public void setTransform(float[] matrix, long timestamp) {
        this.timestamp = timestamp;
        setTransformMatrix(matrix);
    }

    public void setOutputFrameBuffer(int frameBuffer) {
        this.outputFrameBuffer = frameBuffer;
    }

    public boolean draw(int textureId) {
        float[] mvp = new float[16];
        System.arraycopy(clipMatrix, 0, mvp, 0, 16);
        Matrix.scaleM(mvp, 0, mirror ? -1 : 1, flip ? -1 : 1, 1);
        setMvpMatrix(mvp);
        return draw(textureId, outputFrameBuffer);
    }
}

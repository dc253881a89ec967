/*
 * Holds the per-layer settings that FrameRenderer reads when it draws one clip: speed and keyframe
 * player, rotation, flips, mirroring, output size, projection matrix and the surface holder that
 * supplies the texture. Each setter returns the same instance, so a caller can chain the setters
 * while filling it in. The instance owns its two 16-element matrix arrays and reuses them on every
 * call.
 */
package render;

import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.videoengine.VideoClip2;

import graphics.effect.EffectPlayer;

import app.util.MatrixUtils;

public class ClipRenderParams {

    public float getSpeed() {
        return this.speed;
    }

    public EffectPlayer getKeyframe() {
        return keyframe;
    }

    public int getRotation() {
        return rotation;
    }

    public VideoClip2 getClip() {
        return clip;
    }

    public SurfaceHolder getSurfaceHolder() {
        return this.surfaceHolder;
    }

    /**
     * Writes into the same transformMatrix array on every call and returns it, so a caller that
     * keeps the result sees it overwritten by the next call. While the holder has no surface
     * texture, the matrix is reset to identity.
     */
    public float[] getTransformMatrix2() {
        if (surfaceHolder.getSurfaceTexture() == null)
            MatrixUtils.setIdentity(transformMatrix);
        else
            surfaceHolder.getSurfaceTexture().getTransformMatrix(transformMatrix);
        return transformMatrix;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Returns the holder's texture id; FrameRenderer.applyClipMatrix passes it to the placement
     * draw as the source texture.
     */
    public int getSurfaceHeight() {
        return this.surfaceHolder.getTextureId();
    }

    public int getWidth() {
        return this.width;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public boolean isFlipX() {
        return flipX;
    }

    public boolean isFlipY() {
        return flipY;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public ClipRenderParams setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public ClipRenderParams setKeyframe(EffectPlayer keyframe) {
        this.keyframe = keyframe;
        return this;
    }

    public ClipRenderParams setFlipX(boolean flipX) {
        this.flipX = flipX;
        return this;
    }

    public ClipRenderParams setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public ClipRenderParams setFlipY(boolean flipY) {
        this.flipY = flipY;
        return this;
    }

    public ClipRenderParams setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        return this;
    }

    public ClipRenderParams setClip(VideoClip2 clip) {
        this.clip = clip;
        return this;
    }

    public ClipRenderParams setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        return this;
    }

    /**
     * Sets the size that applyClipMatrix uses for its pooled output buffer and for the placement
     * filter's output.
     */
    public ClipRenderParams setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Copies exactly 16 values into the owned array, so the caller's array must have at least 16
     * entries or System.arraycopy throws. Later changes to the caller's array do not reach this
     * object.
     */
    public ClipRenderParams setProjectionMatrix(float[] projection) {
        float[] projectionMatrix = this.projectionMatrix;
        System.arraycopy(projection, 0, projectionMatrix, 0, projectionMatrix.length);
        return this;
    }

    private float speed;
    private boolean flipY;
    private int width;
    private int height;
    private EffectPlayer keyframe;
    private SurfaceHolder surfaceHolder;
    private VideoClip2 clip;
    private float[] transformMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private boolean flipX;
    private boolean mirrored;
    private int rotation;
}

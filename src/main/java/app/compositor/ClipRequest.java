/*
 * Holds the settings a compositor reads when it draws one clip: effect parameters, flip, rotation,
 * speed, looping, target surface, size and a 16-float user matrix. Each setter returns the same
 * instance, so calls can be chained.
 */
package app.compositor;

import app.util.MatrixUtil;

import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.videoengine.VideoClip;

import graphics.effect.EffectPlayer;

public class ClipRequest {

    private EffectPlayer params;
    private boolean flipped;
    private int rotation;
    private float speedFactor;
    private VideoClip clip;
    private boolean looping;
    private SurfaceHolder surface;
    /**
     * This one array is reused on every getTransformMatrix2 call, so a caller that keeps the
     * returned array sees it overwritten by the next call.
     */
    private float[] transformMatrix = new float[16];

    private int width;
    private int height;

    /**
     * Holds Java's default zeros until setUserMatrix copies values in.
     */
    private float[] userMatrix = new float[16];

    public float getSpeed() {
        return speedFactor;
    }

    public EffectPlayer getParams() {
        return params;
    }

    public int getRotation() {
        return rotation;
    }

    public VideoClip getClip() {
        return clip;
    }

    public SurfaceHolder getSurface() {
        return surface;
    }

    /**
     * Requires a surface to be set. When the surface has no texture yet, the result is identity;
     * otherwise the texture's current transform is written into the shared array.
     */
    public float[] getTransformMatrix2() {
        if (surface.getSurfaceTexture() == null) {
            MatrixUtil.setIdentity(transformMatrix);
        } else {
            surface.getSurfaceTexture().getTransformMatrix(transformMatrix);
        }
        return transformMatrix;
    }

    public int getHeight() {
        return height;
    }

    public int getSurfaceWidth() {
        return surface.getSurfaceWidth();
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns the internal array itself, so writes by the caller change the stored matrix.
     */
    public float[] getUserMatrix() {
        return userMatrix;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public boolean isLooping() {
        return looping;
    }

    public ClipRequest setSpeed(float speed) {
        this.speedFactor = speed;
        return this;
    }

    public ClipRequest setParams(EffectPlayer params) {
        this.params = params;
        return this;
    }

    public ClipRequest setFlipped(boolean flipped) {
        this.flipped = flipped;
        return this;
    }

    public ClipRequest setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public ClipRequest setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    public ClipRequest setClip(VideoClip item) {
        this.clip = item;
        return this;
    }

    public ClipRequest setSurface(SurfaceHolder surface) {
        this.surface = surface;
        return this;
    }

    public ClipRequest setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ClipRequest setUserMatrix(float[] matrix) {
        // Copies exactly 16 values, so the argument needs at least 16 elements. Later changes to
        // the caller's array do not affect this request.
        System.arraycopy(matrix, 0, userMatrix, 0, userMatrix.length);
        return this;
    }
}

package app.render;

import android.content.Context;
import android.opengl.Matrix;

import filter.BaseFilter;

/**
 * One drawing pass on the GL thread: it reads a texture and draws into a framebuffer of the
 * output size, through the vertex and texture matrices it holds.
 */
public abstract class RenderPass implements BaseFilter {
    protected final Context context;
    protected int outputWidth;
    protected int outputHeight;
    protected boolean initialized;
    protected float[] vertexMatrix = new float[16];
    protected float[] textureMatrix = new float[16];

    public RenderPass(Context context) {
        this.context = context;
        Matrix.setIdentityM(vertexMatrix, 0);
        Matrix.setIdentityM(textureMatrix, 0);
    }

    public void onInit() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public abstract boolean onDraw(int textureId, int framebufferId);

    public void release() {
    }

    public void setVertexMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, vertexMatrix, 0, 16);
    }

    public void setTextureMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, textureMatrix, 0, 16);
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public boolean isInitialized() {
        return initialized;
    }
}

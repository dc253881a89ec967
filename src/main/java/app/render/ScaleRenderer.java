/*
 * Draws the input texture at the output size through one inner GPUImageFilter. Its MVP is rebuilt
 * from the identity, view and model matrices on every draw.
 */
package app.render;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.GlBuffers;

import jp.co.cyberagent.android.gpuimage.BaseFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import app.util.MatrixUtil;

// 绘制比例 filter

public class ScaleRenderer extends BaseFilter {

    private Context context;
    private GPUImageFilter contentFilter;

    public ScaleRenderer(Context context) {
        this.context = context;
    }

    @Override
    public void onDraw(int textureId) {

        GLES20.glViewport(0, 0, width, height);

        contentFilter.setMvpMatrix(MatrixUtil.multiply3(MatrixUtil.identityMatrix, viewMatrix, modelMatrix));
        contentFilter.onDraw(textureId, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);

    }

    @Override
    public void onOutputSizeChanged(int width, int height) {

        if (width == this.width && height == this.height) {
            return;
        }

        super.onOutputSizeChanged(width, height);

        // The inner filter is created on the first size change, so onDraw before any
        // onOutputSizeChanged has no filter to draw with.
        if (contentFilter == null) {
            contentFilter = new GPUImageFilter(context);
            contentFilter.init();
        }
        contentFilter.onOutputSizeChanged(this.width, this.height);
    }

}

/*
 * Forwards GLSurfaceView callbacks on the GL thread to an ImageTextureRenderer: GPU filters are
 * set up when the surface is created, the viewport and renderer size follow every size change, and
 * each frame is drawn by the renderer.
 */
package app.presenter;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.jalralin.mvp.presenter.GLRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL thread's renderer for the item preview: hands the surface's life cycle to the
 * ImageTextureRenderer.
 */
class ModelStoreBuilder implements GLSurfaceView.Renderer {
    private final GLRenderer glRenderer;
    private final ImageTextureRenderer renderer;

    ModelStoreBuilder(GLRenderer glRenderer, ImageTextureRenderer renderer) {
        this.glRenderer = glRenderer;
        this.renderer = renderer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        renderer.initGpuFilters();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        renderer.setSize(width, height);
        // A render is requested after a resize so the preview is redrawn at the new size.
        glRenderer.requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        renderer.draw();
    }
}

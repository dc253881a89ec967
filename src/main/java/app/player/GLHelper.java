/*
 * Base for binding a view's drawing surface to a GLRenderer. Subclasses turn surface lifecycle
 * callbacks into setRenderSurface, updateSize and destroySurface. These swap the renderer's
 * surface between a pause and a resume, and pass on size changes. The factories attach the view at
 * once and return the bound helper, and detach stops the callbacks.
 */
package app.player;

import android.view.SurfaceView;
import android.view.TextureView;

import app.util.Logger;

import com.jalralin.mvp.presenter.GLRenderer;

public abstract class GLHelper {
    private final String tag = "SurfaceComponent";
    final GLRenderer renderer;
    /**
     * Last size sent to the renderer. It drops to 0x0 when the surface is destroyed, so any
     * non-zero size that follows triggers a resize.
     */
    int width;
    int height;

    GLHelper(GLRenderer renderer) {
        this.renderer = renderer;
    }

    public abstract void detach();

    void destroySurface() {
        Logger.error(tag, "destroyRenderSurfaceImpl");
        renderer.onSurfaceDestroyed();
        renderer.setSurface(null);
        width = 0;
        height = 0;
    }

    void updateSize(int width, int height) {
        Logger.error(tag, "surfaceChanged, oldWidth: " + this.width + ", oldHeight: "
                + this.height + ", newWidth: " + width
                + ", newHeight: " + height);
        // Only a real change resizes the renderer. Repeated callbacks with the same size are
        // logged and ignored.
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            renderer.resize(width, height);
        }
    }

    void setRenderSurface(Object surface) {
        Logger.error(tag, "setRenderSurfaceImpl: " + surface);
        renderer.onPause();
        renderer.setSurface(surface);
        renderer.onResume();
    }

    public static GLHelper forSurfaceView(SurfaceView surfaceView, GLRenderer renderer) {
        return new SurfaceHolderComponent(renderer).attachView(surfaceView);
    }

    public static GLHelper forTextureView(TextureView textureView, GLRenderer renderer) {
        return new SurfaceTextureComponent(renderer).attachView(textureView);
    }
}

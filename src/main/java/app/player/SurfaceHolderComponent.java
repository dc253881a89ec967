/*
 * Binds a SurfaceView's holder to the GLRenderer through GLHelper. attachView sets the RGBA_8888
 * format and registers for holder callbacks. If the surface already exists, it binds it and sends
 * its frame size at once. Later create, change and destroy callbacks go to setRenderSurface,
 * updateSize and destroySurface. Async redraw requests are handed to the renderer along with their
 * completion callback.
 */
package app.player;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.util.Logger;

import com.jalralin.mvp.presenter.GLRenderer;

final class SurfaceHolderComponent extends GLHelper implements SurfaceHolder.Callback2 {
    private SurfaceHolder holder;
    private final String tag = "SurfaceHolderComponent";

    SurfaceHolderComponent(GLRenderer renderer) {
        super(renderer);
    }

    /**
     * 解除绑定
     */
    @Override
    public void detach() {
        // A second call finds holder null and does nothing.
        if (holder != null) {
            holder.removeCallback(this);
            holder = null;
        }
    }

    public SurfaceHolderComponent attachView(SurfaceView surfaceView) {
        SurfaceHolder surfaceHolder = holder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        surfaceHolder.addCallback(this);
        Surface surface = surfaceHolder.getSurface();
        Logger.error(tag, "setView: " + (surface != null && surface.isValid())
                + ", surfaceHolder: " + surfaceHolder);
        // surfaceCreated is not delivered for a surface that already existed when the callback was
        // added. Such a surface is bound and sized here instead.
        if (surface != null && surface.isValid()) {
            setRenderSurface(surfaceHolder);
            Rect rect = surfaceHolder.getSurfaceFrame();
            updateSize(rect.width(), rect.height());
        }
        return this;
    }

    @Override
    public void surfaceRedrawNeeded(android.view.SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceRedrawNeededAsync(android.view.SurfaceHolder surfaceHolder, Runnable drawingFinished) {
        // The renderer receives drawingFinished, so whatever waits on the async redraw is released
        // from there.
        this.renderer.requestRedraw(drawingFinished);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Logger.error(tag, "surfaceChanged: " + width + " x " + height + ", " + surfaceHolder);
        updateSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.error(tag, "surfaceCreated: " + surfaceHolder);
        setRenderSurface(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.error(tag, "surfaceDestroyed: " + surfaceHolder);
        destroySurface();
    }
}

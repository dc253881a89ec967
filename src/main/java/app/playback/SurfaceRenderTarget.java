/*
 * Feeds a SurfaceView's surface lifecycle into the render pipeline through RenderTarget.
 * attachToView registers this object as the holder's callback. After that, surfaceCreated attaches
 * the holder, surfaceChanged forwards the size and surfaceDestroyed resets the pipeline. Async
 * redraw requests pass their completion runnable on to the pipeline.
 */
package app.playback;

import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.util.AppLog;

import com.jalralin.mvp.presenter.GLRenderView;

import strings.StringDecoder;

final class SurfaceRenderTarget extends RenderTarget implements SurfaceHolder.Callback2 {
    private final String tag = StringDecoder.decode("", "");
    /**
     * Null when detached; only a holder obtained by attachToView is kept here.
     */
    private SurfaceHolder surfaceHolder;

    SurfaceRenderTarget(GLRenderView glPipeline) {
        super(glPipeline);
    }

    @Override
    public void detach() {
        if (this.surfaceHolder != null) {
            // Removing the callback stops later holder events from driving the shared pipeline.
            this.surfaceHolder.removeCallback(this);
            this.surfaceHolder = null;
        }
    }

    public SurfaceRenderTarget attachToView(SurfaceView surfaceView) {
        this.surfaceHolder = surfaceView.getHolder();
        this.surfaceHolder.setFormat(1);
        this.surfaceHolder.addCallback(this);
        Surface surface = this.surfaceHolder.getSurface();
        AppLog.error(tag, StringDecoder.decode("", "") + (surface != null && surface.isValid()) + StringDecoder.decode("", "") + this.surfaceHolder);
        // A surface that already exists is attached and sized at once, because its creation
        // happened before this callback was registered.
        if (surface != null && surface.isValid()) {
            attach(this.surfaceHolder);
            Rect surfaceFrame = this.surfaceHolder.getSurfaceFrame();
            onSizeChanged(surfaceFrame.width(), surfaceFrame.height());
        }
        return this;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        AppLog.error(tag, StringDecoder.decode("", "") + width + StringDecoder.decode("", "") + height + StringDecoder.decode("", "") + surfaceHolder);
        onSizeChanged(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        AppLog.error(tag, StringDecoder.decode("", "") + surfaceHolder);
        attach(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        AppLog.error(tag, StringDecoder.decode("", "") + surfaceHolder);
        reset();
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder surfaceHolder, Runnable runnable) {
        // Handing over the runnable lets the system wait until the pipeline has rendered before it
        // completes the redraw.
        this.pipeline.requestRenderAndNotify(runnable);
    }
}

/*
 * Binds an output view's surface to a shared GL render view. The factory methods choose the
 * subclass by view type. A subclass calls attach when a surface appears, onSizeChanged as the
 * surface resizes, and reset when it goes away. reset drops the pipeline's surface and zeroes the
 * cached size. Each subclass implements detach to unhook its view callbacks.
 */
package app.playback;

import android.view.SurfaceView;
import android.view.TextureView;

import app.util.AppLog;

import com.jalralin.mvp.presenter.GLRenderView;

import strings.StringDecoder;

public abstract class RenderTarget {
    private final String tag = StringDecoder.decode("", "");
    final GLRenderView pipeline;
    int viewWidth;
    int viewHeight;

    RenderTarget(GLRenderView pipeline) {
        this.pipeline = pipeline;
    }

    public static RenderTarget createForSurface(SurfaceView surfaceView, GLRenderView pipeline) {
        return new SurfaceRenderTarget(pipeline).attachToView(surfaceView);
    }

    public static RenderTarget createForTexture(TextureView textureView, GLRenderView pipeline) {
        return new SurfaceTextureBinder(pipeline).attachTo(textureView);
    }

    void reset() {
        AppLog.error(tag, StringDecoder.decode("", ""));
        pipeline.releaseSurface();
        pipeline.setSurface(null);
        // Zeroing the size makes the next onSizeChanged with any non-zero size reach the pipeline,
        // even if it equals the size before the reset.
        viewWidth = 0;
        viewHeight = 0;
    }

    void onSizeChanged(int width, int height) {
        AppLog.error(tag, StringDecoder.decode("", "") + viewWidth + StringDecoder.decode("", "") + viewHeight + StringDecoder.decode("", "") + width + StringDecoder.decode("", "") + height);
        if (width != this.viewWidth || height != this.viewHeight) {
            this.viewWidth = width;
            this.viewHeight = height;
            this.pipeline.setSize(width, height);
        }
    }

    public abstract void detach();

    void attach(Object surface) {
        AppLog.error(tag, StringDecoder.decode("", "") + surface);
        pipeline.beginAttach();
        pipeline.setSurface(surface);
        pipeline.endAttach();
    }
}

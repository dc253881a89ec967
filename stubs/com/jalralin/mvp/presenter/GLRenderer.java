// Stand-in for the GL render thread under the name the audio/video player and the graphics
// context use; see GLRenderView, whose thread it is. Draws nothing to a screen.
package com.jalralin.mvp.presenter;

import android.content.Context;

public class GLRenderer extends GLRenderView {

    public interface GlRendererCallback extends Renderer {
    }

    public GLRenderer(Context context) {
        super(context);
    }

    public void setContextVersion(int version) {
        setVersion(version);
    }

    public void setEglConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        setEglConfig(red, green, blue, alpha, depth, stencil);
    }

    public void resize(int width, int height) {
        setSize(width, height);
    }

    public void requestRedraw(Runnable finished) {
        requestRenderAndNotify(finished);
    }

    public void onSurfaceDestroyed() {
        releaseSurface();
    }
}

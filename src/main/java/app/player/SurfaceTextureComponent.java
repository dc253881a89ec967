/*
 * Binds a TextureView's SurfaceTexture to the GLRenderer through GLHelper, acting as the view's
 * listener. attachView replaces any existing listener, logging a warning when it does. If the
 * texture is already available, it binds it and sends the view's size at once. Later availability,
 * size-change and destroy callbacks go to setRenderSurface, updateSize and destroySurface.
 */
package app.player;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.jalralin.mvp.presenter.GLRenderer;
import com.google.android.exoplayer2.util.Log;

final class SurfaceTextureComponent extends GLHelper implements TextureView.SurfaceTextureListener {
    private TextureView textureView;
    private final String tag = "SurfaceTextureComponent";

    SurfaceTextureComponent(GLRenderer renderer) {
        super(renderer);
    }

    @Override
    public void detach() {
        if (textureView != null) {
            // Unregisters only while this object is still the view's listener. A listener
            // installed later by other code stays in place.
            if (textureView.getSurfaceTextureListener() != this) {
                Log.w(tag, "SurfaceTextureListener already unset or replaced.");
            } else {
                textureView.setSurfaceTextureListener(null);
            }
            // The view is dropped in both branches, so a second detach does nothing.
            textureView = null;
        }
    }

    public SurfaceTextureComponent attachView(TextureView textureView) {
        this.textureView = textureView;
        if (textureView.getSurfaceTextureListener() != null) {
            Log.w(tag, "Replacing existing SurfaceTextureListener.");
        }
        textureView.setSurfaceTextureListener(this);

        SurfaceTexture texture = null;
        // A texture that is already available does not fire onSurfaceTextureAvailable for a newly
        // set listener. It is bound and sized here instead.
        if (textureView.isAvailable()) {
            texture = textureView.getSurfaceTexture();
        }
        Log.e(tag, "setView: " + texture);
        if (texture != null) {
            setRenderSurface(texture);
            updateSize(textureView.getWidth(), textureView.getHeight());
        }
        return this;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e(tag, "onSurfaceTextureAvailable: " + width + " x " + height);
        setRenderSurface(surfaceTexture);
        updateSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.e(tag, "onSurfaceTextureDestroyed: " + surfaceTexture);
        destroySurface();
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e(tag, "onSurfaceTextureSizeChanged: " + width + " x " + height + ", " + surfaceTexture);
        updateSize(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}

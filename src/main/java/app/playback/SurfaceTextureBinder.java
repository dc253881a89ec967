/*
 * Connects a TextureView's SurfaceTexture to the RenderTarget it extends by registering itself as
 * the view's surface texture listener. attachTo hooks an already available texture at once. Later
 * availability and size events attach and resize the target, and destruction resets it. detach
 * unregisters only while this object is still the view's listener.
 */
package app.playback;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.jalralin.mvp.presenter.GLRenderView;
import com.google.android.exoplayer2.util.Log;

import strings.StringDecoder;

final class SurfaceTextureBinder extends RenderTarget implements TextureView.SurfaceTextureListener {
    private TextureView textureView;
    private final String tag = StringDecoder.decode("", "");

    SurfaceTextureBinder(GLRenderView mGLSTCompat) {
        super(mGLSTCompat);
    }

    @Override
    public void detach() {
        TextureView textureView = this.textureView;
        if (textureView != null) {
            // A listener installed by someone else since attach is left in place with only a
            // warning, but the view reference is dropped either way.
            if (textureView.getSurfaceTextureListener() != this) {
                Log.w(tag, StringDecoder.decode("", ""));
            } else {
                this.textureView.setSurfaceTextureListener(null);
            }
            this.textureView = null;
        }
    }

    public SurfaceTextureBinder attachTo(TextureView textureView) {
        this.textureView = textureView;
        // An existing listener is overwritten after a warning.
        if (textureView.getSurfaceTextureListener() != null) {
            Log.w(tag, StringDecoder.decode("", ""));
        }
        textureView.setSurfaceTextureListener(this);
        // If the texture is not available yet, onSurfaceTextureAvailable performs the attach
        // later.
        SurfaceTexture surfaceTexture = textureView.isAvailable() ? textureView.getSurfaceTexture() : null;
        Log.e(tag, StringDecoder.decode("", "") + surfaceTexture);
        if (surfaceTexture != null) {
            attach(surfaceTexture);
            onSizeChanged(textureView.getWidth(), textureView.getHeight());
        }
        return this;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e(tag, StringDecoder.decode("", "") + width + StringDecoder.decode("", "") + height);
        attach(surfaceTexture);
        onSizeChanged(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.e(tag, StringDecoder.decode("", "") + surfaceTexture);
        reset();
        // Returning true after reset lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e(tag, StringDecoder.decode("", "") + width + StringDecoder.decode("", "") + height + StringDecoder.decode("", "") + surfaceTexture);
        onSizeChanged(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}

/*
 * Texture bound to an image URI that decodes and uploads on first access. Each size or id getter
 * calls ensureLoaded with the stored URI, and ensureLoaded decodes through BitmapDecoder and
 * uploads the bitmap whenever no texture exists yet.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import app.util.ImageUtils;

public class UriTexture extends TextureHolder {

    private final Context context;
    private Uri uri;

    public UriTexture(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    private void loadFromUri(Context context, Uri uri) {
        // A new decoder on each load still shares the process-wide ImageCache, so repeat loads of
        // one URI hit the cache.
        BitmapDecoder loader = new BitmapDecoder(context);
        Bitmap bitmap = loader.load(context, uri);
        // An invalid decode leaves the URI and texture unchanged, so every later getter call
        // retries the decode.
        if (!ImageUtils.isBitmapValid(bitmap)) {
            return;
        }
        this.uri = uri;
        update(bitmap);
    }

    @Override
    public int getHeight() {
        ensureLoaded(uri);
        return super.getHeight();
    }

    @Override
    public int getTextureId() {
        ensureLoaded(uri);
        return super.getTextureId();
    }

    @Override
    public int getWidth() {
        ensureLoaded(uri);
        return super.getWidth();
    }

    public void ensureLoaded(Uri uri) {
        // Reloads when asked for a different URI or when no texture exists; a different URI
        // replaces the stored one only if it decodes.
        if (!this.uri.equals(uri) || textureId == INVALID_ID) {
            loadFromUri(context, uri);
        }
    }

    @Override
    public String toString() {
        return "UriTexture{" +
                "mUri=" + uri +
                ", mWidth=" + width +
                ", mHeight=" + height +
                ", mTexId=" + textureId +
                '}';
    }
}

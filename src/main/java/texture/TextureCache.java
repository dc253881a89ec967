package texture;

import android.graphics.Bitmap;

import app.image.TextureHolder;

/**
 * A texture that remembers the key of the bitmap last uploaded into it, so callers can skip the
 * upload while the same source is still loaded.
 */
public class TextureCache extends TextureHolder {
    private String key;

    public boolean hasKey(String key) {
        return key != null && key.equals(this.key);
    }

    public void update(Bitmap bitmap, boolean recycle, String key) {
        this.key = key;
        upload(bitmap, recycle);
    }

    @Override
    public void release() {
        super.release();
        key = null;
    }
}

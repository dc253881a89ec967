/*
 * Adds to a texture holder a two-float scale pair that updateSize computes for video sources and
 * clears to null for all others.
 */
package app.render;

import app.image.TextureHolder;

public class BackgroundInfo extends TextureHolder {

    // x, y
    private float[] size;

    private float[] computeSize(float viewWidth, float viewHeight) {
        // E.g. view 1080x1920 with a 1920x1080 texture: cw = 0.5625, vs = 1.0, result {0.5625,
        // 1.78}.
        float cw = Math.min(viewWidth / viewHeight, 1.0f) * 1920f / getWidth();
        float vs = viewWidth / cw / getWidth();
        return new float[]{cw, viewHeight / getHeight() / vs};
    }

    public float[] getSize() {
        return size;
    }

    public boolean hasSize() {
        return size != null;
    }

    public void updateSize(int viewWidth, int viewHeight, boolean isVideo) {
        if (isVideo) {
            this.size = computeSize(viewWidth, viewHeight);
        } else {
            this.size = null;
        }
    }
}

package com.jalralin.stackblur;

import android.graphics.Bitmap;

/**
 * Stack blur in plain Java: a horizontal then a vertical pass, each weighting the pixels within
 * the radius by their distance, used where the native library is missing or fails.
 */
class JavaBlurProcess implements BlurProcess {

    @Override
    public Bitmap blur(Bitmap original, float radius) {
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, Math.min(254, (int) radius));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, y * w, 1, w, r, line);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pixels, x, w, h, r, line);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs count pixels starting at offset, step apart, with weights r + 1 - |distance|.
     */
    private static void blurLine(int[] pixels, int offset, int step, int count, int r, int[] out) {
        int divisor = (r + 1) * (r + 1);
        for (int i = 0; i < count; i++) {
            long a = 0, red = 0, green = 0, blue = 0;
            for (int d = -r; d <= r; d++) {
                int j = Math.min(count - 1, Math.max(0, i + d));
                int color = pixels[offset + j * step];
                int weight = r + 1 - Math.abs(d);
                a += (long) (color >>> 24) * weight;
                red += (long) ((color >> 16) & 0xff) * weight;
                green += (long) ((color >> 8) & 0xff) * weight;
                blue += (long) (color & 0xff) * weight;
            }
            out[i] = (int) (a / divisor) << 24 | (int) (red / divisor) << 16
                    | (int) (green / divisor) << 8 | (int) (blue / divisor);
        }
        for (int i = 0; i < count; i++) {
            pixels[offset + i * step] = out[i];
        }
    }
}

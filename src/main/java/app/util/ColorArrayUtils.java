/*
 * Expands packed colors into a flat array of RGB floats in 0..1, six floats per color, so each
 * color fills two consecutive three-float vertices.
 */
package app.util;

import android.graphics.Color;

public class ColorArrayUtils {
    public static float[] colorsToVertices(int[] colors) {
        int[] buffer = colors;
        // One color is doubled into two, giving 12 floats; an empty array gives an empty result.
        if (colors.length == 1) {
            buffer = new int[]{colors[0], colors[0]};
        }
        float[] vertices = new float[buffer.length * 3 * 2];
        for (int i = 0; i < buffer.length; i++) {
            int color = buffer[i];
            // Alpha is dropped; a channel of 128 becomes 128/255, about 0.502.
            float r = Color.red(color) / 255f;
            float g = Color.green(color) / 255f;
            float b = Color.blue(color) / 255f;

            // each color is written twice, once for each of its 2 vertices
            vertices[i * 3 * 2] = r;
            vertices[i * 3 * 2 + 1] = g;
            vertices[i * 3 * 2 + 2] = b;
            vertices[i * 3 * 2 + 3] = r;
            vertices[i * 3 * 2 + 4] = g;
            vertices[i * 3 * 2 + 5] = b;
        }
        return vertices;
    }
}

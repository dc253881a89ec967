package com.jalralin.graphicproc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.util.FileUtils;
import app.util.FileUtils2;

import java.io.File;

import strings.StringDecoder;

/**
 * Bitmap and colour helpers.
 */
public class BitmapUtils {

    /**
     * Returns the size value for the given size type; unknown types get 64.
     *
     * @param requestSize The size type.
     * @return The size value for the type.
     */
    public static int getSampleSize(int requestSize) {
        int sampleSize = 64;
        switch (requestSize) {
            case -1:
            case 0:
            case 1:
                sampleSize = 256;
                break;
            case 3:
                sampleSize = 12;
                break;
            case 4:
                sampleSize = 6;
                break;
            case 5:
                sampleSize = 512;
                break;
            default:
                break;
        }
        return sampleSize;
    }

    /**
     * Halves the number until it is at or below the limit and returns the number of
     * halvings beyond the first one.
     *
     * @param number The initial number.
     * @param limit The desired threshold.
     * @return The count of halvings after the first.
     */
    public static int countHalvings(int number, int limit) {
        int halveCount = 0;
        while (true) {
            number /= 2;
            if (number <= limit) {
                return halveCount;
            }
            halveCount++;
        }
    }

    public static String describeBitmapSize(Bitmap bitmap) {
        return bitmap != null ? bitmap.getWidth() + StringDecoder.decode("", "") + bitmap.getHeight()
                : StringDecoder.decode("", "");
    }

    /**
     * Converts an array of color integers into its corresponding float array representation.
     *
     * @param colours The array of color integers.
     * @return A float array containing the color values represented as floats.
     */
    public static float[] colorsToFloats(int[] colours) {
        try {
            int colourCount = colours.length;
            float[] floatArray = new float[colourCount * 3];
            // Iterate through the array of colors and convert each color to a float representation
            for (int i = 0; i < colourCount; ++i) {
                floatArray[i * 3 + 0] = Color.red(colours[i]) / 255.0f;
                floatArray[i * 3 + 1] = Color.green(colours[i]) / 255.0f;
                floatArray[i * 3 + 2] = Color.blue(colours[i]) / 255.0f;
            }
            return floatArray;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new float[3];
    }

    public static String getDirectoryPath(Context context) {
        String directoryPath = FileUtils.getPreferredDir(context) + File.separator + StringDecoder.decode("", "");
        FileUtils2.ensureDirectory(directoryPath);
        return directoryPath;
    }
}

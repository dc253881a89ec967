/*
 * Static helpers for image work: mapping a type code to a texture size, counting halvings needed
 * to reach a limit, building a size key from a bitmap, converting packed colors to normalized RGB
 * floats, and resolving a directory under the app root. The methods share no state and can be
 * called in any order.
 */
package com.jalralin.graphicproc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.util3.FileUtils;
import app.util3.AppUtils;

import strings.StringDecoder;

import java.io.File;

public class ImageUtils {

    /**
     * Codes -1, 0 and 1 give 256, 3 gives 12, 4 gives 6, 5 gives 512, and any other code,
     * including 2, falls through to 64.
     */
    public static int getTextureSize(int fontType) {
        switch (fontType) {
            case -1:
            case 0:
            case 1:
                return 256;
            case 3:
                return 12;
            case 4:
                return 6;
            case 5:
                return 512;
            default:
                return 64;
        }
    }

    /**
     * The size is halved before the test, so the halving that reaches the limit is not counted.
     * For example, size 1024 with target 256 goes to 512 (count 1), then to 256, and returns 1.
     * Any size up to twice the target returns 0, and integer division rounds down.
     */
    public static int countHalvings(int size, int targetMax) {
        int count = 0;
        while (true) {
            size /= 2;
            if (size <= targetMax) {
                return count;
            }
            count++;
        }
    }

    public static String getBitmapSizeKey(Bitmap bitmap) {
        String dimensionText = StringDecoder.decode("", "");
        if (bitmap != null) {
            return bitmap.getWidth() + dimensionText + bitmap.getHeight();
        }
        return StringDecoder.decode("", "");
    }

    /**
     * Alpha is dropped, so 0xFF8040 gives about 1.0, 0.502 and 0.251. A null array throws inside
     * the try, and the caller then gets three zeros.
     */
    public static float[] colorsToFloats(int[] colors) {
        float[] result;
        try {
            result = new float[colors.length * 3];
            for (int i = 0; i < colors.length; i++) {
                result[i * 3] = ((float) Color.red(colors[i])) / 255.0f;
                result[(i * 3) + 1] = ((float) Color.green(colors[i])) / 255.0f;
                result[(i * 3) + 2] = ((float) Color.blue(colors[i])) / 255.0f;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new float[3];
        }
        return result;
    }

    public static String getStorageSubDirectory(Context context) {
        String directory = AppUtils.getAppRootDir(context) + File.separator + StringDecoder.decode("", "");
        FileUtils.ensureDirectory(directory);
        return directory;
    }

}

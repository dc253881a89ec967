/*
 * Creates and reuses small transparent PNG files used as blank clips, saved in the app image
 * directory under names of the form blank_<width>_<height>.png. createBlankImage reuses a file
 * that already exists for the computed size. Otherwise it renders and saves a new one, returning
 * null when storage is unavailable or saving fails. prepareInBackground runs the default 16:9
 * creation on an IO thread unless the DEFAULT_SIZE file already exists, and the static path
 * helpers let callers recognise these files later.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import app.util.ImageUtils;
import app.util.Logger;
import app.util.StorageUtils;
import app.util.StringUtils2;

import java.io.File;
import java.util.Locale;

import app.geometry.Size2;
import app.util3.AppUtils;
import app.util3.FileUtils;

public class ClipPathFetcher {
    private final String NAME = "BlankClip";
    private final static Size2 DEFAULT_SIZE = new Size2(32, 18);

    // File names look like blank_<width>_<height>.png
    public static boolean isSquareBlankFile(String path, boolean w1h1) {
        try {
            // Compares the second and third underscore-separated fields of the extracted name as
            // text. For fields 32 and 18 they differ, so the result is true only when w1h1 is
            // false. Any exception, such as fewer than three fields, is printed and gives false.
            String[] split = StringUtils2.substringBetween(File.separator, path, ".").split("_");
            return w1h1 == TextUtils.equals(split[1], split[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String buildBlankPath(Context context, int width, int height) {
        String fileNamePattern = "blank_%d_%d.png";
        String fileName = String.format(Locale.ENGLISH, fileNamePattern, width, height);
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the same size
        // always maps to the same file name.
        return AppUtils.getImageDir(context) + File.separator + fileName;
    }

    public static boolean isBlankClipPath(String path) {
        // Matches by substring, so any path with a directory ending in .image followed by a name
        // starting with blank counts, and null gives false.
        return path != null && path.contains(".image" + File.separator + "blank");
    }

    private static Boolean prepareBitmap(Context context) {
        Logger.error("BlankClip", "Preparing transparent bitmap...");
        ClipPathFetcher clipPathFetcher = new ClipPathFetcher();
        String blankPath = clipPathFetcher.createDefaultBlankImage(context);
        return blankPath != null;
    }

    public static void prepareInBackground(final Context context) {
        Size2 size = DEFAULT_SIZE;
        String blankPath = buildBlankPath(context, size.getWidth(), size.getHeight());
        if (FileUtils.exists(blankPath)) {
            return;
        }

        // The callable's result is discarded and failures are only logged, so no caller is told
        // when the file is ready.
        io.reactivex.Observable.fromCallable(() -> prepareBitmap(context))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(d ->
                        Logger.error("BlankClip", "start preparing bitmap"))
                .doOnComplete(() ->
                        Logger.error("BlankClip", "bitmap prepared completed"))
                .subscribe(aBoolean -> {

                }, throwable -> {
                    Logger.errorWithThrowable("BlankClip", "bitmap prepared error", throwable);
                });
    }

    public String createDefaultBlankImage(Context context) {
        return createBlankImage(context, 16f / 9);
    }

    public String createBlankImage(Context context, float ratio) {
        Size2 size = new Size2(32, 32);
        Size2 ratioSize = app.gl.ImageUtils.adjustIntSizeToRatio(size, ratio);

        String blankPath = buildBlankPath(context, ratioSize.getWidth(), ratioSize.getHeight());
        // An existing file for the computed size is returned as is, so repeated calls reuse it
        // without rendering again.
        if (FileUtils.exists(blankPath)) {
            return blankPath;
        }

        if (!StorageUtils.isSdCardMounted()) {
            Logger.error(NAME, "SD card is not mounted");
            return null;
        }

        try {
            Bitmap bitmap = Bitmap.createBitmap(ratioSize.getWidth(), ratioSize.getHeight(), Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                ColorDrawable backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
                backgroundDrawable.setBounds(0, 0, ratioSize.getWidth(), ratioSize.getHeight());
                backgroundDrawable.draw(new Canvas(bitmap));
                if (ImageUtils.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, blankPath)) {
                    Logger.error(NAME, "Transparent image saved successfully");
                    return blankPath;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.errorWithThrowable(NAME, "blank clip setup occur exception", throwable);
        }

        return null;
    }

    public String createBlankImageForRatio(Context context, boolean isSquare) {
        return createBlankImage(context, isSquare ? 1f : 16f / 9);
    }

}

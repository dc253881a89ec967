/*
 * Creates small transparent PNG files of a chosen aspect ratio in the effects directory and
 * recognises their paths. Files are named blank_W_H.png, so an existing file is reused instead of
 * being drawn again. matchesRatio reads the width and height back from that name.
 * preparePreviewAsync runs the same creation off the main thread and only logs the outcome.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import app.image.ImageUtils;
import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.StorageInfo;
import app.util.TextUtil;
import app.util2.AppUtils;
import app.util2.FileUtils;
import geometry.IntSize;

import java.io.File;
import java.util.Locale;

/**
 * Генерирует прозрачное пустое изображение заданных пропорций.
 */
public class BlankClipGenerator {
    /**
     * Size whose file name preparePreviewAsync checks for before starting any work.
     */
    private static final IntSize DEFAULT_SIZE = new IntSize(32, 18);

    private final String TAG = "BlankClip";

    /**
     * Expects the name part to look like blank_W_H, as getBlankFilePath writes it; parts[1] and
     * parts[2] are the width and height, so blank_32_32 counts as square. A name that does not
     * split into three parts, or any other exception, returns false.
     */
    public static boolean matchesRatio(String blankClipPath, boolean isSquare) {
        try {
            String dimens = TextUtil.substringBetween(File.separator, blankClipPath, ".");
            String[] parts = dimens.split("_");
            return isSquare == TextUtils.equals(parts[1], parts[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds the blank image path for the given dimensions
     *
     * @return path to blank image in effects dir
     */
    private static String getBlankFilePath(Context context, int w, int h) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the name can be
        // split back apart; 32 by 18 gives blank_32_18.png.
        String fileName = String.format(Locale.ENGLISH, "blank_%d_%d.png", w, h);
        String effectDir = AppUtils.getEffectDir(context);
        String result = effectDir + File.separator + fileName;

        return result;
    }

    /**
     * Checks if the path corresponds to blank file, i.e. contains
     * <pre>{@code .image/blank}</pre>
     *
     * @return true if path corresponds to blank image
     * and false otherwise
     */
    public static boolean isBlankClipPath(String path) {
        if (path != null) {
            return path.contains(".image" + File.separator + "blank");
        }
        return false;
    }

    public static void preparePreviewAsync(Context context) {
        // check if file exists first
        IntSize size = DEFAULT_SIZE;
        String blankPath = BlankClipGenerator.getBlankFilePath(context, size.getWidth(), size.getHeight());

        // Returning here avoids starting a background job when the default file is already on
        // disk; createBlankBitmap still checks again for its own computed size.
        if (FileUtils.fileExists(blankPath)) {
            // already exists, exit
            return;
        }

        // prepareBlankBitmap runs on the RxJava IO scheduler and the callbacks run on the Android
        // main thread; errors go to onPrepareError instead of being thrown.
        io.reactivex.Observable.fromCallable(() -> BlankClipGenerator.prepareBlankBitmap(context))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(BlankClipGenerator::onPrepareStart)
                .doOnComplete(BlankClipGenerator::onPrepareDone)
                .subscribe(BlankClipGenerator::onPrepared, BlankClipGenerator::onPrepareError);
    }

    private static void onPrepareStart(io.reactivex.disposables.Disposable disposable) {
        AppLog.error("BlankClip", "start preparing bitmap");
    }

    private static void onPrepareDone() {
        AppLog.error("BlankClip", "bitmap prepared completed");
    }

    private static void onPrepared(Boolean result) {
    }

    private static void onPrepareError(Throwable throwable) {
        AppLog.errorWithStack("BlankClip", "bitmap prepared error", throwable);
    }

    private static Boolean prepareBlankBitmap(Context context) {
        AppLog.error("BlankClip", "Preparing transparent bitmap...");
        // Reports true when a path came back and false when creation failed.
        return new BlankClipGenerator().createDefaultBlank(context) != null;
    }

    public String createDefaultBlank(Context context) {
        return createBlankBitmap(context, 16 / 9f);
    }

    public String createBlankBitmap(Context context, float ratio) {
        // The 32 by 32 base is reshaped to the ratio by ImageUtils, and that size picks the file
        // name, so each resulting size maps to one cached file.
        IntSize size = ImageUtils.scaleIntSizeToRatio(new IntSize(32, 32), ratio);
        String blankPath = getBlankFilePath(context, size.getWidth(), size.getHeight());
        if (FileUtils.fileExists(blankPath)) {
            return blankPath;
        }

        // Without mounted external storage nothing is written and null is returned.
        if (!StorageInfo.isExternalStorageMounted()) {
            AppLog.error(TAG, "SD card is not mounted");
        } else {
            try {
                // ARGB_8888 gives the bitmap an alpha channel, so the saved PNG can hold
                // transparency.
                Bitmap bmp = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
                if (bmp != null) {
                    final ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
                    drawable.setBounds(0, 0, size.getWidth(), size.getHeight());

                    final Canvas canvas = new Canvas(bmp);
                    drawable.draw(canvas);

                    // save blank
                    if (BitmapUtils.saveBitmap(bmp, Bitmap.CompressFormat.PNG, blankPath)) {
                        AppLog.error(TAG, "Transparent image saved successfully");
                        return blankPath;
                    }
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
                AppLog.errorWithStack(TAG, "blank clip setup occur exception", tr);
            }
        }


        return null;
    }

    public String createBlank(Context context, boolean square) {
        // Square asks for a 1:1 ratio, otherwise the same 16:9 ratio that createDefaultBlank uses.
        return createBlankBitmap(context, square ? 1f : 16 / 9f);
    }
}

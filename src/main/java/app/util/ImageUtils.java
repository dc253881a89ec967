/*
 * Static helpers that decode images from files, content URIs, byte arrays and resources at a
 * reduced size, read EXIF orientation and image bounds, and rotate, flip, crop, convert and save
 * Android bitmaps. The scaled decoders first run a bounds-only decode to learn the source size,
 * pick a power-of-two sample size, then decode through retry loops that double inSampleSize after
 * each OutOfMemoryError, and finally apply the EXIF angle where asked. Rotation and flipping go
 * through transformBitmap, which draws the source through a Matrix onto a canvas sized to the
 * transformed bounds, allocating with createBitmapSafe. The class holds no state. rotateBitmap
 * leaves recycling its input to callers, while rotateAndFlip recycles the input itself when it
 * gets a different bitmap back.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.geometry.Size2;

public class ImageUtils {
    /**
     * Same as decodeScaledFile with the EXIF rotation fix turned on.
     */
    public static Bitmap decodeScaledFileRotated(Context context, int width, int height, String filePath) {
        return decodeScaledFile(context, width, height, filePath, true);
    }

    /**
     * Decodes filePath at a power-of-two reduction picked to stay near the requested width and
     * height, then optionally applies the EXIF rotation. Returns null if the file is missing, its
     * bounds can't be read or decoding yields nothing. The OutOfMemoryError that
     * decodeFileWithRetry throws after its last attempt is caught below, so running out of memory
     * also gives null.
     */
    public static Bitmap decodeScaledFile(Context context, int width, int height, String filePath, boolean needFixRotation) {
        Bitmap result = null;
        try {
            if (!new File(filePath).exists()) {
                return null;
            }
            Options bounds = new Options();
            // Bounds pass only: BitmapFactory fills outWidth and outHeight and returns no pixels.
            bounds.inJustDecodeBounds = true;
            bounds.inPreferredConfig = Config.ARGB_8888;
            try {
                decodeUri(context, PathUtils.toUri(filePath), bounds);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int originalWidth = bounds.outWidth;
            int originalHeight = bounds.outHeight;
            // BitmapFactory sets the out sizes to -1 when it can't decode the header, so a
            // negative value means the file is not a readable image.
            if (originalWidth < 0 || originalHeight < 0) {
                return null;
            }
            int sampleSize = calculateSampleSize(context, width, height, originalWidth, originalHeight);
            // calculateInSampleSize only ensures the halved sides fall under the request, so one
            // side can end up too small. For 4000x3000 asked at 1000x1000 it returns 4, giving
            // 1000x750. Since 750 < 1000 the sample is halved to 2, decoding 2000x1500.
            if ((((float) originalHeight) / ((float) sampleSize) < ((float) height) || ((float) originalWidth) / ((float) sampleSize) < ((float) width)) && sampleSize >= 2) {
                sampleSize /= 2;
            }
            bounds.inSampleSize = sampleSize;
            bounds.inJustDecodeBounds = false;
            // Up to three attempts in all, each OutOfMemoryError doubling inSampleSize in bounds.
            // An error after the last attempt reaches the catch below.
            result = decodeFileWithRetry(context, filePath, bounds, 2);
            if (result == null) {
                return null;
            }
            int fileExifRotation;
            if (needFixRotation) {
                // getFileExifRotation returns only 0, 90, 180 or 270, so rotateBitmap's
                // multiple-of-90 check passes here.
                fileExifRotation = getFileExifRotation(context, filePath);
                if (fileExifRotation != 0) {
                    Bitmap bitmap = rotateBitmap(result, fileExifRotation);
                    if (bitmap != null) {
                        // Once rotateBitmap hands back a bitmap, the decoded one is recycled and
                        // replaced.
                        result.recycle();
                        result = bitmap;
                    }
                }
            }
            // Bitmap colour spaces exist only from API 26 (O), so older devices return the bitmap
            // as decoded.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                return result;
            }
            ColorSpace colorSpace = result.getColorSpace();
            if (colorSpace == null || colorSpace.isSrgb()) {
                return result;
            }
            fileExifRotation = 0;
            // A zero-degree rotation builds a matrix whose translations cancel, so transformBitmap
            // takes its identity path. That path copies the pixels into a fresh bitmap made by
            // Bitmap.createBitmap without a colour space argument, which is sRGB, so the draw
            // converts a non-sRGB decode.
            Bitmap newBitmap = rotateBitmap(result, fileExifRotation);
            if (newBitmap != null) {
                result.recycle();
                result = newBitmap;
            }
            return result;
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * flipSource 0 mirrors left-right and 1 mirrors top-bottom, both about the bitmap centre; any
     * other value skips the flip. The rotation then turns about the origin, which is harmless
     * because transformBitmap shifts the result back by its bounding box. The input is recycled
     * whenever a different bitmap comes back, so callers must not use it afterwards.
     */
    public static Bitmap rotateAndFlip(Bitmap bitmap, float degree, int flipSource) {
        Matrix matrix = new Matrix();
        if (flipSource == 0) {
            matrix.postScale(-1.0f, 1.0f, ((float) bitmap.getWidth()) / 2.0f, ((float) bitmap.getHeight()) / 2.0f);
        } else if (flipSource == 1) {
            matrix.postScale(1.0f, -1.0f, ((float) bitmap.getWidth()) / 2.0f, ((float) bitmap.getHeight()) / 2.0f);
        }
        matrix.postRotate(degree);
        Bitmap newBitmap = transformBitmap(bitmap, matrix);
        if (bitmap != newBitmap) {
            bitmap.recycle();
        }
        // Only a hint to the VM to reclaim the recycled bitmap; the returned value does not depend
        // on it.
        System.gc();
        return newBitmap;
    }

    /**
     * Returns true only when this call recycled the bitmap. Null and already recycled bitmaps give
     * false.
     */
    public static boolean recycleBitmap(Bitmap bp) {
        boolean recycled = false;
        if (bp == null || bp.isRecycled()) {
            return false;
        }
        bp.recycle();
        if (bp.isRecycled()) {
            recycled = true;
        }
        return recycled;
    }

    /**
     * Saves at quality 100.
     */
    public static boolean saveBitmap(Bitmap bitmap, CompressFormat format, String filePath) {
        return saveBitmapWithQuality(bitmap, format, filePath, 100);
    }

    /**
     * Writes bitmap to filePath with Bitmap.compress, deleting any existing file first. quality is
     * the 0-100 compress value, which PNG ignores. Returns compress's own result, or false for
     * null input or an I/O failure.
     */
    public static boolean saveBitmapWithQuality(Bitmap bitmap, CompressFormat format, String filePath, int quality) {
        if (filePath == null || bitmap == null) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean compressResult = bitmap.compress(format, quality, out);
            out.close();
            return compressResult;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Width over height as a float; for example, 1920x1080 gives about 1.78. A null size or a
     * non-positive height gives 1.0 instead of dividing by zero.
     */
    public static float getAspectRatio(Size2 size) {
        if (size == null || size.getHeight() <= 0) {
            return 1.0f;
        }
        return (((float) size.getWidth()) * 1.0f) / ((float) size.getHeight());
    }

    /**
     * Returns the smallest power of two at which both halved sides, divided by it, fall below the
     * request; the loop keeps doubling while either still reaches it. For 4000x3000 at 1000x1000
     * the halves are 2000x1500: sample 1 passes, sample 2 still reaches 1000 on width, and 4 gives
     * 500x375, so 4. A non-positive request, or a source no bigger than it, gives 1.
     */
    public static int calculateInSampleSize(int reqWidth, int reqHeight, int originalWidth, int originalHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return 1;
        }
        if (originalHeight > reqHeight || originalWidth > reqWidth) {
            int halfHeight = originalHeight / 2;
            int halfWidth = originalWidth / 2;
            while (halfHeight / inSampleSize >= reqHeight || halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * context is not used; the result is calculateInSampleSize's.
     */
    public static int calculateSampleSize(Context context, int reqWidth, int reqHeight, int originalWidth, int originalHeight) {
        return calculateInSampleSize(reqWidth, reqHeight, originalWidth, originalHeight);
    }

    /**
     * Unlike calculateInSampleSize, this doubles until both full sides divided by the sample are
     * at most the request, so the decode fits inside it. For 4000x3000 at 1000x1000, sample 2
     * gives 2000x1500 and 4 gives 1000x750, so 4.
     */
    public static int computeSampleSize(int reqWidth, int reqHeight, int originalWidth, int originalHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return 1;
        }
        if (originalHeight > reqHeight || originalWidth > reqWidth) {
            while (originalHeight / inSampleSize > reqHeight || originalWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * ARGB_8888 and RGB_565 bitmaps come back as they are; only other or null configs are redrawn
     * into a new ARGB_8888 bitmap. The input is never recycled. An invalid input, or a failed
     * allocation, returns the input itself.
     */
    public static Bitmap convertToArgb8888(Bitmap bitmap) {
        if (!isBitmapValid(bitmap)) {
            return bitmap;
        }
        Config config = bitmap.getConfig();
        if (config == null || (!TextUtils.equals(Config.ARGB_8888.name(), config.name()) && !TextUtils.equals(Config.RGB_565.name(), config.name()))) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            RectF bitmapRect = new RectF(0.0f, 0.0f, (float) width, (float) height);
            Bitmap target = createBitmapSafe(width, height, Config.ARGB_8888);
            if (target != null) {
                // A null source rectangle draws the whole bitmap into bitmapRect, which has the
                // same size, so pixels map one to one.
                new Canvas(target).drawBitmap(bitmap, null, bitmapRect, null);
                return target;
            }
        }
        return bitmap;
    }

    /**
     * Returns null instead of throwing. Each of the three createBitmap attempts catches any
     * Throwable, including OutOfMemoryError and the IllegalArgumentException for non-positive
     * sizes.
     */
    public static Bitmap createBitmapSafe(int width, int height, Config config) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (Throwable th) {
            th.printStackTrace();
            bitmap = null;
        }
        // Retry up to twice after asking the VM to free memory
        if (bitmap == null) {
            System.gc();
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        if (bitmap == null) {
            System.gc();
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Returns null for a null bitmap or an angle that is not a multiple of 90. Negative multiples
     * pass, since Java's % keeps the sign and -90 % 90 is 0. For 90 or 270 the output sides swap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotationAngleDegree) {
        if (bitmap == null || rotationAngleDegree % 90 != 0) {
            return null;
        }
        int fitWidth;
        int fitHeight;
        if (rotationAngleDegree % 180 != 0) {
            fitWidth = bitmap.getHeight();
            fitHeight = bitmap.getWidth();
        } else {
            fitWidth = bitmap.getWidth();
            fitHeight = bitmap.getHeight();
        }
        Matrix matrix = new Matrix();
        // The matrix moves the bitmap centre to the origin, rotates, then moves it to the centre
        // of the output. For 400x300 at 90 the output is 300x400, and the last shift is (150,
        // 200).
        matrix.postTranslate(((float) (-bitmap.getWidth())) / 2.0f, ((float) (-bitmap.getHeight())) / 2.0f);
        matrix.postRotate((float) rotationAngleDegree);
        matrix.postTranslate(((float) fitWidth) / 2.0f, ((float) fitHeight) / 2.0f);
        return transformBitmap(bitmap, matrix);
    }

    /**
     * Draws bitmap through transform into a new bitmap sized to the bounding box of the
     * transformed bounds. Configs other than ARGB_8888 and RGB_565, including null, become
     * RGB_565, which holds no alpha. If createBitmapSafe fails, the input bitmap itself is
     * returned.
     */
    public static Bitmap transformBitmap(Bitmap bitmap, Matrix transform) {
        int rectWidth = bitmap.getWidth();
        int rectHeight = bitmap.getHeight();
        Rect rect = new Rect(0, 0, rectWidth, rectHeight);
        RectF rectFSource = new RectF(0.0f, 0.0f, (float) rectWidth, (float) rectHeight);
        Config config = bitmap.getConfig();
        if (config != Config.ARGB_8888 && config != Config.RGB_565) {
            config = Config.RGB_565;
        }
        // A null or identity transform gives a straight same-size copy. It is allocated with
        // Bitmap.createBitmap directly, so an OutOfMemoryError here reaches the caller.
        if (transform == null || transform.isIdentity()) {
            Bitmap newBitmap = Bitmap.createBitmap(rectWidth, rectHeight, config);
            new Canvas(newBitmap).drawBitmap(bitmap, rect, rectFSource, null);
            return newBitmap;
        }
        RectF dstRect = new RectF();
        // mapRect gives the axis-aligned bounds of the transformed source. For 400x300 rotated 90
        // about the origin that is left -300, top 0, right 0, bottom 400, so the target is
        // 300x400.
        transform.mapRect(dstRect, rectFSource);
        int fitWidth = Math.round(dstRect.width());
        int fitHeight = Math.round(dstRect.height());
        Bitmap newBitmap = createBitmapSafe(fitWidth, fitHeight, config);
        if (newBitmap == null) {
            return bitmap;
        }
        Canvas canvas = new Canvas(newBitmap);
        // Shifting by minus left and top moves the bounding box to start at 0,0; in the example
        // above the canvas moves right by 300. The translate must come before concat so that it
        // applies after the transform.
        canvas.translate(-dstRect.left, -dstRect.top);
        canvas.concat(transform);
        // Anti-aliasing and bitmap filtering smooth the edges and resampling when the transform
        // scales or turns by an angle that is not a right angle.
        canvas.drawBitmap(bitmap, rect, rectFSource, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return newBitmap;
    }

    /**
     * Draws temp through matrix into a new width x height bitmap of temp's config. Unlike
     * transformBitmap, the size is taken as given, so anything the matrix maps outside it is cut
     * off. Allocation errors are not caught.
     */
    public static Bitmap createBitmapWithMatrix(Bitmap temp, Matrix matrix, int width, int height) {
        Bitmap tempResult = Bitmap.createBitmap(width, height, temp.getConfig());
        new Canvas(tempResult).drawBitmap(temp, matrix, null);
        return tempResult;
    }

    /**
     * Scales rawBitmap by the larger of the two ratios so it covers width x height, centres it and
     * cuts off the overflow. For 200x100 into 100x100 the ratios are 0.5 and 1.0, so the scale is
     * 1, the translation (-50, 0) centres it, and the middle 100 columns remain. Returns null for
     * an invalid source or a failed allocation. If drawing fails after allocation, the allocated
     * bitmap is still returned.
     */
    public static Bitmap centerCropBitmap(Bitmap rawBitmap, int width, int height, Config config) {
        Bitmap bitmap = null;
        if (!isBitmapValid(rawBitmap)) {
            return null;
        }
        float scaleX = ((float) width) / ((float) rawBitmap.getWidth());
        float scaleY = ((float) height) / ((float) rawBitmap.getHeight());
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmap);
            Matrix matrix = new Matrix();
            // The integer division centres the raw bitmap on the target first. The scale then
            // pivots on the target centre, so the two centres stay aligned.
            matrix.postTranslate((float) ((width - rawBitmap.getWidth()) / 2), (float) ((height - rawBitmap.getHeight()) / 2));
            float scale = Math.max(scaleX, scaleY);
            matrix.postScale(scale, scale, ((float) width) / 2.0f, ((float) height) / 2.0f);
            canvas.drawBitmap(rawBitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            return bitmap;
        } catch (Throwable th) {
            th.printStackTrace();
            return bitmap;
        }
    }

    public static Bitmap decodeByteArray(byte[] data, Options opts) {
        try {
            // A null array fails at data.length. That NullPointerException is caught along with
            // out-of-memory and security errors, giving null.
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (OutOfMemoryError | SecurityException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        try {
            // Any Throwable, including OutOfMemoryError, becomes null.
            return BitmapFactory.decodeResource(res, resId);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees. The mirrored orientations, a missing tag and any
     * read error all give 0, and the stream is closed in finally.
     */
    public static int getUriExifRotation(Context context, Uri uri) {
        InputStream closeable = null;
        try {
            closeable = context.getContentResolver().openInputStream(uri);
            switch (new ExifInterface(closeable).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Throwable th) {
            th.printStackTrace();
            return 0;
        } finally {
            IoUtils.closeQuietly(closeable);
        }
    }

    /**
     * Same mapping as getUriExifRotation, but read from a file path. Each return closes the stream
     * itself, and a failure to open or parse closes it if opened and gives 0.
     */
    public static int getFileExifRotation(Context context, String path) {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(path);
            switch (new ExifInterface(fin).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    try {
                        fin.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    try {
                        fin.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                    return 270;
                default:
                    try {
                        fin.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                    return 0;
            }
        } catch (Throwable th) {
            th.printStackTrace();
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            return 0;
        }
    }

    /**
     * Returns the displayed size: bounds from a header decode, with width and height swapped for
     * 90 or 270 degrees, so a 4000x3000 image tagged 90 gives 3000x4000. Unlike getFileImageSize
     * this never returns null; the out sizes are used as they are.
     */
    public static Size2 getUriImageSize(Context context, Uri uri) {
        int desiredWidth = 0;
        int desiredHeight = 0;
        Options options = new Options();
        options.inJustDecodeBounds = true;
        decodeUri(context, uri, options);
        int rotateDegree = getUriExifRotation(context, uri);
        if ((rotateDegree % 180 != 0 ? 1 : 0) != 0) {
            desiredWidth = options.outHeight;
        } else {
            desiredWidth = options.outWidth;
        }
        if ((rotateDegree % 180 != 0 ? 1 : 0) != 0) {
            desiredHeight = options.outWidth;
        } else {
            desiredHeight = options.outHeight;
        }
        return new Size2(desiredWidth, desiredHeight);
    }

    /**
     * Returns null when the file is missing, when BitmapFactory reports -1 sizes or finds no MIME
     * type, or on an exception. Otherwise it returns the size with sides swapped for a 90 or 270
     * degree EXIF angle. It reads the file with decodeFile rather than through decodeUri.
     */
    public static Size2 getFileImageSize(Context context, String path) {
        if (!FileUtils2.fileExists(path)) {
            return null;
        }
        int width;
        int exifRotation = getFileExifRotation(context, path);
        try {
            Options opts = new Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            if (opts.outHeight == -1 || opts.outWidth == -1 || opts.outMimeType == null) {
                return null;
            }
            // The boxed ternary is non-null exactly when the rotation is 90 or 270, so both checks
            // are only a swap test.
            if ((exifRotation % 180 != 0 ? 1 : null) != null) {
                width = opts.outHeight;
            } else {
                width = opts.outWidth;
            }
            int height = (exifRotation % 180 != 0 ? 1 : null) != null ? opts.outWidth : opts.outHeight;
            return new Size2(width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only for a BitmapDrawable whose bitmap passes the same checks as isBitmapValid.
     */
    public static boolean isBitmapDrawableValid(Drawable drawable) {
        boolean valid = true;
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            valid = false;
        }
        return valid;
    }

    /**
     * Valid means non-null, not recycled and with both sides positive.
     */
    public static boolean isBitmapValid(Bitmap bitmap) {
        boolean valid = true;
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            valid = false;
        }
        return valid;
    }

    /**
     * Detects images with a header-only decode: any format BitmapFactory can read that reports
     * sizes and a MIME type counts.
     */
    public static boolean isImageFile(Context context, String path) {
        boolean isImage = false;
        if (!FileUtils2.fileExists(path)) {
            return false;
        }
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outHeight != -1 && opts.outWidth != -1 && opts.outMimeType != null) {
            isImage = true;
        }
        return isImage;
    }

    /**
     * Decodes without letting OutOfMemoryError escape; the error is logged and null is returned.
     */
    public static Bitmap decodeUri(Context context, Uri uri, Options opts) {
        return decodeUri(context, uri, opts, false);
    }

    /**
     * As decodeUri, but with passOutOfMemory set an OutOfMemoryError is passed to the caller, so
     * the retry loops can retry with a larger sample size.
     */
    private static Bitmap decodeUri(Context context, Uri uri, Options opts, boolean passOutOfMemory) {
        Bitmap bitmap = null;
        AssetFileDescriptor fd = null;
        try {
            // Tries a file descriptor first. If that throws or yields null, the stream path below
            // runs.
            fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opts);
        } catch (Throwable e) {
            if (passOutOfMemory && e instanceof OutOfMemoryError) {
                throw (OutOfMemoryError) e;
            }
            e.printStackTrace();
            Logger.error("ImageUtils", "load bitmap from fd failed: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(fd);
        }
        // With inJustDecodeBounds the descriptor decode returns null even on success. Bounds-only
        // calls therefore always run this second decode as well, which fills the same options
        // again.
        if (bitmap == null) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(is, null, opts);
            } catch (Throwable e2) {
                if (passOutOfMemory && e2 instanceof OutOfMemoryError) {
                    throw (OutOfMemoryError) e2;
                }
                e2.printStackTrace();
                Logger.error("ImageUtils", "load bitmap from stream failed: " + e2.getMessage());
            } finally {
                IoUtils.closeQuietly(is);
            }
        }
        return bitmap;
    }

    /**
     * Decodes and closes in on every path. On success the bitmap is returned, an Exception gives
     * null, and an Error is rethrown after closing.
     */
    public static Bitmap decodeStream(InputStream in, Options opts) {
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeStream(in, null, opts);
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
        return b;
    }

    /**
     * Makes up to retryTimes + 1 attempts. Each OutOfMemoryError doubles options.inSampleSize and
     * uses up one retry, so with 2 retries and a sample of 2 the tries use 2, 4 and 8. A null
     * bitmap returns at once without retrying. When every attempt runs out of memory, a new
     * OutOfMemoryError is thrown. options is changed in place, so callers see the final sample
     * size.
     */
    public static Bitmap decodeUriWithRetry(Context context, Uri uri, Options options, int retryTimes) {
        Bitmap bitmap = null;
        do {
            try {
                bitmap = decodeUri(context, uri, options, true);
                if (bitmap == null) {
                    return null;
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
                options.inSampleSize <<= 1;
                retryTimes--;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        } while (bitmap == null && retryTimes >= 0);
        if (bitmap != null) {
            return bitmap;
        }
        throw new OutOfMemoryError();
    }

    /**
     * Same loop as decodeUriWithRetry, for a path converted with PathUtils.toUri.
     */
    public static Bitmap decodeFileWithRetry(Context context, String filePath, Options options, int retryTimes) {
        Bitmap bitmap = null;
        do {
            try {
                bitmap = decodeUri(context, PathUtils.toUri(filePath), options, true);
                if (bitmap == null) {
                    return null;
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
                options.inSampleSize <<= 1;
                retryTimes--;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        } while (bitmap == null && retryTimes >= 0);
        if (bitmap != null) {
            return bitmap;
        }
        throw new OutOfMemoryError();
    }

    /**
     * Decodes against a square request of the larger requested side, so 800x600 becomes 800x800
     * and the source orientation doesn't change the sample size. No EXIF rotation is applied, and
     * running out of memory after all retries gives null.
     */
    public static Bitmap decodeScaledUri(Context context, int width, int height, Uri uri) {
        Bitmap result = null;
        try {
            Options bounds = new Options();
            bounds.inJustDecodeBounds = true;
            decodeUri(context, uri, bounds);
            int originalWidth = bounds.outWidth;
            int originalHeight = bounds.outHeight;
            if (originalWidth < 0 || originalHeight < 0) {
                return null;
            }
            width = Math.round(Math.max(width, height));
            bounds.inSampleSize = calculateSampleSize(context, width, width, originalWidth, originalHeight);
            bounds.inJustDecodeBounds = false;
            return decodeUriWithRetry(context, uri, bounds, 2);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Like decodeScaledUri, but decodes in preferredConfig, which is set on the options before the
     * bounds pass and kept for the real decode. Afterwards it rotates by the URI's EXIF angle and
     * recycles the unrotated bitmap.
     */
    public static Bitmap decodeScaledUriWithConfig(Context context, int width, int height, Uri uri, Config preferredConfig) {
        try {
            Options bounds = new Options();
            bounds.inJustDecodeBounds = true;
            bounds.inPreferredConfig = preferredConfig;
            decodeUri(context, uri, bounds);
            int originalWidth = bounds.outWidth;
            int originalHeight = bounds.outHeight;
            if (originalWidth < 0 || originalHeight < 0) {
                return null;
            }
            width = Math.round(Math.max(width, height));
            bounds.inSampleSize = calculateInSampleSize(width, width, originalWidth, originalHeight);
            bounds.inJustDecodeBounds = false;
            Bitmap result = decodeUriWithRetry(context, uri, bounds, 2);
            if (result == null) {
                return null;
            }
            int rotation = getUriExifRotation(context, uri);
            if (rotation != 0) {
                Bitmap rotatedDestBitmap = rotateBitmap(result, rotation);
                if (rotatedDestBitmap != null) {
                    result.recycle();
                    return rotatedDestBitmap;
                }
            }
            return result;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}

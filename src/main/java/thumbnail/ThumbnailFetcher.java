/*
 * Produces video thumbnail Bitmaps and wraps them as Glide resources. loadThumbnail first tries
 * the platform thumbnail: ContentResolver.loadThumbnail from Android 10, and before that Glide's
 * ThumbFetcher stream followed by the legacy MediaStore mini thumbnail. Failing that, it decodes a
 * first frame with FFmpeg on a shared two-thread pool with a five-second wait. loadVideoFrame
 * decodes one FFmpeg frame directly, one call at a time across all instances, and both public
 * methods must run off the main thread.
 */
package thumbnail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ImageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.DataRewinder;
import com.bumptech.glide.load.data.InputStreamRewinder;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.util.Preconditions;

import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.bumptech.glide.util.Util;

public class ThumbnailFetcher {

    private static ExecutorService sharedExecutor;
    /**
     * Static, so frame decodes in loadVideoFrame are serialized across every ThumbnailFetcher, not
     * just within one.
     */
    private static final Object frameLock = new Object();
    private static final Object executorLock = new Object();

    private final BitmapPool bitmapPool;
    private final ArrayPool arrayPool;
    /**
     * Holds released Options for reuse; reads and writes synchronize on the queue itself.
     */
    private static final Queue<BitmapFactory.Options> optionsPool =
            Util.createQueue(0);

    public ThumbnailFetcher(@NonNull BitmapPool bitmapPool, @NonNull ArrayPool arrayPool) {
        this.bitmapPool = Preconditions.checkNotNull(bitmapPool);
        this.arrayPool = Preconditions.checkNotNull(arrayPool);
    }


    /**
     * Opens the file with FfmpegThumbnailUtil at the requested size and returns the frame at
     * timeMillis, passing accurate through to getFrame. A negative open result or any throwable
     * gives null.
     */
    private Bitmap decodeFrame(String path, int width, int height, long timeMillis, boolean accurate) {
        Bitmap bitmap = null;
        FfmpegThumbnailUtil retriever = null;
        try {
            retriever = new FfmpegThumbnailUtil();
            if (retriever.open(path, width, height, false) < 0) {
                return null;
            }
            bitmap = retriever.getFrame(timeMillis, accurate);
        } catch (Throwable throwable) {
            // A failed decode yields no frame.
        } finally {
            // Runs on the early return too, and release is handed the retriever even when its
            // constructor threw and it is still null.
            FfmpegThumbnailUtil.release(retriever);
        }
        return bitmap;
    }

    /**
     * Decodes the frame at time 0 with accurate seeking on the shared pool, so a stalled FFmpeg
     * call holds the caller no longer than the wait below.
     */
    private Bitmap fetchFrameWithTimeout(String path, int width, int height, long timeMillis) {
        Callable<Bitmap> task = new Callable<Bitmap>() {

            @Override
            public Bitmap call() {
                return decodeFrame(path, width, height, 0, true);
            }
        };

        Bitmap bitmap = null;
        Future<Bitmap> future = submitTask(task);
        if (future == null) {
            return null;
        }
        try {
            // Waits at most 5000 ms; on timeout the task is not cancelled, so it keeps a pool
            // thread busy while null is returned.
            bitmap = future.get(5000, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException throwable) {
            throwable.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Legacy MediaStore route: fetches the MINI_KIND thumbnail for videoId, decoded as RGB_565
     * with a sample size ImageUtils derives from the requested size against 512 x 512.
     */
    private Bitmap loadVideoThumbnail(@NonNull Context context, int width, int height, long videoId) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = ThumbnailFetcher.obtainOptions();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = ImageUtils.calculateInSampleSize(width, height, 512, 512);
        // A 64 KiB scratch buffer from the array pool serves as the decoder's temp storage and
        // goes back to the pool in the finally block.
        byte[] byteArray = arrayPool.get(65536, byte[].class);
        options.inTempStorage = byteArray;
        try {
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                    context.getContentResolver(),
                    videoId,
                    MediaStore.Video.Thumbnails.MINI_KIND,
                    options);
        } finally {
            // The Options are reset before pooling, which also drops their reference to the buffer
            // returned next.
            ThumbnailFetcher.releaseOptions(options);
            if (byteArray != null) {
                arrayPool.put(byteArray);
            }
        }
        return bitmap;
    }

    /**
     * Chooses the thumbnail route by API level; any exception, such as loadThumbnail failing for
     * an item with no thumbnail, is caught and yields null so the caller falls back to FFmpeg.
     */
    private Bitmap loadMediaThumbnail(@NonNull Context context,
                                      String path,
                                      int requestedWidth,
                                      int requestedHeight,
                                      long videoId,
                                      @NonNull Options options) {
        Bitmap bitmap = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the video id alone picks the item, and path is not used on this
                // branch.
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
                bitmap = contentResolver.loadThumbnail(uri, new Size(requestedWidth, requestedHeight), null);
            } else {
                bitmap = loadFromStream(context, buildUri(path, videoId), requestedWidth, requestedHeight, options);
                if (bitmap == null) {
                    bitmap = loadVideoThumbnail(context, requestedWidth, requestedHeight, videoId);
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Written by the DataCallback inside loadFromStream and read just after loadData returns.
     */
    private InputStream pendingStream;

    /**
     * Opens a video thumbnail stream through Glide's ThumbFetcher and decodes it with a
     * Downsampler, honouring the requested size and the Glide options; returns null if no stream
     * arrived or decoding failed.
     */
    private Bitmap loadFromStream(@NonNull Context context,
                                                         Uri uri,
                                                         int requestedWidth,
                                                         int requestedHeight,
                                                         @NonNull Options options) {
        Bitmap result = null;
        ThumbFetcher.buildVideoFetcher(context, uri).loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            @Override
            public void onDataReady(@Nullable InputStream data) {
                pendingStream = data;
            }

            @Override
            public void onLoadFailed(@NonNull Exception e) {
                // Ignore.
            }
        });

        // A stream is only seen here if onDataReady ran before loadData returned.
        if (pendingStream != null) {
            Resources resources = context.getResources();
            Registry registry = Glide.get(context).getRegistry();
            BitmapPool pool = Glide.get(context).getBitmapPool();
            // The Downsampler takes Glide's global bitmap pool from Glide.get rather than the pool
            // given to this fetcher, together with this fetcher's array pool.
            Downsampler downsampler = new Downsampler(registry.getImageHeaderParsers(), resources.getDisplayMetrics(), pool, arrayPool);
            ResourceDecoder<InputStream, Bitmap> streamBitmapDecoder = new StreamBitmapDecoder(downsampler, arrayPool);
            InputStreamRewinder.Factory factory = new InputStreamRewinder.Factory(arrayPool);
            DataRewinder<InputStream> streamFetcher = factory.build(pendingStream);
            InputStream data = null;
            try {
                data = streamFetcher.rewindAndGet();
                Resource<Bitmap> decode = streamBitmapDecoder.decode(data, requestedWidth, requestedHeight, options);
                if (decode != null) {
                    result = decode.get();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            } finally {
                if (data != null) {
                    try {
                        data.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
                // cleanup releases the rewinder's buffered wrapper after the stream itself has
                // been closed.
                streamFetcher.cleanup();
            }
        }
        return result;
    }

    /**
     * Lazily creates the shared two-thread pool under executorLock, so concurrent first calls make
     * only one pool, then caches it per instance. Returns null if submit throws, for example when
     * the pool rejects the task.
     */
    private <T> Future<T> submitTask(Callable<T> task) {
        if (executor == null) {
            synchronized (executorLock) {
                if (sharedExecutor == null) {
                    sharedExecutor = Executors.newFixedThreadPool(2);
                }
            }
            executor = sharedExecutor;
        }
        try {
            return executor.submit(task);
        } catch (Throwable throwable) {
            // The task could not be scheduled.
        }
        return null;
    }

    private ExecutorService executor;
    /**
     * Takes a pooled Options or makes a fresh reset one; each one handed out goes back through
     * releaseOptions.
     */
    private synchronized static BitmapFactory.Options obtainOptions() {
        BitmapFactory.Options result;
        synchronized (optionsPool) {
            result = optionsPool.poll();
        }
        if (result == null) {
            result = new BitmapFactory.Options();
            resetOptions(result);
        }
        return result;
    }

    private static void releaseOptions(BitmapFactory.Options decodeOptions) {
        ThumbnailFetcher.resetOptions(decodeOptions);
        synchronized (optionsPool) {
            optionsPool.offer(decodeOptions);
        }
    }

    /**
     * Restores the fields that decodes set or read, inMutable = true included, so a pooled Options
     * carries nothing over from its last use.
     */
    private static void resetOptions(BitmapFactory.Options decodeOptions) {
        decodeOptions.inTempStorage = null;
        decodeOptions.inDither = false;
        decodeOptions.inScaled = false;
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPreferredConfig = null;
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inDensity = 0;
        decodeOptions.inTargetDensity = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            decodeOptions.inPreferredColorSpace = null;
            decodeOptions.outColorSpace = null;
            decodeOptions.outConfig = null;
        }
        decodeOptions.outWidth = 0;
        decodeOptions.outHeight = 0;
        decodeOptions.outMimeType = null;
        decodeOptions.inBitmap = null;
        decodeOptions.inMutable = true;
    }

    /**
     * Video counterpart of the image mapping: id 0 gives a file Uri from path, and any other id
     * gives a Video.Media content Uri such as .../video/media/17.
     */
    private Uri buildUri(@NonNull String path, long mediaId) {
        Uri uri;
        if (mediaId != 0) {
            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        return uri;
    }


    /**
     * Platform thumbnail first, FFmpeg frame second; Util.assertBackgroundThread throws on the
     * main thread. When both yield null, BitmapResource.obtain returns null, which Glide treats as
     * a failed decode.
     */
    public Resource<Bitmap> loadThumbnail(@NonNull Context context,
                                                  String path,
                                                  int requestedWidth,
                                                  int requestedHeight,
                                                  long videoId,
                                                  @NonNull Options options) {
        Util.assertBackgroundThread();
        Bitmap bitmap = loadMediaThumbnail(context, path, requestedWidth, requestedHeight, videoId, options);
        if (bitmap == null) {
            bitmap = fetchFrameWithTimeout(path, requestedWidth, requestedHeight, videoId);
        }
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    /**
     * Fast, non-accurate seek to startTime, decoded under the static frameLock so only one such
     * decode runs at a time in the process.
     */
    public Resource<Bitmap> loadVideoFrame(@NonNull String videoPath, int requestedWidth, int requestedHeight, long startTime) {
        Util.assertBackgroundThread();
        final Bitmap bitmap;
        synchronized (frameLock) {
            bitmap = decodeFrame(videoPath, requestedWidth, requestedHeight, startTime, false);
        }
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

}

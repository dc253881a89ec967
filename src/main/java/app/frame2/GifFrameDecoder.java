/*
 * Wraps a native GIF decoder over one file and renders frames into a single ARGB_8888 buffer the
 * size of the GIF. Construction never throws: if opening the file or allocating the buffer fails,
 * the error is printed and logged, and that part stays null. Frame methods then return null and
 * the size methods return -1. getFrame hands back the shared buffer itself, while renderFrame
 * returns a copy. Both seek under a lock on the decoder.
 */
package app.frame2;

import android.graphics.Bitmap;

import com.jalralin.graphicproc.exception.CreateGifBufferException;
import com.jalralin.graphicproc.exception.CreateGifDecoderException;

import java.io.IOException;

import app.analytics2.ToastUtils2;
import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.InputSource;

public class GifFrameDecoder {
    /**
     * Holds the GifDecoder itself, and is null when the file could not be opened.
     */
    private final GifDecoder gifDrawable;
    /**
     * One reusable bitmap that every seek overwrites in place.
     */
    private Bitmap frameBuffer;
    /**
     * Caches the decoder's duration in milliseconds, and -1 means it has not been read yet.
     */
    private int frameCount = -1;
    private int lastFrame = -1;

    public GifFrameDecoder(String filepath) {
        gifDrawable = createDecoder(filepath);
        frameBuffer = createBuffer();
    }

    private Bitmap copyBuffer() {
        if (frameBuffer==null) return null;
        // The copy keeps the buffer's config and mutability, and the next line carries over the
        // alpha flag, which copy does not promise to keep.
        Bitmap bitmap = frameBuffer.copy(frameBuffer.getConfig(), frameBuffer.isMutable());
        if (bitmap!=null)
            bitmap.setHasAlpha(frameBuffer.hasAlpha());
        return bitmap;
    }

    private Bitmap createBuffer() {
        if (gifDrawable == null) return null;
        try {
            return Bitmap.createBitmap(gifDrawable.getWidth(), gifDrawable.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Throwable t) {
            t.printStackTrace();
            reportBufferError(t);
            return null;
        }
    }

    private GifDecoder createDecoder(String filepath) {
        try {
            return new GifDecoder(new InputSource.FileSource(filepath));
        } catch (IOException e) {
            e.printStackTrace();
            reportDecoderError(e);
            return null;
        }
    }

    /**
     * The reporting itself is wrapped in try/catch so that a failure while logging cannot escape
     * the constructor.
     */
    private void reportDecoderError(IOException e) {
        try {
            Throwable throwable = new CreateGifDecoderException("create gif decoder failed", e);
            ToastUtils2.logException(throwable);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void reportBufferError(Throwable t) {
        try {
            Throwable throwable = new CreateGifBufferException("create gif buffer failed", t);
            ToastUtils2.logException(throwable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned bitmap is the shared buffer, so the next getFrame or renderFrame call changes
     * its pixels. Callers that keep a frame should use renderFrame.
     */
    public Bitmap getFrame(int frame) {
        if (frameBuffer == null || gifDrawable == null) return null;
        if (frame < 0) throw new IndexOutOfBoundsException("Frame index is not positive");
        // Locking on the decoder keeps concurrent seeks from writing into the shared buffer at the
        // same time.
        synchronized (gifDrawable) {
            gifDrawable.seekToFrame(frame, frameBuffer);
        }
        return frameBuffer;
    }

    public Bitmap renderFrame(int frame) {
        if (frameBuffer == null || gifDrawable == null) return null;
        if (frame < 0) throw new IndexOutOfBoundsException("Frame index is not positive");
        // The seek and the copy happen under one lock, so no other thread can overwrite the buffer
        // between them.
        synchronized (gifDrawable) {
            gifDrawable.seekToFrame(frame, frameBuffer);
            return copyBuffer();
        }
    }

    public long getDuration() {
        // The value is read once and then cached. With no decoder it stays -1 and -1 is returned
        // on every call.
        if (frameCount < 0 && gifDrawable != null) {
            frameCount = gifDrawable.getDuration();
        }
        return (long)frameCount;
    }

    public int getHeight() {
        // -1 signals that the decoder could not be created.
        return gifDrawable != null ? gifDrawable.getHeight() : -1;
    }

    public int getWidth() {
        return gifDrawable != null ? gifDrawable.getWidth() : -1;
    }

    /**
     * Only the native decoder is freed, and frameBuffer keeps its memory until it is garbage
     * collected.
     */
    public void recycle() {
        if (gifDrawable != null) {
            gifDrawable.recycle();
        }
    }

}

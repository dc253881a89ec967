/*
 * Encodes frames into an animated GIF file rather than a compressed video stream. start opens the
 * output file and a GIF writer and allocates one bitmap sized to the configured frame. Each
 * encodeFrame call copies pixels into that bitmap, appends it as a GIF frame and reports how much
 * the file grew as the output size. release finishes the writer and destroys the pixel buffer, so
 * it belongs after the last encodeFrame.
 */
package app.encode;

import android.graphics.Bitmap;

import com.jalralin.instashot.util.VEBufferInfo;
import com.jalralin.instashot.videoengine.VideoEngine;

import strings.StringDecoder;
import app.gif.AnimatedGifEncoder;
import app.gif.EncoderConfig;
import app.util.AppLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.microedition.khronos.egl.EGL10;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

public class FrameFileEncoder implements VideoEncoder {

    private final static String TAG = StringDecoder.decode("",
            "");
    private EncoderConfig config;
    /**
     * Allocated once in start and reused for every frame rather than created per call.
     */
    private Bitmap frameBitmap;
    private AnimatedGifEncoder bitmapWriter;
    private File outputFile;
    private PixelBuffer eglContext;
    
    @Override
    public void attachEngine(VideoEngine videoEngine) {
    }

    @Override
    public void finish() {
        // Only makes the pixel buffer's context current; before start has run eglContext is null
        // and this throws NullPointerException.
        eglContext.makeCurrent();
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public boolean start(EncoderConfig config) {
        this.config = config;
        frameBitmap = Bitmap.createBitmap(config.width, config.height, Bitmap.Config.ARGB_8888);
        bitmapWriter = new AnimatedGifEncoder();
        try {
            outputFile = new File(config.outputPath);
            FileOutputStream fos = new FileOutputStream(outputFile);
            bitmapWriter.setFrameRate(config.frameRate);
            bitmapWriter.start(fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The pixel buffer has no shared context and uses the configured frame width and height.
        eglContext = new PixelBuffer(EGL10.EGL_NO_CONTEXT, config.width, config.height);
        return true;
    }

    @Override
    public int encodeFrame(byte[] inputBuf, VEBufferInfo inputInfo, byte[] outputBuf, VEBufferInfo outputInfo) {
        // Output size is measured as file growth: e.g. 40,000 bytes before and 43,200 after
        // addFrame gives outputInfo.size 3,200. inputBuf and outputBuf are not used.
        long before = outputFile.length();
        long start = System.currentTimeMillis();
        GPUImageNativeLibrary.copyToBitmap(0, 0, frameBitmap);
        // drawed - start is the pixel-copy time, and the time after drawed covers addFrame; both
        // are logged below.
        long drawed = System.currentTimeMillis();
        boolean flag = false;
        if (bitmapWriter != null) {
            flag = bitmapWriter.addFrame(frameBitmap);
        }


        // pts and flags pass through unchanged from the input, and offset is 0 because no bytes
        // are placed in outputBuf.
        outputInfo.pts = inputInfo.pts;
        outputInfo.size = (int) (outputFile.length() - before);
        outputInfo.offset  = 0;
        outputInfo.flags = inputInfo.flags;
        AppLog.info(TAG, StringDecoder.decode("",
                "")+ inputInfo.pts
        		+ StringDecoder.decode("",
                    "")+ outputInfo.pts
        		+ StringDecoder.decode("",
                    "")+ outputInfo.size
        		+ StringDecoder.decode("",
                    "")+ outputInfo.flags
        		+ StringDecoder.decode("",
                    "")+ frameBitmap.getWidth()
                + StringDecoder.decode("",
                    "")+ frameBitmap.getHeight()
                + StringDecoder.decode("",
                    "")+ flag
                + StringDecoder.decode("",
                    "")+(drawed - start)
        		+ StringDecoder.decode("",
                    "")+ (System.currentTimeMillis() - drawed));
        return 0;
    }

    @Override
    public void release() {
        if (bitmapWriter != null) {
            // Fields are nulled after release so a second call does nothing.
            bitmapWriter.finish();
            bitmapWriter = null;
        }
        if (eglContext != null) {
            eglContext.destroy();
            eglContext = null;
        }
    }
}

/*
 * Null-tolerant helpers that return, clear, release or destroy GL framebuffers and filters.
 */
package app.gl;

import android.graphics.Color;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import filter.BaseFilter;

public class GlUtils {
    public static void recycleFrame(TextureFrameBuffer frameBuffer){
        if(frameBuffer!=null) {
            // Hands the buffer back to its pool, if it has one, without deleting GL objects.
            frameBuffer.recycle();
        }
    }

    public static void clearFramebuffer(TextureFrameBuffer frameBuffer, int color){
        if(frameBuffer==null) {
            return ;
        }
        // This framebuffer stays bound after the clear.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFramebufferId());
        // Color channels become floats from 0 to 1: 0xFF242424 gives 36/255, about 0.141, for red,
        // green and blue, with alpha 1.0.
        GLES20.glClearColor(Color.red(color)/255f, Color.green(color)/255f,
                Color.blue(color)/255f, Color.alpha(color)/255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public static void clearFramebufferDefault(TextureFrameBuffer frameBuffer){
        clearFramebuffer(frameBuffer,0xFF242424);
    }

    public static void clearFramebufferTransparent(TextureFrameBuffer frameBuffer){
        clearFramebuffer(frameBuffer, Color.TRANSPARENT);
    }

    public static void releaseObject(BaseFilter filter){
        if(filter!=null) {
            filter.release();
        }
    }


    public static void destroyFilter(GPUImageFilter filter){
        if(filter!=null) {
            filter.destroy();
        }
    }

}

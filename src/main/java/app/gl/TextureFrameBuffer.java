/*
 * Wraps one OpenGL framebuffer and its color texture at a fixed size. init allocates both through
 * OpenGlUtils and records the owning pool. recycle returns the object to that pool, while release
 * deletes the GL objects and detaches the pool. Ids of -1 mark unallocated objects, and equality
 * is object identity, which the pool's map keys rely on.
 */
package app.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

import debug.DebugFlags;

public class TextureFrameBuffer {
    private int[] textureIds = new int[1];
    private int[] framebufferIds = new int[1];
    private boolean valid = false;

    int width = -1;
    int height = -1;

    /**
     * Shared placeholder that is never initialized, so its ids stay -1 and activate does nothing.
     */
    public static TextureFrameBuffer empty = new TextureFrameBuffer();

    private FrameBufferPool pool;

    public TextureFrameBuffer() {
        textureIds[0] = -1;
        framebufferIds[0] = -1;
    }

    public void activate(){
        if(!valid){
            return;
        }
        // The bind and viewport are skipped when GL does not recognize the id.
        if(GLES20.glIsFramebuffer(framebufferIds[0])){
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebufferIds[0]);
            GLES20.glViewport(0,0,width, height);
        }
    }

    public void recycle(){
        if(DebugFlags.isEnabled()){
            // The debug snapshot is taken before the buffer goes back to the pool, where it may be
            // reused.
            DebugFlags.saveBitmap(toBitmap());
        }
        if(pool!=null) {
            pool.put(this);
        }
    }

    boolean matchesSize(int width, int height) {
        return valid && this.width == width && this.height == height;
    }

    public int byteSize(){
        // Four bytes per RGBA pixel: 1920x1080 is 8,294,400 bytes.
        return width * height * 4;
    }

    public int getFramebufferId() {
        return framebufferIds[0];
    }

    public int getHeight() {
        return height;
    }

    public int getTextureId() {
        return textureIds[0];
    }

    public int getWidth() {
        return width;
    }

    public IntBuffer readPixels(){
        activate();
        int total = this.width * this.height;
        IntBuffer pixelBuffer = IntBuffer.allocate(total);
        GLES20.glReadPixels(0, 0, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        // clear() rewinds to position 0 so that copyPixelsFromBuffer reads from the first pixel.
        pixelBuffer.clear();
        // The default framebuffer is left bound afterwards.
        unbind();
        return pixelBuffer;
    }

    public Bitmap toBitmap(){
        IntBuffer pixelBuffer = readPixels();
        if (pixelBuffer == null) {
            Log.w("TextureFrameBuffer", "%s imageFromFramebufferContents can not get image buffer");
            return null;
        }
        Bitmap createdImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        createdImage.copyPixelsFromBuffer(pixelBuffer);
        return createdImage;
    }

    public void init(FrameBufferPool pool, int w, int h){
        int[] res = OpenGlUtils.createFrameBuffer(w,h,false);
        // The result holds the framebuffer id first and the texture id second.
        framebufferIds[0] = res[0];
        textureIds[0] = res[1];
        valid=true;
        width=w;
        height=h;
        this.pool=pool;
    }

    public boolean isValid() {
        // Stricter than the flag alone: it also needs a positive size and both ids set.
        return valid && width>0 && height>0 && textureIds[0]!=-1 && framebufferIds[0]!=-1;
    }

    public void release() {
        if(!valid){
            return;
        }
        // The flag is cleared first, so a second release returns early. Dropping the pool keeps a
        // later recycle from reinserting deleted objects.
        valid=false;
        GLES20.glDeleteTextures(textureIds.length,textureIds,0);
        GLES20.glDeleteFramebuffers(framebufferIds.length,framebufferIds,0);
        pool=null;
        textureIds[0]=-1;
        framebufferIds[0]=-1;
    }

    public void unbind() {
        if(!valid){
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
    }

    @Override
    public String toString() {
        return "TextureFrameBuffer{" +
                "@" +Integer.toHexString(hashCode()) +
                ", mWidth=" + width +
                ", mHeight=" + height +
                '}';
    }
}

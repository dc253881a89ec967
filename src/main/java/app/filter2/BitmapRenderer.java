/*
 * Renders a bitmap offscreen through an adjustable GPUImage filter group and reads the result back
 * as a bitmap. The constructor connects the group to a renderer. setSource prepares a pixel buffer
 * matching the bitmap's size, setFilter pushes adjustment settings into the group, and readBitmap
 * returns the rendered pixels. setSource must run before setFilter and readBitmap.
 */
package app.filter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.util.StackTraces;

import javax.microedition.khronos.egl.EGL10;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.AdjustFilterGroup;
import jp.co.cyberagent.android.gpuimage.ScaleType;
import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

import strings.StringDecoder;

public class BitmapRenderer {
   private static final String TAG = StringDecoder.decode("", "");
   private AdjustFilterGroup renderContext;
   private Bitmap sourceBitmap;
   private GPUImageRenderer renderer;
   private PixelBuffer outputSurface;
   private Context context;

   public BitmapRenderer(Context context) {
      this.context = context;
      renderContext = new AdjustFilterGroup(context);
      renderer = new GPUImageRenderer(renderContext);
      // The renderer flips the image vertically but not horizontally, and center-crop scaling
      // fills the buffer.
      renderer.setRotation(Rotation.NORMAL, false, true);
      renderer.setScaleType(ScaleType.CENTER_CROP);
   }

   // The pixel buffer is reused only while the source bitmap keeps the same size
   private boolean shouldRebuild(Bitmap bitmap) {
      if (outputSurface == null) {
         return true;
      } else if (sourceBitmap != null && sourceBitmap.getWidth() == bitmap.getWidth() && sourceBitmap.getHeight() == bitmap.getHeight()) {
         return false;
      } else {
         outputSurface.destroy();
         outputSurface = null;
         return true;
      }
   }

   public Bitmap readBitmap() {
      try {
         // Before any setSource the surface is null, so this call throws; the catch below logs the
         // error and returns null.
         return outputSurface.getBitmap();
      } catch (Throwable t) {
         Log.e(TAG, StackTraces.getStackTraceString(t));
         return null;
      }
   }

   /**
    * Frees the filter group, the renderer's image and the pixel buffer, and nulls each one so that
    * a second call does nothing.
    */
   public void release() {
      if (renderContext != null) {
         renderContext.destroy();
         renderContext = null;
      }

      if (renderer != null) {
         renderer.deleteImage();
         renderer = null;
      }

      if (outputSurface != null) {
         outputSurface.destroy();
         outputSurface = null;
      }

   }

   public void setSource(Bitmap sourceBitmap) {
      if (shouldRebuild(sourceBitmap)) {
         outputSurface = new PixelBuffer(EGL10.EGL_NO_CONTEXT, sourceBitmap.getWidth(), sourceBitmap.getHeight());
         outputSurface.setRenderer(renderer);
      }
      // The bitmap is passed to the renderer on every call, even when the buffer is reused.
      renderer.setImageBitmap(sourceBitmap, false);

      this.sourceBitmap = sourceBitmap;
   }

   public void setFilter(ImageAdjustment property) {
      renderContext.updateConfig(context, property);
      // This reads the source size, so a source must already be set; the group is resized on every
      // settings change.
      renderContext.onOutputSizeChanged(sourceBitmap.getWidth(), sourceBitmap.getHeight());
   }
}

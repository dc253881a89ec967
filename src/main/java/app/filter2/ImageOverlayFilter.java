/*
 * A GPUImage filter with several drawing modes, chosen by the type id of an ItemConfig that
 * applyEntity receives. applyEntity stores the mode, writes it to a shader uniform and prepares
 * that mode's inputs: mask colours as uniforms for mode 1, a downsampling effect processor and an
 * optional overlay image for mode 2, and an image loaded from a URI for mode 4. onDraw then
 * branches on the same mode field. The overlay image is kept as a texture in frameSource, and
 * currentPath records its path so that an unchanged path is not reloaded. Uniform locations are
 * looked up in onInit and must exist before applyEntity writes to them.
 */
package app.filter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.text.TextUtils;

import app.image.FrameBuffer;
import app.image.GlUtils;
import app.render2.BitmapLoader;
import app.image.TextureHolder;
import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.MatrixUtils;

import com.jalralin.graphicproc.utils.DownsampleRenderer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.entity.ItemConfig;

import strings.StringDecoder;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.FloatBuffer;

public class ImageOverlayFilter extends GPUImageFilter {
   public static final String DEFAULT_SHADER = StringDecoder.decode("", "");
   protected int modeLocation;
   protected int dataLocation;
   protected int countLocation;
   private int sizeLocation;
   private int effectId;
   private String currentPath;
   private DownsampleRenderer effectProcessor;
   /**
    * The drawing mode: onDraw has its own paths for 2, 4 and 8, and every other value, including
    * the default 1, uses the final branch.
    */
   private int mode;
   private final BitmapLoader bitmapLoader;
   /**
    * The texture of the loaded image, which mode 2 may feed to the effect processor and mode 4
    * draws directly.
    */
   private TextureHolder frameSource;

   public ImageOverlayFilter(Context context) {
      super(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
      this.effectId = -1;
      this.currentPath = "";
      this.mode = 1;
      this.bitmapLoader = new BitmapLoader(this.mContext);
      this.frameSource = new TextureHolder();
   }

   // Stretches the effect output so that the given aspect ratio fills the output frame
   private void fitAspect(float outputAspect) {
      float[] outputMatrix = new float[16];
      MatrixUtils.setIdentity(outputMatrix);
      float framebufferAspect = 1.0F * (float)this.mOutputWidth / (float)this.mOutputHeight;
      float scalex = 1.0F;
      float scaley = 1.0F;
      // With a 1080x1920 output the frame aspect is 0.5625; for an aspect of 1.0 this branch is
      // not taken, so scalex becomes 1/0.5625 ≈ 1.78 and scaley stays 1.
      if (framebufferAspect > outputAspect) {
         scaley = framebufferAspect / outputAspect;
      } else {
         scalex = outputAspect / framebufferAspect;
      }

      MatrixUtils.scale(outputMatrix, scalex, scaley, 1.0F);
      this.effectProcessor.getFilter().setMvpMatrix(outputMatrix);
   }

   /**
    * Trace for a 1080x1920 target and a 540x960 image: min(0.5625, 1) = 0.5625, so aScale =
    * 1920*0.5625/540 = 2, scaleY = 1920/960 = 2, imageAspect = 1080/2/540 = 1, and the result is
    * [2, 2].
    */
   private float[] computeScale(float targetWidth, float targetHeight, float width, float height) {
      float aScale = 1920.0F * Math.min(targetWidth / targetHeight, 1.0F) / width;
      float scaleY = targetHeight / height;
      float imageAspect = targetWidth / aScale / width;
      return new float[]{aScale, scaleY / imageAspect};
   }

   private void drawEffectFrame(int textureId, FloatBuffer mGLSymbolsVertexBuffer, FloatBuffer gLTextureBuffer) {
      FrameBuffer testBuffer1;
      // The processor works on the incoming texture when no image path is set or no texture is
      // loaded, and otherwise on the loaded image. If it returns no buffer, textureId keeps the
      // input texture.
      if (TextUtils.isEmpty(currentPath) || !frameSource.isValid()) {
         testBuffer1 = effectProcessor.renderScaled(textureId, false);
         if(testBuffer1 != null) {
            textureId = testBuffer1.getTextureId();
         }
      } else {
         testBuffer1 = effectProcessor.renderScaled(frameSource.getTextureId(), true);
          if(testBuffer1 != null) {
              textureId = testBuffer1.getTextureId();
          }
      }

      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mOutputFrameBuffer);
      GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
      // The identity matrix is set because the other branches leave a vertical flip in mMvpMatrix.
      MatrixUtils.setIdentity(this.mMvpMatrix);
      setMvpMatrix(this.mMvpMatrix);
      super.onDraw(textureId, mGLSymbolsVertexBuffer, gLTextureBuffer);
      GlUtils.release(testBuffer1);
   }

   /**
    * Clears to transparent and then draws the input with whatever MVP matrix the previous draw
    * left.
    */
   private void drawBlank(int textureId, FloatBuffer mGLSymbolsVertexBuffer, FloatBuffer gLTextureBuffer) {
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mOutputFrameBuffer);
      GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
      GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
      super.onDraw(textureId, mGLSymbolsVertexBuffer, gLTextureBuffer);
   }

   private void drawVideoFrame(FloatBuffer mGLSymbolsVertexBuffer, FloatBuffer gLTextureBuffer) {
      // Without a loaded texture nothing is drawn, and the input texture is ignored in this mode.
      if (this.frameSource.isValid()) {
         GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mOutputFrameBuffer);
         GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
         MatrixUtils.setIdentity(this.mMvpMatrix);
         MatrixUtils.scale(this.mMvpMatrix, 1.0F, -1.0F, 1.0F);
         this.setMvpMatrix(this.mMvpMatrix);
         super.onDraw(this.frameSource.getTextureId(), mGLSymbolsVertexBuffer, gLTextureBuffer);
      }
   }

   private Bitmap loadBitmap(String path) {
      Bitmap bitmap = null;

      try {
         // An empty path skips decoding and returns null; a missing file is reported and also
         // returns null.
         if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution.
            options2.inSampleSize = 1;
            InputStream inputStream = mContext.getContentResolver().openInputStream(Uri.parse(path));
            bitmap = BitmapUtils.decodeStream(inputStream, options2);
         }
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      }

      return bitmap;
   }

   private void applyMaskIds(int[] maskIds) {
      // The shader gets the number of entries together with the float-converted colour values.
      setInteger(countLocation, maskIds.length);
      setFloatArray(dataLocation, com.jalralin.graphicproc.utils.BitmapUtils.colorsToFloats(maskIds));
   }

   private void updateImage(ItemConfig entity) {
      // The image is reloaded only when no texture is held or the path has changed. currentPath is
      // updated before loading, so a failed load still records the new path.
      if (!frameSource.isValid() || !TextUtils.equals(currentPath, entity.getFilePath())) {
         currentPath = entity.getFilePath();
         Bitmap bitmap = bitmapLoader.loadBitmap(entity.getFilePath(), mOutputWidth, mOutputHeight);
         if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return;
         }

         setFloatVec2(sizeLocation, computeScale(mOutputWidth, mOutputHeight, bitmap.getWidth(), bitmap.getHeight()));
         frameSource.upload(bitmap, true);
      }

      // The effect's aspect is refitted on every call, even when the texture was not reloaded.
      if (frameSource.isValid()) {
         fitAspect(1.0F * (float)frameSource.getWidth() / (float)frameSource.getHeight());
      }

   }

   private void updateImageFromPath(ItemConfig entity) {
      // This mode takes its URI from the entity's label, not from its file path.
      String path = entity.getLabel();
      if (!frameSource.isValid() || !TextUtils.equals(currentPath, path)) {
         currentPath = path;
         Bitmap bitmap = loadBitmap(path);
         if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return;
         }

         frameSource.upload(bitmap, true);
      }

      // The scale uniform is recomputed from the texture size on every call.
      if (frameSource.isValid()) {
         setFloatVec2(sizeLocation, computeScale(mOutputWidth, mOutputHeight, frameSource.getWidth(), frameSource.getHeight()));
      }

   }

   private void updateEffect(ItemConfig entity, float aRatio) {
      String path = entity.getFilePath();
      effectId = entity.getZoom();
      int level = 0;
      // A zoom value of 0 keeps level 0; any other value derives the level from the larger output
      // dimension and the sample size for that zoom.
      if (effectId != 0) {
         int factorDensity = com.jalralin.graphicproc.utils.BitmapUtils.getSampleSize(effectId);
         level = com.jalralin.graphicproc.utils.BitmapUtils.countHalvings(Math.max(mOutputWidth, mOutputHeight), factorDensity);
      }

      // The processor is created lazily at the current output size, so the output size must be
      // known before the first mode 2 entity arrives.
      if (effectProcessor == null) {
         effectProcessor = new DownsampleRenderer(mContext, mOutputWidth, mOutputHeight);
         effectProcessor.initWithLevel(level);
      }

      // Only the level and the width are compared; a change in height alone does not resize the
      // processor.
      if (effectProcessor.getLevel() != level || effectProcessor.getWidth() != mOutputWidth) {
         effectProcessor.updateSize(level, mOutputWidth, mOutputHeight);
      }

      if (TextUtils.isEmpty(path)) {
         resetEffect(entity, aRatio);
      } else {
         updateImage(entity);
      }

   }

   private void resetEffect(ItemConfig entity, float aRatio) {
      // A null currentPath makes drawEffectFrame process the input texture instead of the loaded
      // image.
      currentPath = null;
      effectId = entity.getZoom();
      fitAspect(aRatio);
   }

   public void applyEntity(ItemConfig entity, float aRatio) {
      // The mode is stored before the mode-specific setup, so onDraw follows the same value.
      mode = entity.getTypeId();
      setInteger(modeLocation, mode);
      if (mode == 1) {
         applyMaskIds(entity.getOffsets());
      } else if (mode == 2) {
         updateEffect(entity, aRatio);
      } else if (mode == 4) {
         updateImageFromPath(entity);
      }

   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Only the loaded image's texture is released here.
      if (frameSource != null) {
         frameSource.release();
      }

   }

   @Override
   public void onDraw(int textureId, FloatBuffer mGLSymbolsVertexBuffer, FloatBuffer gLTextureBuffer) {
      if (mode == 2) {
         drawEffectFrame(textureId, mGLSymbolsVertexBuffer, gLTextureBuffer);
      } else if (mode == 4) {
         drawVideoFrame(mGLSymbolsVertexBuffer, gLTextureBuffer);
      } else if (mode == 8) {
         drawBlank(textureId, mGLSymbolsVertexBuffer, gLTextureBuffer);
      } else {
         // Mode 1 and any unlisted value clear to transparent and draw the input flipped
         // vertically.
         GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mOutputFrameBuffer);
         GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
         GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
         GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
         MatrixUtils.setIdentity(this.mMvpMatrix);
         MatrixUtils.scale(this.mMvpMatrix, 1.0F, -1.0F, 1.0F);
         this.setMvpMatrix(this.mMvpMatrix);
         super.onDraw(textureId, mGLSymbolsVertexBuffer, gLTextureBuffer);
      }

   }

   @Override
   public void onInit() {
      // super.onInit compiles the program, so mGLProgId is valid only after it returns.
      super.onInit();
      this.dataLocation = GLES20.glGetUniformLocation(this.mGLProgId, StringDecoder.decode("", ""));
      this.countLocation = GLES20.glGetUniformLocation(this.mGLProgId, StringDecoder.decode("", ""));
      this.modeLocation = GLES20.glGetUniformLocation(this.mGLProgId, StringDecoder.decode("", ""));
      this.sizeLocation = GLES20.glGetUniformLocation(this.mGLProgId, StringDecoder.decode("", ""));
   }
}

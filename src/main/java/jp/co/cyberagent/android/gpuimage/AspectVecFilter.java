/*
 * Drives a shader with two uniforms: a two-component scale computed from the input aspect ratio
 * relative to the output aspect ratio, and a four-component value that starts at 0.3 in every
 * slot. The uniform locations are looked up in onInit. onInitialized then re-sends the cached
 * arrays, so values set earlier reach the new program. Callers use updateAspectScale with the
 * input size once the output size is known.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class AspectVecFilter extends GPUImageFilter {
   /**
    * Cached last vec2 sent; setVec2 writes into this array, so onInitialized re-sends the most
    * recent values, not only the defaults.
    */
   private final float[] vec2Value = new float[]{2.0F, 1.0F};
   private final float[] vec4Value = new float[]{0.3F, 0.3F, 0.3F, 0.3F};
   private int vec4Location;
   private int vec2Location;

   public AspectVecFilter(Context context) {
      super(context, StringDecoder.decode("", ""), GPUImageNativeLibrary.a(context, a2_2.U));
   }

   private void setVec2(float x, float y) {
      float[] values = this.vec2Value;
      values[0] = x;
      values[1] = y;
      this.setFloatVec2(this.vec2Location, values);
   }

   // Scales relative to the output aspect ratio, enlarging further for very elongated outputs.
   private void applyAspectScale(int width, int height, float scale) {
      int outputWidth = this.mOutputWidth;
      int outputHeight = this.mOutputHeight;
      // Input aspect divided by output aspect. Example: input 1000x500 (2.0) on output 1080x1920
      // (0.5625) gives a ratio of about 3.556.
      float ratio = (float)width / (float)height / ((float)outputWidth / (float)outputHeight);
      float elongation = (float)Math.max(outputWidth, outputHeight) / (float)Math.min(this.mOutputWidth, this.mOutputHeight);
      float adjustedScale = scale;
      // Example: a 2000x800 output has an elongation of 2.5, so a scale of 1.8 becomes 1.8 * 1.25
      // = 2.25. Outputs up to 2:1 keep the scale unchanged.
      if (elongation > 2.0F) {
         adjustedScale = scale * (elongation / 2.0F);
      }

      // In landscape the x component keeps the scale. In portrait y keeps it. In the 1080x1920
      // example, with ratio 3.556 and no elongation boost, vec2 becomes about (0.506, 1.8).
      if (this.mOutputWidth > this.mOutputHeight) {
         this.setVec2(adjustedScale, ratio * adjustedScale);
      } else {
         this.setVec2(adjustedScale / ratio, adjustedScale);
      }

   }

   public void setVec4(float x, float y, float z, float w) {
      float[] values = this.vec4Value;
      values[0] = x;
      values[1] = y;
      values[2] = z;
      values[3] = w;
      this.setFloatVec4(this.vec4Location, values);
   }

   public void updateAspectScale(int width, int height) {
      // Skipped until both output dimensions are positive; otherwise the output aspect in
      // applyAspectScale would divide by zero.
      if (this.mOutputWidth > 0 && this.mOutputHeight > 0) {
         this.applyAspectScale(width, height, 1.8F);
      }

   }

   @Override
   public void onInit() {
      super.onInit();
      this.vec4Location = GLES20.glGetUniformLocation(this.mGLProgId, StringDecoder.decode("", ""));
      this.vec2Location = GLES20.glGetUniformLocation(this.mGLProgId, StringDecoder.decode("", ""));
   }

   @Override
   public void onInitialized() {
      super.onInitialized();
      float[] values = this.vec2Value;
      this.setVec2(values[0], values[1]);
      values = this.vec4Value;
      this.setVec4(values[0], values[1], values[2], values[3]);
   }
}

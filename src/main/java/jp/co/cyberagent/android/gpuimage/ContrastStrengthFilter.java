/*
 * Two-input filter with a single float uniform, strength, which defaults to 1. The location is
 * found in onInit. onInitialized re-sends the stored value, so a strength set before the program
 * existed is still applied.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class ContrastStrengthFilter extends TwoInputFilter {
   private int strengthLocation;
   private float strength = 1.0F;

   public ContrastStrengthFilter(Context context) {
      super(context, GPUImageNativeLibrary.a(context, a2_2.O1));
   }

   /**
    * Stores the value as well as uploading it, so it survives re-initialisation.
    */
   public void setStrength(float strength) {
      this.strength = strength;
      this.setFloat(this.strengthLocation, strength);
   }

   @Override
   public void onInit() {
      super.onInit();
      this.strengthLocation = GLES20.glGetUniformLocation(this.getProgram(), StringDecoder.decode("", ""));
   }

   @Override
   public void onInitialized() {
      super.onInitialized();
      this.setStrength(this.strength);
   }
}

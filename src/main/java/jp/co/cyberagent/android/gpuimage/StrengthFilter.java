/*
 * Two-input filter exposing one float uniform. The location is found in onInit, and onInitialized
 * uploads the stored default.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class StrengthFilter extends TwoInputFilter {
   private int strengthLocation;
   private float strength = 1.0F;
   private static final String shaderSource = StringDecoder.decode("", "");

   public StrengthFilter(Context context) {
      super(context, StringDecoder.decode("", ""));
   }

   // Only uploads the uniform; the stored default is not changed.
   public void setStrength(float value) {
      this.setFloat(this.strengthLocation, value);
   }

   @Override
   public void onInit() {
      super.onInit();
      this.strengthLocation = GLES20.glGetUniformLocation(this.getProgram(), StringDecoder.decode("", ""));
   }

   @Override
   public void onInitialized() {
      super.onInitialized();
      // strength is private and never reassigned here, so initialisation always uploads 1.0,
      // whatever value setStrength sent before.
      this.setStrength(this.strength);
   }
}

/*
 * Two-input filter whose intensity, given to the constructor or defaulting to 1, feeds one float
 * uniform. onInit resolves the uniform, and onInitialized uploads the stored intensity. Later
 * calls to setAlpha both store and upload a new value.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class IntensityFilter3 extends TwoInputFilter {
   private static final String shaderSource = StringDecoder.decode("", "");
   private int intensityLocation;
   private float intensity;

   public IntensityFilter3(Context context) {
      this(context, 1.0F);
   }

   public IntensityFilter3(Context context, float intensity) {
      super(context, StringDecoder.decode("", ""));
      this.intensity = intensity;
   }

   /**
    * Overrides setAlpha to drive the intensity uniform. The value is cached so re-initialisation
    * reapplies it.
    */
   @Override
   public void setAlpha(float intensity) {
      this.intensity = intensity;
      this.setFloat(this.intensityLocation, intensity);
   }

   @Override
   public void onInit() {
      super.onInit();
      this.intensityLocation = GLES20.glGetUniformLocation(this.getProgram(), StringDecoder.decode("", ""));
   }

   @Override
   public void onInitialized() {
      super.onInitialized();
      this.setAlpha(this.intensity);
   }
}

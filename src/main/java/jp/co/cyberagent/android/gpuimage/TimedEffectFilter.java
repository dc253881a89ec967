/*
 * Base filter for time-based effects. It keeps the start and end times, frame time, photo flag,
 * input size and effect value. onInit resolves six optional uniforms. Each setter stores its value
 * where the class keeps one, and uploads only if its uniform exists, because a missing uniform
 * keeps the location at -1. For photos the frame time comes from the effect value rather than the
 * caller. Subclasses can override isBufferSizeRelatedFilter to have output size changes sent as
 * the input size uniform.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import app.crop2.EffectProperty;
import strings.StringDecoder;

public class TimedEffectFilter extends GPUImageFilter {
   protected float mStartTime;
   protected float mEndTime;
   private float mEffectInternal;
   private float mFrameTime;
   private boolean mIsPhoto = true;
   private PointF mInputSize;
   private float mEffectValue = 0.5F;
   /**
    * All locations stay at -1 until onInit, so setters called earlier only store their values.
    */
   int mLevelLocation = -1;
   private int mInputSizeLocation = -1;
   private int mIsPhotoLocation = -1;
   private int mTimeLocation = -1;
   private int mXOffLocation = -1;
   protected int mEffectValuePosition = -1;

   public TimedEffectFilter(Context context, String vertexShader, String fragmentShader) {
      super(context, vertexShader, fragmentShader);
   }

   /**
    * Always returns null once getClassName has run; a null info throws.
    */
   public static TimedEffectFilter createFilter(Context context, EffectProperty info) {
      info.getClassName();
      return null;
   }

   public static TimedEffectFilter createImageTimeConsumFilter(Context context, EffectProperty info) {
      String name = info.getClassName();
      if (name == null) {
         return null;
      } else {
         String filterName = StringDecoder.decode("", "");
         byte match = -1;
         // The hash case is a quick pre-check; equals confirms the match, so an unequal name with
         // the same hash still yields null.
         switch(name.hashCode()) {
         case 947478266:
            if (name.equals(filterName)) {
               match = 0;
            }
            break;
         }

         return match != 0 ? null : new p1_2(context);
      }
   }

   public float getDuration() {
      // Zero when neither time is set, and negative if the end precedes the start.
      return this.mEndTime - this.mStartTime;
   }

   public float getEffectInternal() {
      return this.mEffectInternal;
   }

   public float getEffectValue() {
      return this.mEffectValue;
   }

   public float getFrameTime() {
      return this.mFrameTime;
   }

   public PointF getInputSize() {
      return this.mInputSize;
   }

   public boolean isBufferSizeRelatedFilter() {
      return false;
   }

   public boolean isPhoto() {
      return this.mIsPhoto;
   }

   @Override
   public void onInit() {
      super.onInit();
      this.mLevelLocation = GLES20.glGetUniformLocation(this.getProgram(), StringDecoder.decode("", ""));
      this.mInputSizeLocation = GLES20.glGetUniformLocation(this.getProgram(), StringDecoder.decode("", ""));
      this.mIsPhotoLocation = GLES20.glGetUniformLocation(this.getProgram(), StringDecoder.decode("", ""));
      this.mTimeLocation = GLES20.glGetUniformLocation(this.getProgram(), StringDecoder.decode("", ""));
      this.mXOffLocation = GLES20.glGetUniformLocation(this.getProgram(), StringDecoder.decode("", ""));
      this.mEffectValuePosition = GLES20.glGetUniformLocation(this.getProgram(), StringDecoder.decode("", ""));
   }

   @Override
   public void onInitialized() {
      super.onInitialized();
      // Sends the photo flag, true by default, once the program is ready.
      this.setPhoto(this.mIsPhoto);
   }

   @Override
   public void onOutputSizeChanged(int width, int height) {
      super.onOutputSizeChanged(width, height);
      // The field always tracks the output size. The uniform is sent only when a subclass returns
      // true from isBufferSizeRelatedFilter.
      this.mInputSize = new PointF((float)width, (float)height);
      if (this.isBufferSizeRelatedFilter()) {
         this.setInputSize(new PointF((float)width, (float)height));
      }

   }

   public void setEffectInterval(float effectInterval) {
      // Stored only; it is never sent to the shader.
      this.mEffectInternal = effectInterval;
   }

   public void setEffectValue(float effectValue) {
      this.mEffectValue = effectValue;
      int location = this.mEffectValuePosition;
      if (location != -1) {
         this.setFloat(location, effectValue);
      }

   }

   public void setEndTime(float endTime) {
      this.mEndTime = endTime;
   }

   public void setFrameTime(float frameTime) {
      // Photos have no timeline, so the time is derived from the effect value.
      if (this.mIsPhoto) {
         // Example: an effect value of 0.5 gives a frame time of 50, whatever time was passed in.
         frameTime = this.mEffectValue * 100.0F;
      }

      this.mFrameTime = frameTime;
      int location = this.mTimeLocation;
      // Negative times are kept in mFrameTime but not uploaded.
      if (location != -1 && frameTime >= 0.0F) {
         this.setFloat(location, frameTime);
      }

   }

   public void setInputSize(PointF inputSize) {
      this.mInputSize = inputSize;
      int location = this.mInputSizeLocation;
      if (location != -1) {
         this.setFloatVec2(location, new float[]{inputSize.x, inputSize.y});
      }

   }

   public void setLevel(float level) {
      int location = this.mLevelLocation;
      if (location != -1) {
         // The cast truncates toward zero: 2.9 becomes 2 and -1.5 becomes -1.
         this.setInteger(location, (int)level);
      }

   }

   public void setPhoto(boolean isPhoto) {
      this.mIsPhoto = isPhoto;
      int location = this.mIsPhotoLocation;
      if (location != -1) {
         // Sent as the integer 1 or 0.
         this.setInteger(location, isPhoto ? 1 : 0);
      }

   }

   /**
    * Does nothing here, as does setRelativeTime; subclasses may override either.
    */
   public void setProgress(float progress) {
   }

   public void setRelativeTime(float relativeTime) {
   }

   public void setStartTime(float startTime) {
      this.mStartTime = startTime;
   }

   public void setXOff(float xOff) {
      int location = this.mXOffLocation;
      if (location != -1) {
         this.setFloat(location, xOff);
      }

   }
}

/*
 * EdgeEffect for a RecyclerView of video-effect items. During an overscroll it shifts the
 * VideoEffectViewHolder children sideways and draws an arrow at the edge. pullDistance adds up
 * onPull deltas. draw shows the arrow once half of it passes 0.15, and the active arrow past 0.3.
 * onRelease calls the listener's onEdgeTriggered when half exceeds 0.3 and the listener allows it.
 * onAbsorb and onRelease hand the items to their item animation and reset pullDistance to zero.
 * draw also reads, and in one case resets, the superclass's private state through reflection to
 * decide whether another frame is needed.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EdgeEffect;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.adapter.videoadapter.VideoEffectViewHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.util2.AppUtils;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class VideoEffectEdgeEffect extends EdgeEffect { 
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * All four arrows are separate rotated copies of one bitmap. The inactive pair is tinted dark
     * grey, and the active pair keeps the bitmap's own colours.
     */
    private final Drawable endArrow;
    private final Drawable startArrow;
    private final Drawable startArrowActive;
    private final Drawable endArrowActive;

    private final RecyclerView recyclerView;
    /**
     * Direction.START or Direction.END; any value other than END moves items in the positive
     * direction.
     */
    private final int edgeDirection;

    /**
     * Sum of pull deltas since the last release or absorb; draw and onRelease compare half of it
     * with their thresholds.
     */
    private float pullDistance; 

    /**
     * These three reflective handles stay null if their lookup fails; draw checks each before use.
     */
    private Method mReleaseMethod; 
    private Field mEdgeEffectState;
    private Field mEdgeEffectVelocity; 
    

    public VideoEffectEdgeEffect(RecyclerView recyclerView, int direction) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView; 
        this.edgeDirection = direction; 
        // rotateDrawable casts to BitmapDrawable, so this resource must be a bitmap.
        Drawable upArrow = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.xb);

        startArrow = rotateDrawable(upArrow, 270f);
        startArrow.setTint(Color.DKGRAY);

        endArrow = rotateDrawable(upArrow, 270f);
        endArrow.setTint(Color.DKGRAY);

        startArrowActive = rotateDrawable(upArrow, 270f);

        endArrowActive = rotateDrawable(upArrow, 270f);

        try {
            
            // Because this class extends EdgeEffect directly, the private members are looked up on
            // EdgeEffect. Any lookup failure is caught and leaves the remaining handles null.
            Class<?> clazz = getClass().getSuperclass();
            if (clazz !=null) {
                mEdgeEffectState = clazz.getDeclaredField(StringDecoder.decode("", ""));
                mEdgeEffectState.setAccessible(true); 
                mEdgeEffectVelocity = clazz.getDeclaredField(StringDecoder.decode("", ""));
                mEdgeEffectVelocity.setAccessible(true);
                mReleaseMethod = clazz.getDeclaredMethod(StringDecoder.decode("", ""));
                mReleaseMethod.setAccessible(true);
            }
        }catch (Throwable ee){
            ee.printStackTrace();
        }

    }

    /**
     * Arrow size is the intrinsic size treated as dp and converted to pixels. The offset grows
     * with the pull: with a width of 1080, pullDistance 0.6 and an arrow width of 48, the offset
     * is (1080*0.6*0.5 - 48)/2 = 138. The other axis centres the arrow. With a layout manager
     * other than LinearLayoutManager an empty rect is returned.
     */
    private Rect computeBounds() { 
        Rect rectF = new Rect(); 
        int width = AppUtils.dpToPx(this.recyclerView.getContext(), startArrow.getIntrinsicWidth());
        int height = AppUtils.dpToPx(this.recyclerView.getContext(), startArrow.getIntrinsicHeight());
 

        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        
        if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == RecyclerView.HORIZONTAL) { 
                rectF.top =  (int)(( recyclerView.getWidth()*pullDistance*0.5f - width) / 2f);
                rectF.left = (recyclerView.getHeight() - height) /2;
            } else {
                rectF.left = (int)((recyclerView.getWidth()*pullDistance*0.5f  - width) / 2f);
                rectF.top = (recyclerView.getHeight() - height) /2;
            }

            rectF.right = rectF.left + width;
            rectF.bottom = rectF.top + height;
        }

        return rectF;
    }


    private void translateChildren(float deltaDistance) { 
        // Shift is k*delta*width*0.5. For example, delta 0.1 on a 1000 px list gives 50 px for
        // START and -50 px for END. The int cast truncates, so a delta worth less than one pixel
        // moves nothing.
        float k = edgeDirection == Direction.END ? -1f : 1f; 
        int tX = (int)(k * deltaDistance * recyclerView.getWidth() * 0.5f); 
        int count = recyclerView.getChildCount(); 

        for (int i = 0; i < count; i++) {
            View view = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
            boolean isVideoEffectViewHolder = viewHolder instanceof VideoEffectViewHolder;
            if (isVideoEffectViewHolder) {
                ((VideoEffectViewHolder)viewHolder).getItemAnimation().c();
                view.setTranslationX(view.getTranslationX() + tX);
            }
        }

    }
 
    /**
     * Produces a new bitmap and drawable on each call, so tinting one copy leaves the others
     * unchanged.
     */
    private Drawable rotateDrawable(Drawable d, float argle) {
        Matrix matrix = new Matrix();
        Bitmap bm = ((BitmapDrawable)d).getBitmap();
        matrix.setRotate(argle);
        Bitmap m2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        Drawable drawable = new BitmapDrawable(m2);
        return drawable;
    }
    
    /**
     * canTriggerEdge gates both the arrow drawing and the trigger; onEdgeTriggered fires once on a
     * release past the threshold.
     */
    public interface EdgeCallback { 
        boolean canTriggerEdge(int direction); 
        void onEdgeTriggered(int direction);
    } 

    private EdgeCallback listener;
    public void setListener(EdgeCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean draw(Canvas canvas) {
        // For example, pullDistance 0.4 gives 0.2 and the grey arrow, while 0.7 gives 0.35 and the
        // active arrow.
        float percent =  pullDistance* 0.5f; 
        // With no listener the arrows are still drawn, but onRelease needs a listener before it
        // triggers.
        boolean isCanPull = listener == null || listener.canTriggerEdge(edgeDirection); 
        if (isCanPull) {
            if (percent > 0.15f) {
                Rect bounds = computeBounds();
                float threshold = 0.3f;
                if (edgeDirection == Direction.START) {
                    Drawable drawable; 
                    if (percent > threshold) {
                        drawable = startArrowActive;
                    } else drawable = startArrow;
                    drawable.setBounds(bounds); 
                    drawable.draw(canvas);
                    
                } else if (edgeDirection == Direction.END) {
                    Drawable drawable;
                    if (percent > threshold) {
                        drawable = endArrowActive;
                    } else drawable = endArrow;
                    drawable.setBounds(bounds); 
                    drawable.draw(canvas);
                }
            } 
        } 
        int edgeState = 0;
        float edgeVelocity = 0f;

        // Reads the platform edge effect's private state through reflection
        try {

            // Calls the private no-argument method on every frame before reading the two fields.
            if (mReleaseMethod != null){
                mReleaseMethod.invoke(this);
            }
            if (mEdgeEffectState != null){
                Object w = mEdgeEffectState.get(this);
                if (w != null && w instanceof Integer){
                    edgeState = (Integer)w;
                }
            }

            if (mEdgeEffectVelocity != null){
                Object w = mEdgeEffectVelocity.get(this);
                if (w != null && w instanceof Float){
                    edgeVelocity = (Float) w;
                }
            }
             
        }catch (Throwable ee){
            ee.printStackTrace();
        }

        boolean isFixed = false;
        // When the state is 3 and the velocity is zero, the state is set back to 0, and true is
        // returned once more so one last frame is drawn.
        if (edgeState == 3 && edgeVelocity == 0f) {
            try {
                mEdgeEffectState.set(this, 0);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            isFixed = true;
        }
        // A true result tells the RecyclerView to keep redrawing; false ends the animation.
        return edgeState != 0 || isFixed;
    }

    @Override
    public void onAbsorb(int i) {
        super.onAbsorb(i); 
        float k = edgeDirection == Direction.END? -1f : 1f;
        // For example, velocity 3000 at the END edge gives -1500, which is passed to each item
        // animation.
        float deltaDistance = k*i*0.5f;
        int count = recyclerView.getChildCount();

        for (int j = 0; j < count; j++) {
            View view = recyclerView.getChildAt(j);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
            boolean isVideoEffectViewHolder = viewHolder instanceof VideoEffectViewHolder;
            if (isVideoEffectViewHolder) {
                ((VideoEffectViewHolder)viewHolder).getItemAnimation().j(deltaDistance).k();
            }
        }  
        // Reset so that a fling absorbed at the edge leaves no pull behind for a later release.
        pullDistance = 0f;
         
    }

    @Override
    public void onPull(float deltaDistance) {
        super.onPull(deltaDistance);
        pullDistance = pullDistance + deltaDistance; 
        translateChildren(deltaDistance); 
    }

    @Override
    public void onPull(float deltaDistance, float displacement) {
        super.onPull(deltaDistance, displacement);
        // The displacement argument only goes to super; the accumulation is the same as in the
        // one-argument overload.
        pullDistance = pullDistance + deltaDistance; 
        translateChildren(deltaDistance);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        int count = recyclerView.getChildCount();
        for (int j = 0; j < count; j++) {
            View view = recyclerView.getChildAt(j);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);

            if (viewHolder instanceof VideoEffectViewHolder) {
                 
                VideoEffectViewHolder videoEffectViewHolder = (VideoEffectViewHolder)viewHolder;
                videoEffectViewHolder.getItemAnimation().k();
            }
        }

        // Checked after super.onRelease, so the trigger depends on the state the superclass leaves
        // once the release has begun.
        if (!isFinished()) {
            float percent = pullDistance * 0.5f;
            boolean isCanTriggerEdge = listener != null && listener.canTriggerEdge(edgeDirection); 
            if (isCanTriggerEdge) {
                if (percent > 0.3f) {
                    listener.onEdgeTriggered(edgeDirection);
                }
            }
        }
         
        // Reset on every release, whether or not the edge was triggered.
        pullDistance = 0f;
    }

    /**
     * Constants 0 and 2; draw shows arrows only for these two values.
     */
    static public interface Direction {
        int START = 0;
        int END = 2;
    }

    }

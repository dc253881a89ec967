/*
 * Replaces a RecyclerView edge glow with a pull arrow. Each pull adds to pullDistance and shifts
 * every visible VideoEffectViewHolder item sideways. draw shows a grey arrow once half the pull
 * passes 0.15 and an untinted one past 0.3, and onRelease calls onEdgeTriggered past that same
 * 0.3. The platform's state and glow-scale fields and its update method are reached by reflection,
 * so draw can step the animation itself and reset the absorb state once the glow has shrunk to
 * zero. An EdgeEffectListener can veto each direction through canPullEdge.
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

import app.util3.AppUtils;

import slideshow.videomaker.music.photoslideshow.R;

@SuppressWarnings("FieldCanBeLocal")
public class VideoEdgeEffect extends EdgeEffect {
    /**
     * The sum of the deltas passed to onPull since the last release or absorb. draw and onRelease
     * halve it before comparing it with their thresholds.
     */
    private float pullDistance;
    /**
     * Each drawable is a separate rotated copy of the same icon, so tinting the idle pair dark
     * grey leaves the active pair in the icon's own colours.
     */
    private final Drawable startEdgeDrawable;
    private final Drawable endEdgeDrawable;
    private final Drawable startEdgeActiveDrawable;
    private final Drawable endEdgeActiveDrawable;

    /**
     * Only DIRECTION_LEFT and DIRECTION_RIGHT draw an arrow, and DIRECTION_RIGHT flips the sign of
     * item offsets.
     */
    private final int direction;
    private final RecyclerView recyclerView;

    private EdgeEffectListener edgeListener;

    /**
     * Each stays null if its lookup failed, and draw skips any null one.
     */
    private Field glowScaleYField;
    private Field stateField;
    private Method updateMethod;

    public VideoEdgeEffect(RecyclerView view, int direction) {
        super(view.getContext());
        this.recyclerView = view;
        this.direction = direction;
        Drawable edgeIcon = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.icon_edge_right);
        startEdgeDrawable = rotateDrawable(edgeIcon, 270.0f);
        startEdgeDrawable.setTint(Color.DKGRAY);
        endEdgeDrawable = rotateDrawable(edgeIcon, 270.0f);
        endEdgeDrawable.setTint(Color.DKGRAY);
        startEdgeActiveDrawable = rotateDrawable(edgeIcon, 270.0f);
        endEdgeActiveDrawable = rotateDrawable(edgeIcon, 270.0f);

        // Reflective access to the platform EdgeEffect's state, glow scale and update step
        try {
            // getSuperclass is EdgeEffect itself, so the private names are looked up on the
            // platform class. A failure is printed and leaves the members not yet looked up as
            // null.
            Class<?> clazz = getClass().getSuperclass();
            if (clazz != null) {
                stateField = clazz.getDeclaredField("mState");
                stateField.setAccessible(true);
                glowScaleYField = clazz.getDeclaredField("mGlowScaleY");
                glowScaleYField.setAccessible(true);
                updateMethod = clazz.getDeclaredMethod("update");
                updateMethod.setAccessible(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The drawable must be a BitmapDrawable. createBitmap with a rotation matrix sizes the
     * filtered copy to the rotated bounds, so a 270 degree turn swaps width and height.
     */
    private Drawable rotateDrawable(Drawable drawable, float rotation) {
        Matrix matrix = new Matrix();
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        matrix.setRotate(rotation);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        return new BitmapDrawable(rotateBitmap);
    }

    public void setEdgeListener(EdgeEffectListener edgeListener) {
        this.edgeListener = edgeListener;
    }

    /**
     * In a horizontal list, the top grows with half the pull times the view width, and the left
     * centres the icon across the view height; a vertical list swaps the two axes. For example, a
     * width of 1000, a pull of 0.8 and an edgeWidth of 60 give a top of (1000 * 0.4 - 60) / 2 =
     * 170. Other layout managers get an empty Rect.
     */
    private Rect getEdgeBounds() {
        Rect bounds = new Rect();
        int edgeWidth = AppUtils.dpToPx(recyclerView.getContext(), startEdgeDrawable.getIntrinsicWidth());
        int edgeHeight = AppUtils.dpToPx(recyclerView.getContext(), startEdgeDrawable.getIntrinsicHeight());

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                bounds.top = (int) ((recyclerView.getWidth() * pullDistance * 0.5f - edgeWidth) / 2.0f);
                bounds.left = (recyclerView.getHeight() - edgeHeight) / 2;
            } else {
                bounds.left = (int) ((recyclerView.getWidth() * pullDistance * 0.5f - edgeWidth) / 2.0f);
                bounds.top = (recyclerView.getHeight() - edgeHeight) / 2;
            }
            bounds.right = bounds.left + edgeWidth;
            bounds.bottom = bounds.top + edgeHeight;
        }
        return bounds;
    }

    /**
     * Moves each VideoEffectViewHolder's translationX by half the delta times the view width,
     * negated for DIRECTION_RIGHT, so items move away from the pulled edge. For example, a delta
     * of 0.1 on a 1000 px list gives +50 at the left edge and -50 at the right. The holder's
     * translation animation gets c() first, and other holder types stay put.
     */
    private void offsetVisibleItems(float pullDistance) {
        int orientationFlag = this.direction == RecyclerView.EdgeEffectFactory.DIRECTION_RIGHT ? -1 : 1;
        //View被拉动的距离
        int pullDistanceTo = (int) (orientationFlag * recyclerView.getWidth() * pullDistance * 0.5f);

        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder instanceof VideoEffectViewHolder) {
                ((VideoEffectViewHolder) viewHolder).getTranslationAnimation().c();
                viewHolder.itemView.setTranslationX(viewHolder.itemView.getTranslationX() + pullDistanceTo);
            }
        }
    }

    @Override
    public boolean draw(Canvas canvas) {
        boolean finished = true;
        // The halved pull gates the arrow. For example, a raw pull of 0.5 gives 0.25, which shows
        // the grey arrow; 0.7 gives 0.35, which shows the active one.
        float pullDistance = this.pullDistance * 0.5f;

        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        boolean canPullEdge = edgeListener == null || edgeListener.canPullEdge(direction);
        if (canPullEdge && pullDistance > 0.15f) {
            Rect bounds = getEdgeBounds();
            if (direction == RecyclerView.EdgeEffectFactory.DIRECTION_LEFT) {
                if (pullDistance > 0.3f) {
                    startEdgeActiveDrawable.setBounds(bounds);
                    startEdgeActiveDrawable.draw(canvas);
                } else {
                    startEdgeDrawable.setBounds(bounds);
                    startEdgeDrawable.draw(canvas);
                }
            } else if (direction == RecyclerView.EdgeEffectFactory.DIRECTION_RIGHT) {
                if (pullDistance > 0.3f) {
                    endEdgeActiveDrawable.setBounds(bounds);
                    endEdgeActiveDrawable.draw(canvas);
                } else {
                    endEdgeDrawable.setBounds(bounds);
                    endEdgeDrawable.draw(canvas);
                }
            }
        }

        // super.draw is never called, so the platform glow is never painted. Invoking update
        // reflectively still advances the platform state, and the state and glow scale are read
        // after it.
        int state = 0;
        float glowScaleY = 0;
        try {
            if (updateMethod != null) {
                updateMethod.invoke(this);
            }
            if (stateField != null) {
                Object stateObject = stateField.get(this);
                if (stateObject instanceof Integer) {
                    state = (int) stateObject;
                }
            }
            if (glowScaleYField != null) {
                Object glowScaleYObject = glowScaleYField.get(this);
                if (glowScaleYObject instanceof Float) {
                    glowScaleY = (float) glowScaleYObject;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // state 3 is the absorb state, 0 the idle state
        if (state == 3 && glowScaleY == 0) {
            try {
                // Forcing the state back to idle lets the next draw see state 0 and return false,
                // which ends the redraws.
                stateField.set(this, 0);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            //判断当前动画结束后(恢复原位), 主动invalidate一次
            finished = true;
        } else if (state == 0) {
            finished = false;
        }
        return finished;
    }

    @Override
    public void onAbsorb(int velocity) {
        // A fling into the edge gives each VideoEffectViewHolder half the velocity, negated for
        // DIRECTION_RIGHT, through j() and then k() on its translation animation. For example, a
        // velocity of 4000 on the right edge passes -2000.
        super.onAbsorb(velocity);
        int orientationFlag = this.direction == RecyclerView.EdgeEffectFactory.DIRECTION_RIGHT ? -1 : 1;
        //View被拉动的距离
        float pullDistance = orientationFlag * velocity * 0.5f;

        //遍历只回弹View
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder instanceof VideoEffectViewHolder) {
                ((VideoEffectViewHolder) viewHolder).getTranslationAnimation().j(pullDistance).k();
            }
        }
        // Resetting the sum here means a release after a fling never reaches the trigger
        // threshold.
        this.pullDistance = 0;
    }

    @Override
    public void onPull(float deltaDistance) {
        // Both overloads accumulate the delta for the thresholds but move items by this delta
        // only, because earlier deltas have already moved them.
        super.onPull(deltaDistance);
        this.pullDistance += deltaDistance;
        offsetVisibleItems(deltaDistance);
    }

    @Override
    public void onPull(float deltaDistance, float displacement) {
        super.onPull(deltaDistance, displacement);
        this.pullDistance += deltaDistance;
        offsetVisibleItems(deltaDistance);
    }

    @Override
    public void onRelease() {
        // Every VideoEffectViewHolder's translation animation gets k(). onEdgeTriggered then fires
        // only when the platform effect is not finished, a listener allows this direction, and the
        // halved pull is above 0.3, the same point at which draw shows the active arrow.
        super.onRelease();
        //遍历只回弹View
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder instanceof VideoEffectViewHolder) {
                ((VideoEffectViewHolder) viewHolder).getTranslationAnimation().k();
            }
        }

        if (!this.isFinished()) {
            float pullDistance = this.pullDistance * 0.5f;
            //触发边缘回调
            boolean canPullEdge = this.edgeListener != null && this.edgeListener.canPullEdge(this.direction);
            if (canPullEdge && pullDistance > 0.3f) {
                this.edgeListener.onEdgeTriggered(direction);
            }
        }
        // Reset in every case, so the next gesture starts from zero.
        this.pullDistance = 0;
    }

    /**
     * canPullEdge gates both the arrow and the trigger for one direction, and onEdgeTriggered
     * fires at most once per release.
     */
    public interface EdgeEffectListener {
        boolean canPullEdge(int direction);

        void onEdgeTriggered(int direction);
    }
}

/*
 * Drives the in, out and loop effects for one AnimationParams item across a clip's timeline.
 * setItem picks or reuses one effect for each of the item's three type codes. updateTime then maps
 * a timestamp to a single active effect: the in effect up to startTime, the out effect in the last
 * endTime before the total duration, and the loop effect in between. The chosen effect becomes
 * currentEffect, whose matrices, speed and type the getters expose; without an active effect they
 * fall back to identity, 1 and -1. Custom matrices, clip rectangles and resets are sent to all
 * three effects.
 */
package graphics.effect;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;

import animation.EasedAnimator;
import animation.ScaleAnimator;
import animation.TextureAnimator;

import app.util.MatrixUtils;

import com.jalralin.graphics.entity.AnimationParams;

public class EffectPlayer {
    private BaseEffect inEffect;
    /**
     * Chosen by updateTime; cleared at the start of each enabled call and left null when no phase
     * applies.
     */
    private BaseEffect currentEffect;
    private AnimationParams item;
    private BaseEffect loopEffect;
    private BaseEffect outEffect;
    /**
     * Holds the last time passed to updateTime, which is stored even while the player is disabled.
     */
    private long timestamp;
    private boolean enabled = true;
    private boolean inPhase = false;
    private boolean outPhase = false;
    private final Matrix tmpMatrix = new Matrix();
    private final Context context;

    public EffectPlayer(Context context) {
        this.context = context;
    }

    /**
     * Reuses the existing effect when its class already matches the type, rebinding only the item,
     * so its matrices and other state carry over. Otherwise a new effect is created, which is null
     * for an unmapped type. Because several types share a class, switching between those types
     * keeps the same instance.
     */
    private BaseEffect obtainEffect(BaseEffect baseEffect, int type) {
        if (baseEffect != null && baseEffect.getClass() == EffectFactory.getEffectClass(type)) {
            baseEffect.setItem(this.item);
            return baseEffect;
        }
        BaseEffect effect = EffectFactory.createEffect(this.item, type);
        // Texture effects get the Context only when they are created; a reused instance keeps the
        // one it already has.
        if (effect instanceof TextureAnimator) {
            ((TextureAnimator) effect).setContext(this.context);
        }
        return effect;
    }

    /**
     * With a null item the previous effects are kept unchanged.
     */
    private void updateEffects() {
        if (this.item == null) {
            return;
        }
        this.inEffect = obtainEffect(this.inEffect, this.item.inAnimationType);
        this.outEffect = obtainEffect(this.outEffect, this.item.outAnimationType);
        this.loopEffect = obtainEffect(this.loopEffect, this.item.category);
    }

    /**
     * Disabling resets all effects before the flag is cleared; enabling only sets the flag.
     */
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            resetEffects();
        }
        this.enabled = enabled;
    }

    public float[] getCurrentPositionMatrix() {
        BaseEffect baseEffect = this.currentEffect;
        if (baseEffect == null) {
            return MatrixUtils.identityMatrix;
        }
        return baseEffect.getPositionMatrix();
    }

    public float getCurrentSpeed() {
        BaseEffect baseEffect = this.currentEffect;
        if (baseEffect == null) {
            return 1.0f;
        }
        return baseEffect.getSpeed();
    }

    public BaseEffect getCurrentEffect() {
        return this.currentEffect;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public float[] getCurrentTextureMatrix() {
        BaseEffect baseEffect = this.currentEffect;
        if (baseEffect == null) {
            return MatrixUtils.identityMatrix;
        }
        return baseEffect.getTextureMatrix();
    }

    public int getCurrentType() {
        BaseEffect baseEffect = this.currentEffect;
        if (baseEffect == null) {
            return -1;
        }
        return baseEffect.getEffectType();
    }

    public AnimationParams getItem() {
        return this.item;
    }

    /**
     * The overlay categories are 13, 15, 16 and 20, which EffectFactory maps to RotateAnimator,
     * RotateFlipAnimator and DiagonalRotateAnimator.
     */
    public boolean isOverlayType() {
        AnimationParams animationParams = this.item;
        if (animationParams == null) {
            return false;
        }
        int category = animationParams.category;
        if (category != 16 && category != 15 && category != 13 && category != 20) {
            return false;
        }
        return true;
    }

    public void setItem(AnimationParams animationParams) {
        this.item = animationParams;
        updateEffects();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * True whenever the current effect is an EasedAnimator, which EffectFactory creates for type
     * 1.
     */
    public boolean isFadeInPlaying() {
        return this.currentEffect instanceof EasedAnimator;
    }

    public boolean isInPhase() {
        return this.inPhase;
    }

    public boolean isOutPhase() {
        return this.outPhase;
    }

    /**
     * Covers ScaleAnimator (types -100, 2 and 3) and TextureAnimator (types 8 to 11).
     */
    public boolean isCurrentEffectFilter() {
        BaseEffect baseEffect = this.currentEffect;
        return (baseEffect instanceof ScaleAnimator) || (baseEffect instanceof TextureAnimator);
    }

    public void resetEffects() {
        BaseEffect inEffect = this.inEffect;
        if (inEffect != null) {
            inEffect.reset();
        }
        BaseEffect outEffect = this.outEffect;
        if (outEffect != null) {
            outEffect.reset();
        }
        BaseEffect loopEffect = this.loopEffect;
        if (loopEffect != null) {
            loopEffect.reset();
        }
    }

    /**
     * Sends the same array to all three effects, and each copies 16 values out of it.
     */
    public void apply(float[] values) {
        BaseEffect inEffect = this.inEffect;
        if (inEffect != null) {
            inEffect.setCustomMatrix(values);
        }
        BaseEffect outEffect = this.outEffect;
        if (outEffect != null) {
            outEffect.setCustomMatrix(values);
        }
        BaseEffect loopEffect = this.loopEffect;
        if (loopEffect != null) {
            loopEffect.setCustomMatrix(values);
        }
    }

    /**
     * When enabled, the item is read without a null check, so setItem must have been given a
     * non-null item first.
     */
    public void updateTime(long time, long totalDuration) {
        this.timestamp = time;
        if (!this.enabled) {
            return;
        }
        // Cleared first, so every early return below leaves no active effect.
        this.currentEffect = null;
        AnimationParams animationParams = this.item;
        // Zero start and end times mean nothing plays, not even the loop effect, and the phase
        // flags keep their earlier values.
        if (animationParams.startTime == 0 && animationParams.endTime == 0) {
            return;
        }
        // Time is clamped to [0, totalDuration] before the phase is chosen.
        long min = Math.min(Math.max(0L, time), totalDuration);
        AnimationParams params = this.item;
        long inDuration = params.startTime;
        // The phase flags are first derived from the times alone and then overwritten once an
        // effect is actually chosen.
        if (min <= inDuration) {
            this.inPhase = true;
            this.outPhase = false;
        } else {
            long outStart = totalDuration - params.endTime;
            this.inPhase = false;
            if (min >= outStart) {
                this.outPhase = true;
            } else {
                this.outPhase = false;
            }
        }
        // The in window wins when it overlaps the out window. Example: startTime 500 and time 250
        // give progress 0.5.
        if (this.inEffect != null && min <= inDuration) {
            this.inEffect.updateProgress((float) min / inDuration);
            this.currentEffect = this.inEffect;
            this.currentEffect.setLayer(this.item.inAnimationType);
            this.inPhase = true;
        } else {
            if (this.outEffect != null) {
                long outDuration = params.endTime;
                if (min >= totalDuration - outDuration) {
                    // Out progress is shifted by 1 so BaseEffect plays it as its reversed half.
                    // Example: total 3000, endTime 600, time 2700 give (2700 - 2400) / 600 + 1 =
                    // 1.5, which is progress 0.5 reversed.
                    this.outEffect.updateProgress(((float) (min - (totalDuration - outDuration)) / outDuration) + 1.0f);
                    this.currentEffect = this.outEffect;
                    this.currentEffect.setLayer(this.item.outAnimationType);
                    this.inPhase = false;
                    this.outPhase = true;
                    // Returning here keeps the last line from clearing outPhase.
                    return;
                }
            }
            // Without a loop effect the method returns with the phase flags as computed above.
            if (this.loopEffect == null) {
                return;
            }
            // Loop time wraps with a period of duration + startTime and is capped at startTime, so
            // progress runs from 0 to 1 and then holds at 1 for the rest of each period. Example:
            // startTime 500, duration 1000, time 1800 give 1800 % 1500 = 300, so progress is 0.6.
            long loopTime = Math.min(min % (params.duration + inDuration), inDuration);
            this.loopEffect.updateProgress((float) loopTime / this.item.startTime);
            this.currentEffect = this.loopEffect;
            this.currentEffect.setLayer(this.item.category);
            this.inPhase = false;
        }
        // Reached only after the in branch or the loop branch, and both must end with outPhase
        // false.
        this.outPhase = false;
    }

    /**
     * All three effects share one RectF instance, and setting it also turns off their custom
     * matrix mode.
     */
    public void setClipRect(RectF rectF) {
        BaseEffect inEffect = this.inEffect;
        if (inEffect != null) {
            inEffect.setClipRect(rectF);
        }
        BaseEffect outEffect = this.outEffect;
        if (outEffect != null) {
            outEffect.setClipRect(rectF);
        }
        BaseEffect loopEffect = this.loopEffect;
        if (loopEffect != null) {
            loopEffect.setClipRect(rectF);
        }
    }
}

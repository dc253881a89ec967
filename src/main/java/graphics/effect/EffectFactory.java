/*
 * Maps an integer effect type to a BaseEffect subclass, then creates a new instance through its
 * no-argument constructor and hands it the animation parameters. An unmapped type makes
 * getEffectClass return null, and createEffect returns null as well. A constructor that throws
 * also gives null after its stack trace is printed. Several types map to the same class, so an
 * instance's class does not tell which type produced it.
 */
package graphics.effect;

import animation.EasedAnimator;
import app.animation.FlipScaleAnimator;
import animation.ScaleAnimator;
import animation.TextureAnimator;

import app.animation.AlphaFadeAnimator;
import app.animation.BounceTranslateAnimator;
import app.animation.DiagonalRotateAnimator;
import app.animation.JitterAnimator;
import app.animation.PulseScaleAnimator;
import app.animation.RotateAnimator;
import app.animation.RotateFlipAnimator;

import com.jalralin.graphics.entity.AnimationParams;

public class EffectFactory {
    /**
     * Returns null for an unmapped type or a failed construction, so callers must check the
     * result.
     */
    public static BaseEffect createEffect(AnimationParams animationParams, int type) {
        Class<? extends BaseEffect> effectClass = getEffectClass(type);
        if (effectClass == null) {
            return null;
        }
        return instantiateEffect(effectClass, animationParams);
    }

    /**
     * Reflective creation needs each mapped class to have an accessible no-argument constructor;
     * any exception is caught by the broad handler.
     */
    private static BaseEffect instantiateEffect(Class<? extends BaseEffect> cls, AnimationParams animationParams) {
        BaseEffect baseEffect;
        try {
            baseEffect = cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            baseEffect = null;
        }
        if (baseEffect != null) {
            baseEffect.setItem(animationParams);
        }
        return baseEffect;
    }

    /**
     * Resolution: -100, 2 and 3 give ScaleAnimator; 1 gives EasedAnimator; 15 and 16 give
     * RotateFlipAnimator; 20 gives DiagonalRotateAnimator; 4 to 7, 17 and 18 give
     * FlipScaleAnimator; 8 to 11 give TextureAnimator; 12 gives BounceTranslate, 13 Rotate, 14
     * Jitter, 19 PulseScale and 21 AlphaFade; every other value gives null.
     */
    public static Class<? extends BaseEffect> getEffectClass(int type) {
        if (type == -100) {
            return ScaleAnimator.class;
        }
        if (type == 1) {
            return EasedAnimator.class;
        }
        if (type != 15 && type != 16) {
            if (type != 20) {
                switch (type) {
                    case 2:
                    case 3:
                        return ScaleAnimator.class;
                    case 4:
                        // Types 4 to 7 break out of the switch and reach the FlipScaleAnimator
                        // return below it.
                        break;
                    case 5:
                        break;
                    case 6:
                        break;
                    case 7:
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        return TextureAnimator.class;
                    case 12:
                        return BounceTranslateAnimator.class;
                    case 13:
                        return RotateAnimator.class;
                    case 14:
                        return JitterAnimator.class;
                    default:
                        // This inner switch only sees types the outer switch does not list; 15, 16
                        // and 20 are handled before the outer switch, so they never get here.
                        switch (type) {
                            case 17:
                            case 18:
                                return FlipScaleAnimator.class;
                            case 19:
                                return PulseScaleAnimator.class;
                            case 21:
                                return AlphaFadeAnimator.class;
                            default:
                                return null;
                        }
                }
            } else {
                return DiagonalRotateAnimator.class;
            }
            return FlipScaleAnimator.class;
        }
        return RotateFlipAnimator.class;
    }
}

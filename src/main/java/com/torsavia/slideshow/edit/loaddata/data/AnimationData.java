/*
 * Plain holder of an animation's cover, name, style, type and pro flag.
 */
package com.torsavia.slideshow.edit.loaddata.data;

import androidx.annotation.Keep;

@Keep
public class AnimationData {
    public String cover;
    public String name;
    public int animationStyle;
    public int animationType;
    public boolean isPro;
}

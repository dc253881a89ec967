/*
 * Holds one animation entry that Gson reads from JSON under the annotated keys, plus a factory for
 * a default entry that ShapeItemGroup.addDefaultItem puts at the head of its list.
 */
package com.jalralin.instashot.entity;

import com.google.gson.annotations.SerializedName;

import strings.StringDecoder;

public class AnimationItem {
    public static final String DEFAULT_ICON = StringDecoder.decode("", "");
    @SerializedName("animationType")
    public int animationType;
    @SerializedName("animationIcon")
    public String animationIcon;
    @SerializedName("isAnimation")
    public boolean isAnimation;
    @SerializedName("animationInIcon")
    public String animationInIcon;
    @SerializedName("animationOutIcon")
    public String animationOutIcon;

    /**
     * Only the icon and type are set, so isAnimation stays false and the in and out icons stay
     * null.
     */
    public static AnimationItem createDefault() {
        AnimationItem item = new AnimationItem();
        item.animationIcon = DEFAULT_ICON;
        item.animationType = 0;
        return item;
    }
}

/*
 * Gson-mapped animation entry holding an on/off flag, a type, and icons for the in, out and
 * overall animation. createDefault builds an entry with type 0 and the shared default icon, which
 * StickerGroup inserts at the front of a group.
 */
package com.jalralin.instashot.entity;

import com.google.gson.annotations.SerializedName;

import strings.StringDecoder;

public class AnimationInfo {
    @SerializedName("isAnimation")
    public boolean animation;
    @SerializedName("animationInIcon")
    public String animationInIcon;
    @SerializedName("animationOutIcon")
    public String animationOutIcon;
    @SerializedName("animationType")
    public int animationType;
    @SerializedName("animationIcon")
    public String animationIcon;

    public static final String defaultIcon = StringDecoder.decode("", "");

    public static AnimationInfo createDefault() {
        AnimationInfo info = new AnimationInfo();
        info.animationIcon = AnimationInfo.defaultIcon;
        info.animationType = 0;
        return info;
    }
}

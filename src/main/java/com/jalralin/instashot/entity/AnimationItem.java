package com.jalralin.instashot.entity;

import serialization.FieldKey;

import strings.StringDecoder;

public class AnimationItem {
    public static final String DEFAULT_ICON = StringDecoder.decode("", "");
    @FieldKey("animationType")
    public int animationType;
    @FieldKey("animationIcon")
    public String animationIcon;
    @FieldKey("isAnimation")
    public boolean isAnimation;
    @FieldKey("animationInIcon")
    public String animationInIcon;
    @FieldKey("animationOutIcon")
    public String animationOutIcon;

    public static AnimationItem createDefault() {
        AnimationItem item = new AnimationItem();
        item.animationIcon = DEFAULT_ICON;
        item.animationType = 0;
        return item;
    }
}

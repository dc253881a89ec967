/*
 * Maps a sticker category from JSON through Gson, with public fields named as in the JSON: id,
 * title, icon details, its StickerAsset items and remote ids.
 */
package com.jalralin.instashot.common;

import java.util.List;

public class StickerCategory {
    @com.google.gson.annotations.SerializedName("id")
    public int id;
    @com.google.gson.annotations.SerializedName("icon")
    public String icon;
    @com.google.gson.annotations.SerializedName("items")
    public List<StickerAsset> items;
    @com.google.gson.annotations.SerializedName("iconColor")
    public String iconColor;
    @com.google.gson.annotations.SerializedName("title")
    public String title;
    /**
     * A missing iconWidth keeps the default of 12 when Gson uses the no-argument constructor.
     */
    @com.google.gson.annotations.SerializedName("iconWidth")
    public int iconWidth = 12;
    @com.google.gson.annotations.SerializedName("remoteIds")
    public List<String> remoteIds;

}

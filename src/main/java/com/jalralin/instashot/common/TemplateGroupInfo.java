/*
 * Gson model for one template group: its id, position, names, icon styling, remote ids and
 * StickerInfo items, each mapped to the JSON key of the same name.
 */
package com.jalralin.instashot.common;

import java.util.List;

public class TemplateGroupInfo {
    @com.google.gson.annotations.SerializedName("id")
    public int id;
    @com.google.gson.annotations.SerializedName("groupIndex")
    public int groupIndex;
    @com.google.gson.annotations.SerializedName("groupName")
    public String groupName;
    @com.google.gson.annotations.SerializedName("title")
    public String title;
    @com.google.gson.annotations.SerializedName("icon")
    public String icon;
    @com.google.gson.annotations.SerializedName("iconColor")
    public String iconColor;
    /**
     * Gson builds this class through its no-argument constructor, so 12 remains when the JSON has
     * no iconWidth.
     */
    @com.google.gson.annotations.SerializedName("iconWidth")
    public int iconWidth = 12;
    @com.google.gson.annotations.SerializedName("remoteIds")
    public List<String> remoteIds;

    @com.google.gson.annotations.SerializedName("items")
    public List<StickerInfo> items;
}

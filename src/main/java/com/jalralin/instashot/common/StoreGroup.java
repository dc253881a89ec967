/*
 * Gson-mapped store group: a title, an icon, a numeric group id and its list of VoiceChangeConfig
 * items, bound to the given JSON keys.
 */
package com.jalralin.instashot.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreGroup {

    @SerializedName("title")
    public String title;

    @SerializedName("icon")
    public String icon;

    @SerializedName("group_id")
    public int groupId;

    @SerializedName("items")
    public List<VoiceChangeConfig> items;
}

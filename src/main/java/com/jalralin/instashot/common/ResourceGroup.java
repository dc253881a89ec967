/*
 * Gson-mapped group of voice-change configurations; each SerializedName ties its field to a JSON
 * key, so renaming a field does not break parsing.
 */
package com.jalralin.instashot.common;

import java.util.List;

public class ResourceGroup {
    @com.google.gson.annotations.SerializedName("group_id")
    public int groupId;
    @com.google.gson.annotations.SerializedName("title")
    public String title;
    @com.google.gson.annotations.SerializedName("icon")
    public String icon;
    @com.google.gson.annotations.SerializedName("items")
    public List<VoiceChangeConfig> items;
}

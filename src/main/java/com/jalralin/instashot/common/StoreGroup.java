package com.jalralin.instashot.common;

import json.SerializedKey;

import java.util.List;

/**
 * One store group as read from serialized data, with its items.
 */
public class StoreGroup {

    @SerializedKey("title")
    public String title;

    @SerializedKey("icon")
    public String icon;

    @SerializedKey("group_id")
    public int groupId;

    @SerializedKey("items")
    public List<VoiceEffectItem> items;
}

package com.jalralin.instashot.common;

import java.util.List;

public class ResourceGroup {
    @ud.c_2("group_id")
    public int groupId;
    @ud.c_2("title")
    public String title;
    @ud.c_2("icon")
    public String icon;
    @ud.c_2("items")
    public List<VoiceChangeConfig> items;
}

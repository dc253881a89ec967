package com.jalralin.instashot.common;

import java.util.List;

public class TemplateGroupInfo {
    @ud.c_2("id")
    public int id;
    @ud.c_2("groupIndex")
    public int groupIndex;
    @ud.c_2("groupName")
    public String groupName;
    @ud.c_2("title")
    public String title;
    @ud.c_2("icon")
    public String icon;
    @ud.c_2("iconColor")
    public String iconColor;
    @ud.c_2("iconWidth")
    public int iconWidth = 12;
    @ud.c_2("remoteIds")
    public List<String> remoteIds;

    @ud.c_2("items")
    public List<StickerInfo> items;
}

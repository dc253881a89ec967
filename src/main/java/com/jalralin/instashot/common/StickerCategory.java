package com.jalralin.instashot.common;

import java.util.List;

/**
 * JSON model of a sticker category; iconWidth defaults to 12 when the field is absent.
 */
public class StickerCategory {
    @gd.c_2("id")
    public int id;
    @gd.c_2("icon")
    public String icon;
    @gd.c_2("items")
    public List<StickerAsset> items;
    @gd.c_2("iconColor")
    public String iconColor;
    @gd.c_2("title")
    public String title;
    @gd.c_2("iconWidth")
    public int iconWidth = 12;
    @gd.c_2("remoteIds")
    public List<String> remoteIds;

}

package com.jalralin.graphicproc.graphicsitems;

import java.util.List;

public class ItemSnapshot {
    public List<TextItem> primaryItems;
    public ItemGroup background;
    public List<ImageItem2> secondaryItems;
}

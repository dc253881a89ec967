package com.jalralin.graphicproc.graphicsitems;

import java.util.List;

public class ItemSnapshot {
    public List<TextItem> primaryItems;
    public ItemGroup background;
    public List<StickerItem> secondaryItems;
    // Filled and read by ItemRestoreHelper: the grid item, the renamed text items and the stickers.
    public GridContainerItem meta;
    public List<TextItem> effects;
    public List<StickerItem> keyframeTracks;
}

/*
 * A plain holder for one captured layer state: the background item, the other items split into
 * lists by kind, and the keyframe group. ItemSnapshotUtils fills it when capturing and reads it
 * back in restoreSnapshot. Every field is public and stays null until set.
 */
package app.graphic.edit;

import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem3;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;

import java.util.List;

/**
 * 数据快照
 */
public class ItemSnapshot {

    public ImageItem3 primaryItem;              //最底层图片单独存储
    public List<StickerItem> images;              //图片单独保存
    public List<ImageItem> videos;                   //视频单独保存
    public List<TextItem> textItems;                //文字单独保存
    /**
     * On restore these shapes replace the group's children only when frameItem is set and this
     * list is non-empty.
     */
    public List<ShapeGraphicItem> keyframes;   //关键帧单独保存
    public List<ImageItem4> effects;             //条目单独保存
    public ItemGroup frameItem;                     //关联关键帧，保存该item
}

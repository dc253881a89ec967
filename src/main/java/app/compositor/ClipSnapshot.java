/*
 * Plain holder with public mutable fields and no methods; callers fill it and read it directly,
 * and nothing here checks ranges or null lists.
 */
package app.compositor;

import com.jalralin.graphicproc.graphicsitems.MosaicItem;

import app.crop2.EffectProperty;

import java.util.List;

/**
 * 片段快照：时间范围、播放速度、效果参数、贴纸以及滤镜请求
 */
public class ClipSnapshot {
    public long startTime;
    public long endTime;
    public float speed;
    public EffectProperty params;

    public List<MosaicItem> stickers;
    public List<ClipRequest> filters;

    public ClipRequest inFilter;
    public ClipRequest outFilter;
}

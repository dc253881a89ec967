/*
 * Makes new timeline items from existing ones for copy, duplicate and split actions. For generic
 * items it writes the item to JSON with a Gson instance built once, reads it back into the same
 * class, and runs initAfterCopy on the result. CopiedClip and MediaClip use their copy
 * constructors instead. Copy and duplicate reset the new item's row and column to -1, and
 * duplicate then places it after the original. Split hands the original and the copy to
 * TimelineLayoutUtils with a time value. Every method catches exceptions and returns null.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Matrix;

import androidx.annotation.Keep;

import app.draft.ContextHolder;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.gson.MatrixTypeConverter;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoEffectUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import graphics.timeline.TimelineLayoutUtils;

import app.util.AppLog;

import java.lang.reflect.Type;

import strings.StringDecoder;

// 用于复制和拆分片段的工具类
@Keep  // 保证这个类和它的成员在混淆时不会被删除
public class MoreOptionHelper {
    private Context mContext;  // 上下文对象
    private final String TAG = StringDecoder.decode("", ""); // 日志用的标签

    /**
     * Built once in the constructor from mGsonBuilder and shared by every Gson-based copy and
     * split.
     */
    private Gson mGson;  // 用来进行对象序列化和反序列化的库
    private GsonBuilder mGsonBuilder = new GsonBuilder();  // Gson的构造器

    // 构造函数，初始化时传入上下文对象
    public MoreOptionHelper(Context context) {
        mContext = context;
        mGson = registerTypeAdapter(mContext);  // 注册自定义的类型适配器
    }

    // 在复制对象后进行一些额外的初始化操作
    private void initAfterCopy(TimelineItem item) {
        if (item instanceof TextItem) {  // 如果是文本项，进行额外处理
            ((TextItem) item).setTypefacePath(((TextItem) item).getFontName());  // 设置字体路径
            ((TextItem) item).refreshLayout();  // 刷新布局
        }

        if (item instanceof BorderedGraphicItem) {
            ((BorderedGraphicItem) item).updateLastModified();
        }
    }

    // 注册类型适配器，用于序列化和反序列化时将对象转换为JSON格式
    private Gson registerTypeAdapter(Context context) {
        // Final fields are excluded along with transient and static ones, so in a copy they keep
        // whatever the constructor set rather than the source's values.
        return mGsonBuilder
                .registerTypeAdapter(Matrix.class, new MatrixTypeConverter())  // 自定义Matrix类型的适配器
                .excludeFieldsWithModifiers(
                        16, 128, 8  // 排除 final、transient、static 字段
                )
                // 为不同类型的对象注册构造函数
                .registerTypeAdapter(ImageItem.class, new ContextHolder<ImageItem>(context) {
                    // Each registered creator builds an empty instance with the held context, and
                    // Gson then fills it from the JSON; VideoClip and CopiedClip are built with a
                    // null argument instead.
                    @Override
                    public ImageItem createInstance(Type type) {
                        return new ImageItem(this.context);  // 返回一个新的ImageItem对象
                    }
                })
                .registerTypeAdapter(StickerItem.class, new ContextHolder<StickerItem>(context) {
                    @Override
                    public StickerItem createInstance(Type type) {
                        return new StickerItem(this.context);  // 返回一个新的ImageItem2对象
                    }
                })
                .registerTypeAdapter(TextItem.class, new ContextHolder<TextItem>(context) {
                    @Override
                    public TextItem createInstance(Type type) {
                        return new TextItem(this.context);  // 返回一个新的TextItem对象
                    }
                })
                .registerTypeAdapter(VideoClip.class, new ContextHolder<VideoClip>(context) {
                    @Override
                    public VideoClip createInstance(Type type) {
                        return new VideoClip(null);  // 返回一个新的VideoClip对象
                    }
                })
                .registerTypeAdapter(CopiedClip.class, new ContextHolder<CopiedClip>(context) {
                    @Override
                    public CopiedClip createInstance(Type type) {
                        return new CopiedClip(null);  // 返回一个新的CopiedClip对象
                    }
                })
                .registerTypeAdapter(ImageItem4.class, new ContextHolder<ImageItem4>(context) {
                    @Override
                    public ImageItem4 createInstance(Type type) {
                        return new ImageItem4(this.context);  // 返回一个新的ImageItem4对象
                    }
                })
                .create();  // 构建Gson实例
    }

    // 在复制对象后重置对象的行列索引
    @Keep  // 标记该方法不会被混淆
    private void resetRowWithColumnAfterCopy(TimelineItem item) {
        // Logs at error level on every call, including routine copies.
        AppLog.error(TAG, StringDecoder.decode("", ""));

        // Sets the copy's row and column to -1. The copy and duplicate overloads call this and the
        // split methods do not, so split halves keep the original's row and column.
        item.setRow(-1);
        item.setColumn(-1);

    }

    // 复制一个片段
    public <T extends TimelineItem> T copy(T item, Class<T> itemClass) {
        // Writing with the declared class and reading back gives a new object built through the
        // creators above; the cast to T is unchecked. Any exception is logged and ends in null.
        try {
            // 通过Gson序列化和反序列化生成副本
            String jsonStr = mGson.toJson(item, itemClass);
            TimelineItem itemCopy = mGson.fromJson(jsonStr, itemClass);
            initAfterCopy(itemCopy);  // 在复制后进行初始化操作
            resetRowWithColumnAfterCopy(itemCopy);  // 重置行列信息
            return (T) itemCopy;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        }
        return null;  // 如果发生异常，返回null
    }

    // 复制一个视频片段（CopiedClip类型）
    public CopiedClip copy(CopiedClip item) {
        try {
            // Uses the copy constructor instead of Gson, so initAfterCopy is not applied.
            CopiedClip itemCopy = new CopiedClip(item);  // 创建一个新的CopiedClip对象
            resetRowWithColumnAfterCopy(itemCopy);  // 重置行列信息
            return itemCopy;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        }
        return null;
    }

    // 复制一个媒体片段（MediaClip类型）
    public MediaClip copy(Context context, MediaClip item) {
        try {
            MediaClip itemCopy = new MediaClip(context, item);  // 创建一个新的MediaClip对象
            resetRowWithColumnAfterCopy(itemCopy);  // 重置行列信息
            return itemCopy;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        }
        return null;
    }

    // 复制一个片段，并将新片段放置在原始片段后面
    public <T extends TimelineItem> T duplicate(T item, Class<T> itemClass) {
        // Unlike copy, a null item returns null at once.
        if (item == null) {
            return null;
        }
        try {
            // 通过Gson序列化和反序列化生成副本
            String jsonStr = mGson.toJson(item, itemClass);
            TimelineItem itemCopy = mGson.fromJson(jsonStr, itemClass);
            initAfterCopy(itemCopy);
            resetRowWithColumnAfterCopy(itemCopy);
            // Placement runs after the reset, so placeItemAfter receives the copy with row and
            // column at -1.
            TimelineLayoutUtils.placeItemAfter(item, itemCopy);  // 将新片段放置在原始片段后

            return (T) itemCopy;
        } catch (Exception e) {
            // Only the stack trace is printed here; unlike copy, nothing goes to AppLog.
            e.printStackTrace();
        }
        return null;
    }

    // 复制一个视频片段（CopiedClip类型），并将新片段放置在原始片段后
    public CopiedClip duplicate(CopiedClip item) {
        if (item == null) {
            return null;
        }
        try {
            CopiedClip itemCopy = new CopiedClip(item);
            resetRowWithColumnAfterCopy(itemCopy);
            TimelineLayoutUtils.placeItemAfter(item, itemCopy);

            return itemCopy;
        } catch (Exception e) {
            // As in the generic duplicate, a failure prints the stack trace only and returns null.
            e.printStackTrace();
        }
        return null;
    }

    // 复制一个媒体片段（MediaClip类型），并将新片段放置在原始片段后
    public MediaClip duplicate(Context context, MediaClip item) {
        if (item == null) {
            return null;
        }
        try {
            MediaClip itemCopy = new MediaClip(context, item);
            resetRowWithColumnAfterCopy(itemCopy);
            TimelineLayoutUtils.placeItemAfter(item, itemCopy);

            return itemCopy;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        }
        return null;
    }

    // 拆分片段（ClipItem类型）
    public <T extends TimelineItem> T split(T item, Class<T> itemClass, long currentTimeUs) {
        // No row or column reset here; the original and the copy both go to splitItem with
        // currentTimeUs.
        try {
            // 通过Gson序列化和反序列化生成副本
            String jsonStr = mGson.toJson(item, itemClass);
            TimelineItem itemCopy = mGson.fromJson(jsonStr, itemClass);
            initAfterCopy(itemCopy);

            // 使用TimelineLayoutUtils拆分片段
            TimelineLayoutUtils.splitItem(item, itemCopy, currentTimeUs);

            return (T) itemCopy;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        }
        return null;
    }

    // 拆分视频片段（CopiedClip类型）
    public CopiedClip split(CopiedClip item, long currentTimeUs) {
        try {
            CopiedClip itemCopy = new CopiedClip(item);
            TimelineLayoutUtils.splitVideoClip(item, itemCopy, currentTimeUs);
            return itemCopy;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        }
        return null;
    }

    // 拆分视频片段（MediaClip类型）
    public MediaClip split(Context context, MediaClip item, long currentTimeUs) {
        try {
            MediaClip itemCopy = new MediaClip(context, item);

            // 拆分视频过渡效果
            VideoEffectUtils.splitTransition(item.getClip(), itemCopy.getClip());

            // 使用TimelineLayoutUtils拆分媒体片段
            TimelineLayoutUtils.splitMediaClip(item, itemCopy, currentTimeUs);
            return itemCopy;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        }
        return null;
    }
}

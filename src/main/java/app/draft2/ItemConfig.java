/*
 * Shared base for a draft item's saved state. It holds scalar fields such as label, watermark
 * flag, version, cover path and update time, plus nested configs for cover, text, stickers,
 * animation and mosaic, each holding its own JSON. applyEditData fills those nested JSON strings
 * from a timeline snapshot, copyItemFrom copies a parsed instance into this one, and applyToItems
 * hands a version upgrade to each nested config. Subclasses implement loadJson, for example, as
 * CollageConfig does, by parsing into a temporary instance and calling copyItemFrom.
 */
package app.draft2;

import android.content.Context;

import com.jalralin.instashot.common.TimelineSnapshot;

import app.draft.ContextHolder;
import app.graphic.edit.ItemSnapshot;
import strings.StringDecoder;

import java.lang.reflect.Type;

public abstract class ItemConfig extends BaseConfig {
    /**
     * 标签
     */
    @com.google.gson.annotations.SerializedName("Label")
    public String label = "";
    /**
     * 是否带水印
     */
    @com.google.gson.annotations.SerializedName("hasWatermark")
    public boolean hasWatermark = true;
    /**
     * 首页封面配置
     */
    @com.google.gson.annotations.SerializedName("CoverConfig")
    public CoverConfig coverConfig = new CoverConfig(context);
    /**
     * 视频草稿的版本号
     */
    @com.google.gson.annotations.SerializedName("Version")
    public int version;
    /**
     * 视频草稿的首页缩略图
     */
    @com.google.gson.annotations.SerializedName("Cover")
    public String cover;

    /**草稿对应的文字配置*/
    @com.google.gson.annotations.SerializedName("TextConfig")
    public ClipMigrationV2 textConfig = new ClipMigrationV2(context);
    /**草稿对应的贴纸配置*/
    @com.google.gson.annotations.SerializedName("StickerConfig")
    public ClipMigrationV1 stickerConfig = new ClipMigrationV1(context);
    /**草稿对应的动画配置*/
    @com.google.gson.annotations.SerializedName("AnimationConfig")
    public GraphicItemMigration animationConfig = new GraphicItemMigration(context);
    /**草稿对应的马赛克配置*/
    @com.google.gson.annotations.SerializedName("MosaicConfig")
    public GraphicDraftStore mosaicConfig = new GraphicDraftStore(context);
    /**图片和视频是否为原图占位图*/
    @com.google.gson.annotations.SerializedName("IsPlaceholder")
    public boolean isPlaceholder;
    /**草稿最近修改的时间*/
    @com.google.gson.annotations.SerializedName("updateTime")
    public long updateTime;


    public ItemConfig(Context context) {
        super(context);
    }

    @Override
    protected com.google.gson.Gson createGson(Context context) {
        super.createGson(context);
        gsonBuilder.registerTypeAdapter(VideoClip.class,
                new ContextHolder<VideoClip>(context) {
                    @Override
                    public VideoClip createInstance(Type t) {
                        return new VideoClip(context);
                    }
                });
        gsonBuilder.registerTypeAdapter(CollageConfig.class, new ContextHolder<CollageConfig>(context){
            @Override
            public CollageConfig createInstance(Type t) {
                return new CollageConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(CoverConfig.class, new ContextHolder<CoverConfig>(context){
            @Override
            public CoverConfig createInstance(Type t) {
                return new CoverConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(ClipMigrationV2.class,
                new ContextHolder<ClipMigrationV2>(context) {
                    @Override
                    public ClipMigrationV2 createInstance(Type t) {
                        return new ClipMigrationV2(context);
                    }
                });
        gsonBuilder.registerTypeAdapter(ClipMigrationV1.class,
                new ContextHolder<ClipMigrationV1>(context) {
                    @Override
                    public ClipMigrationV1 createInstance(Type t) {
                        return new ClipMigrationV1(context);
                    }
                });
        gsonBuilder.registerTypeAdapter(GraphicItemMigration.class,
                new ContextHolder<GraphicItemMigration>(context) {
                    @Override
                    public GraphicItemMigration createInstance(Type t) {
                        return new GraphicItemMigration(context);
                    }
                });
        gsonBuilder.registerTypeAdapter(GraphicDraftStore.class,
                new ContextHolder<GraphicDraftStore>(context) {
                    @Override
                    public GraphicDraftStore createInstance(Type t) {
                        return new GraphicDraftStore(context);
                    }
                });
        return gsonBuilder.create();
    }

    /**
     * Copies into the existing nested objects through copyFrom, which replaces only their JSON, so
     * references to this object's nested configs stay valid; scalar fields are assigned directly.
     */
    public void copyItemFrom(ItemConfig from) {
        super.copyFrom(from);
        System.out.println(StringDecoder.decode("", "")+ updateTime +StringDecoder.decode("", "")+from.updateTime);
        version = from.version;
        coverConfig.copyFrom(from.coverConfig);
        textConfig.copyFrom(from.textConfig);
        stickerConfig.copyFrom(from.stickerConfig);
        animationConfig.copyFrom(from.animationConfig);
        mosaicConfig.copyFrom(from.mosaicConfig);
        hasWatermark = from.hasWatermark;
        label = from.label;
        cover = from.cover;
        updateTime = from.updateTime;
        isPlaceholder = from.isPlaceholder;
    }

    /**
     * Implementations return whether the JSON could be parsed and applied.
     */
    public abstract boolean loadJson(Context context, String json);

    /**
     * Always returns true and stamps version 1293, even when the snapshot has no crop info. A null
     * list keeps the JSON already stored in the matching config. Example: a snapshot with text
     * items and no images rewrites textConfig and leaves stickerConfig as it was.
     */
    public boolean applyEditData(Context context, TimelineSnapshot timelineCache) {
        ItemSnapshot cropItem = timelineCache.cropInfo;
        version = 1293;
        if (cropItem != null) {
            if (cropItem.videos != null) {
                // Videos go to animationConfig, images to stickerConfig, text items to textConfig
                // and effects to mosaicConfig, each serialized with this object's Gson.
                animationConfig.configJson = gson.toJson(cropItem.videos);
            }
            if(cropItem.images != null) {
                stickerConfig.configJson = gson.toJson(cropItem.images);
            }
            if(cropItem.textItems != null) {
                textConfig.configJson = gson.toJson(cropItem.textItems);
            }
            if(cropItem.effects != null) {
                mosaicConfig.configJson = gson.toJson(cropItem.effects);
            }
            // The flag follows whether a primary item exists, whatever its previous value.
            hasWatermark = cropItem.primaryItem != null;
        }
        return true;
    }

    /**
     * Upgrades run in a fixed order: text, stickers, animation, then mosaic. Each nested config
     * receives the target item and both version numbers, and a null nested config is skipped.
     */
    public void applyToItems(ItemConfig toItemConfig, int oldVersion, int currVersion) {
        if (null != textConfig) {
            textConfig.upgradeFromVersion(toItemConfig, oldVersion, currVersion);
        }
        if (null != stickerConfig) {
            stickerConfig.upgradeFromVersion(toItemConfig, oldVersion, currVersion);
        }
        if (null != animationConfig) {
            animationConfig.migrateJson(toItemConfig, oldVersion, currVersion);
        }
        if (null != mosaicConfig) {
            mosaicConfig.upgrade(toItemConfig, oldVersion, currVersion);
        }
    }
}

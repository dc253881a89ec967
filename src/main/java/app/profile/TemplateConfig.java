/*
 * Template record that combines metadata (cover, label, watermark flag, update time, version) with
 * five child configurations, each keeping its items as its own JSON string. The constructor
 * creates every child with the shared context. When Gson reads a template, the adapters registered
 * in createGson build the children and project profiles with that context. applyProjectData fills
 * the child strings from a Project's item lists, upgradeConfigs passes a version upgrade on to
 * each child, and copyTemplate copies all stored fields from another template.
 */
package app.profile;

import android.content.Context;

import alrevia.ItemRestoreInfo;
import app.draft.ContextTypeAdapter;

import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.MosaicItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.Project;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.List;

public abstract class TemplateConfig extends ProfileConfig {
    /**
     * AnimationConfig and CoverConfig add no fields and their base fields other than ConfigJson
     * are transient, so each is stored as an object holding only ConfigJson, with its items inside
     * as one string.
     */
    @com.google.gson.annotations.SerializedName("AnimationConfig")
    public AnimationConfig animationConfig;
    @com.google.gson.annotations.SerializedName("Cover")
    public String cover;
    @com.google.gson.annotations.SerializedName("CoverConfig")
    public CoverConfig coverConfig;
    /**
     * Defaults to true; applyProjectData replaces it with whether the project filter has a
     * selected item.
     */
    @com.google.gson.annotations.SerializedName("hasWatermark")
    public boolean hasWatermark = true;
    @com.google.gson.annotations.SerializedName("IsPlaceholder")
    public boolean isPlaceholder;
    @com.google.gson.annotations.SerializedName("Label")
    public String label = "";
    @com.google.gson.annotations.SerializedName("MosaicConfig")
    public GraphicsProfile mosaicConfig;
    @com.google.gson.annotations.SerializedName("StickerConfig")
    public GraphicItemConfig stickerConfig;
    @com.google.gson.annotations.SerializedName("TextConfig")
    public TextConfig textConfig;
    @com.google.gson.annotations.SerializedName("updateTime")
    public long updateTime;
    @com.google.gson.annotations.SerializedName("Version")
    public int version;

    /**
     * super runs createGson first; the children are then created with appContext, so a new
     * template has non-null children for copyTemplate and applyProjectData.
     */
    public TemplateConfig(Context context) {
        super(context);
        this.coverConfig = new CoverConfig(this.appContext);
        this.textConfig = new TextConfig(this.appContext);
        this.stickerConfig = new GraphicItemConfig(this.appContext);
        this.animationConfig = new AnimationConfig(this.appContext);
        this.mosaicConfig = new GraphicsProfile(this.appContext);
    }

    public abstract boolean checkResource(Context context, String str);

    /**
     * Each adapter builds its type with the context captured here, because these types take a
     * Context in their constructors; the registrations from super stay on the same builder.
     */
    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        GsonBuilder builder = this.gsonBuilder;
        builder.registerTypeAdapter(VideoProjectProfile.class, new ContextTypeAdapter<VideoProjectProfile>(context) {
            @Override
            public VideoProjectProfile createInstance(Type type) {
                return new VideoProjectProfile(this.context);
            }
        });
        builder.registerTypeAdapter(ImageProjectProfile.class, new ContextTypeAdapter<ImageProjectProfile>(context) {
            @Override
            public ImageProjectProfile createInstance(Type type) {
                return new ImageProjectProfile(this.context);
            }
        });
        builder.registerTypeAdapter(CoverConfig.class, new ContextTypeAdapter<CoverConfig>(context) {
            @Override
            public CoverConfig createInstance(Type type) {
                return new CoverConfig(this.context);
            }
        });
        builder.registerTypeAdapter(TextConfig.class, new ContextTypeAdapter<TextConfig>(context) {
            @Override
            public TextConfig createInstance(Type type) {
                return new TextConfig(this.context);
            }
        });
        builder.registerTypeAdapter(GraphicItemConfig.class, new ContextTypeAdapter<GraphicItemConfig>(context) {
            @Override
            public GraphicItemConfig createInstance(Type type) {
                return new GraphicItemConfig(this.context);
            }
        });
        builder.registerTypeAdapter(AnimationConfig.class, new ContextTypeAdapter<AnimationConfig>(context) {
            @Override
            public AnimationConfig createInstance(Type type) {
                return new AnimationConfig(this.context);
            }
        });
        builder.registerTypeAdapter(GraphicsProfile.class, new ContextTypeAdapter<GraphicsProfile>(context) {
            @Override
            public GraphicsProfile createInstance(Type type) {
                return new GraphicsProfile(this.context);
            }
        });
        return builder.create();
    }

    /**
     * Copies into the existing children through copyFrom, so each child keeps its own context and
     * Gson and only its JSON string changes; a null child on either side throws. The printed
     * updateTime is this template's value before the copy.
     */
    public void copyTemplate(TemplateConfig templateConfig) {
        super.copyFrom(templateConfig);
        System.out.println("copy mUpdateTime:" + this.updateTime + ",src:" + templateConfig.updateTime);
        this.version = templateConfig.version;
        this.coverConfig.copyFrom(templateConfig.coverConfig);
        this.textConfig.copyFrom(templateConfig.textConfig);
        this.stickerConfig.copyFrom(templateConfig.stickerConfig);
        this.animationConfig.copyFrom(templateConfig.animationConfig);
        this.mosaicConfig.copyFrom(templateConfig.mosaicConfig);
        this.hasWatermark = templateConfig.hasWatermark;
        this.label = templateConfig.label;
        this.cover = templateConfig.cover;
        this.updateTime = templateConfig.updateTime;
        this.isPlaceholder = templateConfig.isPlaceholder;
    }

    /**
     * Serializes each non-null item list of project.filter with this template's Gson into the
     * matching child. A null list leaves that child's string as it was, and a null filter changes
     * only version. Always returns true.
     */
    public boolean applyProjectData(Context context, Project project) {
        ItemRestoreInfo itemRestoreInfo = project.filter;
        this.version = 1293;
        if (itemRestoreInfo != null) {
            List<TextItem> list = itemRestoreInfo.textItems;
            if (list != null) {
                this.textConfig.configJson = this.gson.toJson(list);
            }
            List<StickerItem> list2 = itemRestoreInfo.stickerItems;
            if (list2 != null) {
                this.stickerConfig.configJson = this.gson.toJson(list2);
            }
            List<ImageItem> list3 = itemRestoreInfo.animationItems;
            if (list3 != null) {
                this.animationConfig.configJson = this.gson.toJson(list3);
            }
            List<MosaicItem> list4 = itemRestoreInfo.mosaicItems;
            if (list4 != null) {
                this.mosaicConfig.configJson = this.gson.toJson(list4);
            }
            this.hasWatermark = itemRestoreInfo.selectedItem != null;
        }
        return true;
    }

    /**
     * Upgrades the children in the fixed order text, sticker, animation, mosaic, skipping any that
     * is null; the cover child gets no upgrade.
     */
    public void upgradeConfigs(TemplateConfig templateConfig, int oldVersion, int newVersion) {
        TextConfig textConfig = this.textConfig;
        if (textConfig != null) {
            textConfig.onUpgrade(templateConfig, oldVersion, newVersion);
        }
        GraphicItemConfig stickerConfig = this.stickerConfig;
        if (stickerConfig != null) {
            stickerConfig.onUpgrade(templateConfig, oldVersion, newVersion);
        }
        AnimationConfig animationConfig = this.animationConfig;
        if (animationConfig != null) {
            animationConfig.upgradeFrom(templateConfig, oldVersion, newVersion);
        }
        GraphicsProfile graphicsProfile = this.mosaicConfig;
        if (graphicsProfile != null) {
            graphicsProfile.upgradeVersion(templateConfig, oldVersion, newVersion);
        }
    }
}

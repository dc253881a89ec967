/*
 * Gson-mapped description of one sticker: its type, icons, duration, default color, audio asset
 * and package data, plus texture sizes that are set at runtime. Apart from the texture sizes, the
 * private fields have only getters, so they are filled by parsing. Four descriptive fields are
 * public and are read directly.
 */
package com.jalralin.instashot.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StickerInfo {
    /**
     * Duration defaults to 1.0 when the JSON has no duration key, because Gson keeps values set by
     * the no-argument constructor for missing keys.
     */
    public StickerInfo() {
        duration = 1.0f;
    }

    @SerializedName("type")
    private int type;
    @SerializedName("icon")
    private String icon;
    @SerializedName("smallIcon")
    private String smallIcon;
    @Expose(serialize = false, deserialize = false)
    private int textureHeight;
    @Expose(serialize = false, deserialize = false)
    private int textureWidth;
    @SerializedName("duration")
    private float duration;
    @SerializedName("defaultColor")
    private String defaultColor;
    @SerializedName("noTrackCross")
    private boolean noTrackCross;
    @SerializedName("packageId")
    private String packageId;
    @SerializedName("audioMd5")
    private String audioMd5;
    @SerializedName("audioAsset")
    private String audioAsset;
    @SerializedName("remoteAssetId")
    private String remoteAssetId;

    @SerializedName("name")
    public String name;
    /**
     * The JSON key is spelled converIcon, unlike the field name, so incoming data must use that
     * key.
     */
    @SerializedName("converIcon")
    public String coverIcon;
    @SerializedName("flagColor")
    public String flagColor;
    @SerializedName("groupName")
    public String groupName;

    public String getAudioAsset() {
        return audioAsset;
    }

    public String getAudioMd5() {
        return audioMd5;
    }

    public String getDefaultColor() {
        return defaultColor;
    }

    public float getDuration() {
        return duration;
    }

    public String getIcon() {
        return icon;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getRemoteAssetId() {
        return remoteAssetId;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public int getType() {
        return type;
    }

    public boolean isNoTrackCross() {
        return noTrackCross;
    }

    public void setTextureWidth(int width) {
        this.textureWidth = width;
    }

    public void setTextureHeight(int textureHeight) {
        this.textureHeight = textureHeight;
    }
}

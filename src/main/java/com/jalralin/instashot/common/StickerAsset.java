/*
 * Maps one sticker entry from JSON through Gson: each JSON key fills the private field of the same
 * name, read through a getter, while width and height are set only through setters.
 */
package com.jalralin.instashot.common;

public class StickerAsset {

    @com.google.gson.annotations.SerializedName("icon")
    private String icon;

    @com.google.gson.annotations.SerializedName("smallIcon")
    private String smallIcon;

    @com.google.gson.annotations.SerializedName("type")
    private int type;

    @com.google.gson.annotations.SerializedName("defaultColor")
    private String defaultColor;

    @com.google.gson.annotations.SerializedName("noTrackCross")
    private boolean noTrackCross;

    @com.google.gson.annotations.SerializedName("packageId")
    private String packageId;

    @com.google.gson.annotations.SerializedName("audioMd5")
    private String audioMd5;

    @com.google.gson.annotations.SerializedName("audioAsset")
    private String audioAsset;

    @com.google.gson.annotations.SerializedName("remoteAssetId")
    private String remoteAssetId;

    /**
     * When the JSON omits duration, the initializer leaves it at 1, provided Gson builds the
     * object with the implicit no-argument constructor.
     */
    @com.google.gson.annotations.SerializedName("duration")
    private float duration = 1f;

    /**
     * Expose with both flags false excludes width and height only for a Gson instance built with
     * excludeFieldsWithoutExposeAnnotation, and that setting would also skip every unannotated
     * field here. With a default Gson they are read and written like the rest.
     */
    @com.google.gson.annotations.Expose(serialize = false, deserialize = false)
    private int width;

    @com.google.gson.annotations.Expose(serialize = false, deserialize = false)
    private int height;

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

    public int getWidth() {
        return width;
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

    public int getHeight() {
        return height;
    }

    public int getType() {
        return type;
    }

    public boolean isNoTrackCross() {
        return noTrackCross;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

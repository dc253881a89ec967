package com.jalralin.instashot.common;

/**
 * JSON model for a single sticker asset.
 */
public class StickerAsset {

    @gd.c_2("icon")
    private String icon;

    @gd.c_2("smallIcon")
    private String smallIcon;

    @gd.c_2("type")
    private int type;

    @gd.c_2("defaultColor")
    private String defaultColor;

    @gd.c_2("noTrackCross")
    private boolean noTrackCross;

    @gd.c_2("packageId")
    private String packageId;

    @gd.c_2("audioMd5")
    private String audioMd5;

    @gd.c_2("audioAsset")
    private String audioAsset;

    @gd.c_2("remoteAssetId")
    private String remoteAssetId;

    /**
     * Defaults to 1 when the JSON omits duration.
     */
    @gd.c_2("duration")
    private float duration = 1f;

    /**
     * Width and height are excluded from JSON both ways and are set only through the setters after
     * loading.
     */
    @gd.a_2(serialize = false, deserialize = false)
    private int width;

    @gd.a_2(serialize = false, deserialize = false)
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

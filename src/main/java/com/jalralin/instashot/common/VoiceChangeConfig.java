/*
 * Gson model for one voice-change preset: fields are read from the JSON keys named in
 * SerializedName, and missing keys keep their defaults. The preset is then converted into a
 * VoiceChangeInfo.
 */
package com.jalralin.instashot.common;

import com.jalralin.instashot.player.VoiceChangeInfo;

import java.util.ArrayList;
import java.util.List;

public class VoiceChangeConfig {
    @com.google.gson.annotations.SerializedName("packageName")
    private String packageName = "";
    @com.google.gson.annotations.SerializedName("icon")
    private String icon = "";
    /**
     * Expose excludes a field only when Gson is built with excludeFieldsWithoutExposeAnnotation.
     * The noise path used by toVoiceChangeInfo comes from setNoisePath, or stays empty.
     */
    @com.google.gson.annotations.Expose(deserialize = false, serialize = false)
    private String noisePath = "";
    @com.google.gson.annotations.SerializedName("noiseFileName")
    private String noiseFileName = "";
    @com.google.gson.annotations.SerializedName("desc")
    private String desc;
    @com.google.gson.annotations.SerializedName("defaultColor")
    private String defaultColor = "";

    @com.google.gson.annotations.Expose(deserialize = false, serialize = false)
    private int type;

    @com.google.gson.annotations.SerializedName("id")
    private int id;
    /**
     * When the key is missing, the value stays 1.0, because Gson runs the implicit no-argument
     * constructor and its field initializers.
     */
    @com.google.gson.annotations.SerializedName("volumeRatio")
    private float volumeRatio = 1.0f;
    @com.google.gson.annotations.SerializedName("freqRatio")
    private float freqRatio = 1.0f;

    @com.google.gson.annotations.SerializedName("effectParam")
    private List<VoiceChangeInfo.AudioEffectParam> effectParams = new ArrayList<>();
    @com.google.gson.annotations.SerializedName("visible")
    private boolean visible = true;

    public String getDefaultColor() {
        return defaultColor;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getNoiseFileName() {
        return noiseFileName;
    }

    public void setNoisePath(String noisePath) {
        this.noisePath = noisePath;
    }

    /**
     * Copies the id, both ratios, the noise path and the effect params into a new info; the params
     * are appended to the info's own list and share the param objects. Icon, desc, visible and the
     * other fields are not carried over. Call setNoisePath first, or the path stays empty.
     */
    public VoiceChangeInfo toVoiceChangeInfo() {
        VoiceChangeInfo info = new VoiceChangeInfo();
        info.mEffectParam.addAll(effectParams);
        info.mId = id;
        info.mVolumeRatio = volumeRatio;
        info.mNoisePath = noisePath;
        info.mFreqRatio = freqRatio;
        return info;
    }

}

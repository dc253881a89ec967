package com.jalralin.instashot.common;

import com.jalralin.instashot.player.VoiceChangeInfo;

import java.util.ArrayList;
import java.util.List;

public class VoiceChangeConfig {
    @ud.c_2("packageName")
    private String packageName = "";
    @ud.c_2("icon")
    private String icon = "";
    @ud.a_2(deserialize = false, serialize = false)
    private String noisePath = "";
    @ud.c_2("noiseFileName")
    private String noiseFileName = "";
    @ud.c_2("desc")
    private String desc;
    @ud.c_2("defaultColor")
    private String defaultColor = "";

    @ud.a_2(deserialize = false, serialize = false)
    private int type;

    @ud.c_2("id")
    private int id;
    @ud.c_2("volumeRatio")
    private float volumeRatio = 1.0f;
    @ud.c_2("freqRatio")
    private float freqRatio = 1.0f;

    @ud.c_2("effectParam")
    private List<VoiceChangeInfo.AudioEffectParam> effectParams = new ArrayList<>();
    @ud.c_2("visible")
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

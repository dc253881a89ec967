/*
 * Stores a voice-change setting: an effect id, a list of effect types with parameter maps, volume
 * and frequency ratios and a noise path, serialized by Gson under AEI_ and AEP_ names. copy builds
 * deep copies of the parameter list. isDefault tells whether the setting changes nothing, and
 * equals compares every field, with the parameters compared pairwise.
 */
package com.jalralin.instashot.player;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Keep
public class VoiceChangeInfo implements Cloneable {

    /**
     * Value of mId when no effect is chosen; reset restores it.
     */
    public static final int NONE_AUDIO_EFFECT_ID = -1;

    /**
     * One effect type with its parameter values keyed by integer.
     */
    @Keep
    public static class AudioEffectParam {
        @com.google.gson.annotations.SerializedName("AEP_1")
        public int mEffectType;

        @com.google.gson.annotations.SerializedName("AEP_2")
        public Map<Integer, Float> mParamValueMap = new HashMap<>();
    }

    @com.google.gson.annotations.SerializedName("AEI_1")
    public int mId = NONE_AUDIO_EFFECT_ID;

    @com.google.gson.annotations.SerializedName("AEI_2")
    public List<AudioEffectParam> mEffectParam = new ArrayList<>();

    @com.google.gson.annotations.SerializedName("AEI_3")
    public float mVolumeRatio = 1f;

    @com.google.gson.annotations.SerializedName("AEI_4")
    public String mNoisePath = "";

    @com.google.gson.annotations.SerializedName("AEI_5")
    public float mFreqRatio = 1f;

    /**
     * Rebuilds mEffectParam from new AudioEffectParam objects and copied maps, so later edits on
     * either side do not reach the other. A null source list leaves this list as it is, while the
     * id, ratios and path are always copied. Copying from itself returns early, which also stops
     * clear() from emptying the list being read.
     */
    public void copy(VoiceChangeInfo info) {
        if (this == info) {
            return;
        }

        if (info.mEffectParam != null) {
            mEffectParam.clear();
            for (AudioEffectParam param : info.mEffectParam) {
                AudioEffectParam p = new AudioEffectParam();
                p.mEffectType = param.mEffectType;
                p.mParamValueMap.putAll(param.mParamValueMap);
                mEffectParam.add(p);
            }
        }

        mId = info.mId;
        mVolumeRatio = info.mVolumeRatio;
        mNoisePath = info.mNoisePath;
        mFreqRatio = info.mFreqRatio;
    }

    /**
     * Returns an independent instance filled by the in-place copy.
     */
    public VoiceChangeInfo copy() {
        VoiceChangeInfo info = new VoiceChangeInfo();
        info.copy(this);
        return info;
    }

    /**
     * True when both ratios are exactly 1, there are no effect params and the noise path is empty.
     * mId is not checked, so an info with an id but no params still counts as default.
     */
    public boolean isDefault() {
        return (Float.compare(mVolumeRatio, 1.0f) == 0)
               && (Float.compare(mFreqRatio, 1.0f) == 0)
               && mEffectParam.isEmpty()
               && TextUtils.isEmpty(mNoisePath);
    }

    /**
     * Effect params must match pairwise in order, with the same type, the same keys and values
     * equal under Float.compare. A size mismatch fails at once. The noise path is compared
     * ignoring case.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VoiceChangeInfo info = (VoiceChangeInfo) o;

        boolean effectParamEq = true;
        if (info.mEffectParam.size() == mEffectParam.size()) {
            for (int i = 0; i < mEffectParam.size(); i++) {
                AudioEffectParam p = mEffectParam.get(i);
                AudioEffectParam infop = info.mEffectParam.get(i);
                if (p.mEffectType != infop.mEffectType) {
                    effectParamEq = false;
                    break;
                }

                Map<Integer, Float> map = p.mParamValueMap;
                Map<Integer, Float> infoMap = infop.mParamValueMap;
                if (map.size() != infoMap.size()) {
                    effectParamEq = false;
                    break;
                }

                // A break here leaves only the inner loop, but effectParamEq stays false, so the
                // result is still unequal.
                for (Map.Entry<Integer, Float> entry : map.entrySet()) {
                    if (!infoMap.containsKey(entry.getKey())
                            || Float.compare(infoMap.get(entry.getKey()), entry.getValue()) != 0) {
                        effectParamEq = false;
                        break;
                    }
                }
            }
        } else {
            effectParamEq = false;
        }
        return mId == info.mId
                && Float.compare(info.mVolumeRatio, mVolumeRatio) == 0
                && Float.compare(info.mFreqRatio, mFreqRatio) == 0
                && effectParamEq
                && mNoisePath.equalsIgnoreCase(info.mNoisePath);
    }

    @Override
    public int hashCode() {
        // Only fields that equals() compares exactly; effect params have no value equality
        // and the noise path is compared ignoring case.
        return Objects.hash(mId, mVolumeRatio, mFreqRatio);
    }

    /**
     * Returns every field to the value a new instance starts with, clearing the existing list
     * rather than replacing it.
     */
    public void reset() {
        mId = NONE_AUDIO_EFFECT_ID;
        mVolumeRatio = 1f;
        mFreqRatio = 1f;
        mEffectParam.clear();
        mNoisePath = "";
    }
}

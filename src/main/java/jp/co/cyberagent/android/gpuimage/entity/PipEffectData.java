/*
 * Plain data record for one effect: name, group, colour mask, size, preview, id, duration, pro
 * flag, shader type and the ServerData it links to. @Keep stops shrinkers from removing or
 * renaming the class.
 */
package jp.co.cyberagent.android.gpuimage.entity;

import androidx.annotation.Keep;

@Keep
public class PipEffectData extends BaseData {
    /**
     * Codes 0 to 12 for shaderType, named after blend modes; nothing in this class checks that
     * shaderType holds one of them.
     */
    public static final int SHADER_TYPE_NORMAL = 0;
    public static final int SHADER_TYPE_COLOR = 1;
    public static final int SHADER_TYPE_MULTIPLY = 2;
    public static final int SHADER_TYPE_LINE = 3;
    public static final int SHADER_TYPE_SCREEN = 4;
    public static final int SHADER_TYPE_SOFT_LIGTH = 5;
    public static final int SHADER_TYPE_LIGHTEN = 6;
    public static final int SHADER_TYPE_COLOR_DODGE = 7;
    public static final int SHADER_TYPE_ADDITION = 8;
    public static final int SHADER_TYPE_OVERLAY = 9;
    public static final int SHADER_TYPE_DARKEN = 10;
    public static final int SHADER_TYPE_TRANSPARENT = 11;
    public static final int SHADER_TYPE_COLOR_BURN = 12;

    public long duration;
    public String effectName;
    public String colorMask;
    public String groupName;
    public int width;
    public int heigth;
    public String imgPrv;
    public int effectId;
    public boolean isPro;
    public int shaderType;
    public ServerData serverData;
}

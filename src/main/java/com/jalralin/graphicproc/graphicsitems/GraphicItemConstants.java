/*
 * Holds shared constants: eleven string keys decoded once at class load, a lock object, and public
 * static values for alpha, ratio, invalid index, modes and states. Every field except the strings
 * and the lock is non-final, so any code can change it.
 */
package com.jalralin.graphicproc.graphicsitems;

import strings.StringDecoder;

public class GraphicItemConstants {
    public static final String CONFIG_KEY_A = StringDecoder.decode("", "");
    public static final String CONFIG_KEY_B = StringDecoder.decode("", "");
    public static final String CONFIG_KEY_C = StringDecoder.decode("", "");
    public static final String CONFIG_KEY_D = StringDecoder.decode("", "");
    public static final String CONFIG_KEY_E = StringDecoder.decode("", "");
    public static final String CONFIG_KEY_F = StringDecoder.decode("", "");
    public static final String CONFIG_KEY_G = StringDecoder.decode("", "");
    public static final String CONFIG_KEY_H = StringDecoder.decode("", "");
    public static final String CONFIG_KEY_I = StringDecoder.decode("", "");
    public static final String CONFIG_KEY_J = StringDecoder.decode("", "");
    public static final String CONFIG_KEY_K = StringDecoder.decode("", "");

    /**
     * A single shared object that callers can synchronize on.
     */
    public static final Object LOCK = new Object();
    public static int DEFAULT_ALPHA = 102;
    public static float DEFAULT_RATIO = 0.6f;
    public static int INVALID_INDEX = -1;
    public static int MODE_NORMAL = 1;
    public static int MODE_EDIT = 2;
    public static int STATE_IDLE = 0;
    public static int STATE_ACTIVE = 0;
}

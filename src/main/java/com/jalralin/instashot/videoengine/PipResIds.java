/*
 * Holds four int constants, RES_1 to RES_4, with consecutive values.
 */
package com.jalralin.instashot.videoengine;

public final class PipResIds {
    public static final int RES_1 = 2131755010;

    public static final int RES_2 = 2131755011;

    public static final int RES_3 = 2131755012;

    public static final int RES_4 = 2131755013;
}

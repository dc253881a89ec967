/*
 * Shared static settings and state flags. Every field except LOCK can be reassigned, and LOCK is a
 * common monitor object for synchronized blocks.
 */
package com.jalralin.graphicproc.graphicsitems;

public class ItemConstants {
    public static int MAX_GRID_SIZE = 102;
    public static float DEFAULT_RATIO = 0.6f;
    public static int dragState;
    public static int touchState;
    public static int INVALID_INDEX = -1;
    public static int MODE_SINGLE = 0x01;
    public static int MODE_MULTI = 0x02;
    public static final Object LOCK = new Object();
}

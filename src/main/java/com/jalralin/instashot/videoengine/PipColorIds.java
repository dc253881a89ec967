/*
 * Holds the color id PipItem passes to getColor for its border paint.
 */
package com.jalralin.instashot.videoengine;

public final class PipColorIds {
    public final static int BORDER_COLOR = 2131100370;
}

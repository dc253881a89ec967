// Stand-in for the native video engine's video save settings (not rebuilt): the frame rate the
// engine renders at.
package com.jalralin.instashot.player;

public class VideoParam {
    public int frameRate;
}

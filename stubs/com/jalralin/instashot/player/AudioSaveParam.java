// Stand-in for the native video engine's audio save settings (not rebuilt): the output file and
// the audio format the engine writes.
package com.jalralin.instashot.player;

public class AudioSaveParam {
    public String outputPath;
    public int bitRate;
    public long channelLayout;
    public int channels;
    public int format;
    public int freq;
}

/*
 * Describes one audio file by path, duration and name, which Gson stores under short keys, plus a
 * codec name held only in memory.
 */
package com.jalralin.instashot.videoengine;

public class AudioFileInfo {
    /**
     * Stored JSON uses these keys, so changing one stops older saved data from loading into its
     * field.
     */
    @com.google.gson.annotations.SerializedName("AFI_1")
    private String path;
    @com.google.gson.annotations.SerializedName("AFI_2")
    private double duration = 0.0D;
    @com.google.gson.annotations.SerializedName("AFI_3")
    private String name;
    /** Audio codec name of the file, as the probe reads it; not stored. */
    private transient String codec;

    public String getCodec() {
        return this.codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public double getDuration() {
        return this.duration;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }
}

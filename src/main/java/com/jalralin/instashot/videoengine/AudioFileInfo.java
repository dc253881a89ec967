package com.jalralin.instashot.videoengine;

public class AudioFileInfo {
    @ud.c_2("AFI_1")
    private String path;
    @ud.c_2("AFI_2")
    private double duration = 0.0D;
    @ud.c_2("AFI_3")
    private String name;

    public double getDuration() {
        return this.duration;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public void setDuration(double d) {
        this.duration = d;
    }

    public void setPath(String str) {
        this.path = str;
    }

    public void setName(String str) {
        this.name = str;
    }
}

package com.jalralin.instashot.filter.entity;

/** One blend mode a picture-in-picture clip can use; type is the blend type stored on the clip. */
public class PipBlendInfo {
    public int type;
}

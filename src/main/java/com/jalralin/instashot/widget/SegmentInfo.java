package com.jalralin.instashot.widget;

/**
 * A piece of a clip picked on the speed bar, from start to end as ratios of the clip's timeline.
 */
public class SegmentInfo {
    public float start;
    public float end;

    public SegmentInfo(float start, float end) {
        this.start = start;
        this.end = end;
    }
}

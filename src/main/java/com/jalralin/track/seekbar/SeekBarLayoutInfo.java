package com.jalralin.track.seekbar;

/**
 * Carries a segment index with its pixel positions and the distance left to scroll.
 */
public class SeekBarLayoutInfo {
    int segmentIndex;

    int[] offsets;

    float offset;
}

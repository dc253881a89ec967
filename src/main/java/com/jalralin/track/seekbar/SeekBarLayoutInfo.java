package com.jalralin.track.seekbar;

/**
 * Carries a segment index with its pixel offsets and scale.
 */
public class SeekBarLayoutInfo {
    int segmentIndex;

    int[] offsets;

    float scale;
}

/*
 * Start and end band widths and colors read by SectionEdgeDecoration.
 */
package com.jalralin.track.sectionseekbar;

public class EdgeStyle {
    float startWidth;
    float endWidth;
    int startColor;
    int endColor;
}

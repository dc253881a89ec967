/*
 * Mutable holder for a track's edges, size, radius and centre.
 */
package com.jalralin.track.layouts;

class TrackGeometry {
    float startX;

    float endX;

    float startY;

    float endY;

    float width;

    float height;

    float radius;

    float centerX;

    float centerY;
}

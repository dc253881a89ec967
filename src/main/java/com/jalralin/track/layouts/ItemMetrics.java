/*
 * Plain data holder for an item's edges, margins, size and gap.
 */
package com.jalralin.track.layouts;

class ItemMetrics {

    float left;
    float right;
    float top;
    float bottom;
    float marginTop;
    float marginStart;

    float width;
    float height;

    float gap;
}

/*
 * Callbacks for timeline drag, scroll and zoom events; delegates read getDraggedPosition as {layer
 * index, track index} to hide the dragged row.
 */
package com.jalralin.track;

public interface TimelineListener {
    boolean isAnimating();

    void moveTo(int from, int to);

    void onDragEnd();

    void onDragStart();

    void onScrollEnd();

    void onScrollStart();

    void onUpdate();

    void onZoomChanged(float level);

    void setSmoothScrolling(boolean add);

    boolean isDragging();

    boolean isScrolling();

    int[] getDraggedPosition();
}

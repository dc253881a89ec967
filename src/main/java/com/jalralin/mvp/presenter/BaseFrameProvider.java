package com.jalralin.mvp.presenter;

import render.FrameTimeInfo;

/**
 * Works out one value of a frame from another (a filter, the items or a seek position for a
 * frame time) for the player while it draws.
 */
public abstract class BaseFrameProvider<I, O> {

    /** What the mapping is for, e.g. the time of the frame being drawn. */
    protected FrameTimeInfo owner;

    public void setOwner(FrameTimeInfo owner) {
        this.owner = owner;
    }

    public abstract O map(I input);
}

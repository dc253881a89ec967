package com.jalralin.mvp.presenter;

/**
 * Works out one value of a frame from another (a filter, the items or a seek position for a
 * frame time) for the player while it draws.
 */
public abstract class BaseFrameProvider<I, O> {

    /** What the mapping is for, e.g. the time of the frame being drawn. */
    protected Object owner;

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public abstract O map(I input);
}

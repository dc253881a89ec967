/*
 * Abstract frame provider that maps a T to an R and holds a FrameTimeInfo owner.
 */
package com.jalralin.mvp.presenter;

import render.FrameTimeInfo;

public abstract class Mapper<T, R> extends BaseFrameProvider<T, R> {
    private FrameTimeInfo owner;

    public abstract R map(T value);

    public void setOwner(FrameTimeInfo owner) {
        this.owner = owner;
    }
}

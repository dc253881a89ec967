/*
 * Holds a PipEditPresenter as a GraphicsStateListener, keeping it in a field fixed at
 * construction.
 */
package com.jalralin.mvp.presenter;

import graphicsstate.GraphicsStateListener;

public final class DelegateHolder implements GraphicsStateListener {
    public final PipEditPresenter presenter;

    public DelegateHolder(PipEditPresenter presenter) {
        this.presenter = presenter;
    }

}

package com.jalralin.mvp.presenter;

import graphicsstate.GraphicsStateListener;

/**
 * Registers a pip edit screen with ColorInfoLoader for the colour list while the screen lives
 * (PipEditPresenter adds it on creation and removes it in processDestroy).
 */
public class PipColorChangeListener implements GraphicsStateListener {
    private final PipEditPresenter presenter;

    public PipColorChangeListener(PipEditPresenter presenter) {
        this.presenter = presenter;
    }
}

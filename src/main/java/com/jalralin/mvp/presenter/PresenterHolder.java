package com.jalralin.mvp.presenter;

import listeners.PlaybackListener;

/**
 * The type Presenter holder.
 */
public final class PresenterHolder implements PlaybackListener
{
    /**
     * The Presenter.
     */
    public final VideoAudioPresenter presenter;

    /**
     * Instantiates a new Presenter holder.
     *
     * @param presenter the presenter
     */
    public PresenterHolder(VideoAudioPresenter presenter)
    {
        this.presenter = presenter;
    }
}

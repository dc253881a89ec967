package app.view;

import app.videoselection.AudioSelectionPresenter;

/**
 * Timeline view whose presenter is fixed to the audio selection presenter.
 */
public interface PlayerView extends TimelineView<AudioSelectionPresenter> {


}

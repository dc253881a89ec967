/*
 * Data-side view for the playback and preview presenters, adding nothing to EditView.
 */
package app.presenter2;

public interface PlaybackView extends EditView {
}

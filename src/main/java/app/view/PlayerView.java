/*
 * A timeline view whose presenter type is fixed to ImageWallPresenter. It adds no methods of its
 * own.
 */
package app.view;

import app.videoselection.ImageWallPresenter;

public interface PlayerView extends TimelineView<ImageWallPresenter> {


}

/*
 * A view contract bound to VideoSelectionPresenter that adds nothing beyond BaseView.
 */
package app.view;

import app.mvp.view.BaseView;
import app.videoselection.VideoSelectionPresenter;

public interface AudioView extends BaseView<VideoSelectionPresenter> {
}

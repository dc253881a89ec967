package app.view;

import app.mvp.view.BaseView;
import presenter.BasePresenter;

import java.util.List;

import media.Album;
import media.MediaItem;

/**
 * Timeline screens whose presenter type is chosen by the implementing view.
 */
public interface TimelineView<P extends BasePresenter>  extends BaseView<P> {
    void setAlbumList(List<Album<MediaItem>> dates);
    /**
     * Shows or hides the item at the given adapter position.
     */
    public void setItemVisible(int position, boolean visible);

}

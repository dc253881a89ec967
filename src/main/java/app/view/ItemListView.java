package app.view;

import app.mvp.view.BaseView;
import app.videoselection.ImageSelectionPresenter;

import java.util.List;

import media.Album;
import media.MediaItem;

/**
 * List screen bound to the image selection presenter.
 */
public interface ItemListView extends BaseView<ImageSelectionPresenter> {
    void setAlbums(List<Album<MediaItem>> dates);

}

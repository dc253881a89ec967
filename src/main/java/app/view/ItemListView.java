/*
 * A view contract for an image selection screen whose presenter is ImageSelectionPresenter. The
 * view receives album groups of media items through setAlbums.
 */
package app.view;

import app.mvp.view.BaseView;
import app.videoselection.ImageSelectionPresenter;

import java.util.List;

import model.FolderGroup;
import model.MediaItem2;

public interface ItemListView extends BaseView<ImageSelectionPresenter> {
    /**
     * Each group holds the MediaItem2 entries that belong to one folder group.
     */
    void setAlbums(List<FolderGroup<MediaItem2>> dates);

}

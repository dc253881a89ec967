/*
 * A generic view contract for any presenter. Views receive grouped media albums and can show or
 * hide the entry at a given position.
 */
package app.view;

import app.mvp.view.BaseView;
import presenter.BasePresenter;

import java.util.List;

import model.FolderGroup;
import model.MediaItem2;

public interface TimelineView<P extends BasePresenter>  extends BaseView<P> {
    void setAlbumList(List<FolderGroup<MediaItem2>> dates);
    /**
     * Toggles the visibility of the entry at the given position.
     */
    public void setItemVisible(int position, boolean visible);

}

/*
 * Declares a view bound to VideoAudioPresenter through BaseMvpView. It adds two volume setters, a
 * ResourceItem list setter and a list refresh.
 */
package app.mvp.view;

import com.jalralin.instashot.entity.ResourceItem;
import com.jalralin.mvp.presenter.VideoAudioPresenter;

import java.util.List;

public interface AudioListView extends BaseMvpView<VideoAudioPresenter> {
    void setVolume(float volume);

    void setTrimVolume(float volume);

    void setItems(List<ResourceItem> items);

    void refreshList();
}

package app.mvp.view2;

import app.mvp.view.BaseView;
import media.Album;
import media.MediaItem;
import com.jalralin.mvp.presenter.VideoPickerPresenter;

import java.util.List;

/**
 * View contract for VideoPickerPresenter, showing albums of MediaItem entries.
 */
public interface ShapeEditView extends BaseView<VideoPickerPresenter> {

    void setShapeEnabled(boolean enabled);

    void showAlbums(List<Album<MediaItem>> albums);
}

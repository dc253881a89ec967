package app.mvp.view2;

import app.mvp.view.BaseView;
import model.FolderGroup;
import model.MediaItem2;
import com.jalralin.mvp.presenter.VideoPickerPresenter;

import java.util.List;

/**
 * View contract for VideoPickerPresenter, showing albums of MediaItem2 entries.
 */
public interface ShapeEditView extends BaseView<VideoPickerPresenter> {

    void setShapeEnabled(boolean enabled);

    void showFolders(List<FolderGroup<MediaItem2>> folders);
}

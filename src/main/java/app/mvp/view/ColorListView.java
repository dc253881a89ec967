package app.mvp.view;

import com.jalralin.instashot.entity.FileInfo;
import com.jalralin.instashot.entity.ResourceItem;
import com.jalralin.mvp.presenter.MosaicEditPresenter;

import java.util.List;

public interface ColorListView extends BaseMvpView<MosaicEditPresenter> {
    void hideProgress();

    void setFileInfos(List<FileInfo> files);

    void setItems(List<ResourceItem> items);

    void setEditEnabled(boolean enabled);

    void appendFiles(List<FileInfo> files);

    void showEmpty();

    void showLoading();

    void removeFragment(Class<?> cls);

    /** The editor panel closed; wasEmpty tells that no text, sticker or mosaic item existed when it opened. */
    void onFragmentClosed(boolean wasEmpty);
}

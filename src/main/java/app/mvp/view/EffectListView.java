package app.mvp.view;

import com.jalralin.mvp.presenter.VideoEffectPresenter;

import app.media.model.MediaGroup;
import app.media.model.MediaItem2;

import java.util.List;

public interface EffectListView extends BaseMvpView<VideoEffectPresenter> {
    void showGroupItems(MediaGroup group, int selectedIndex);

    void setLoading(boolean loading);

    void setSelectedIndex(int index);

    void showItem(MediaGroup group, MediaItem2 itemIndex, boolean selected);

    void setGroups(List<MediaGroup> groups, int index);
}

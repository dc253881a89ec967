/*
 * Declares a grouped list bound to VideoEffectPresenter. It takes MediaGroup lists with a selected
 * index, and single MediaEntry updates tagged with their group and a selected flag.
 */
package app.mvp.view;

import app.media.model.MediaEntry;
import com.jalralin.mvp.presenter.VideoEffectPresenter;

import app.media.model.MediaGroup;

import java.util.List;

public interface EffectListView extends BaseMvpView<VideoEffectPresenter> {
    void showGroupItems(MediaGroup group, int selectedIndex);

    void setLoading(boolean loading);

    void setSelectedIndex(int index);

    void showItem(MediaGroup group, MediaEntry item, boolean selected);

    void setGroups(List<MediaGroup> groups, int index);
}

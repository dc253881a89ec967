/*
 * Declares the group list, selection index and loading flag for a view bound to
 * AudioVolumePresenter, built on views.BaseView rather than BaseMvpView.
 */
package app.mvp.view;

import com.jalralin.instashot.common.ResourceGroup;
import com.jalralin.mvp.presenter.AudioVolumePresenter;

import java.util.List;

import views.BaseView;

public interface ClipEditView extends BaseView<AudioVolumePresenter> {
    void setSelectedIndex(int index);

    void setLoading(boolean loading);

    void setGroups(List<ResourceGroup> groups);
}

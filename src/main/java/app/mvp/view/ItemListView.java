/*
 * Declares a grouped resource list bound to VideoVoiceChangePresenter, with loading and selection
 * state, a removal query and fragment removal by class.
 */
package app.mvp.view;

import com.jalralin.instashot.common.ResourceGroup;
import com.jalralin.mvp.presenter.VideoVoiceChangePresenter;

import java.util.List;

public interface ItemListView extends BaseMvpView<VideoVoiceChangePresenter> {
    void setLoading(boolean loading);

    void setGroups(List<ResourceGroup> groups);

    void setSelectedIndex(int index);

    boolean isRemoving();

    void removeFragment(Class<?> cls);
}

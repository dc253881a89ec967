package app.mvp.view;

import alrevia.ItemFlags;
import app.ratio.ValueHolder;
import app.util2.ThumbnailLoader;

import com.jalralin.instashot.entity.ResourceItem;
import com.jalralin.mvp.presenter.VideoBackgroundPresenter;

import java.util.List;

/**
 * Declares a media picker view bound to VideoBackgroundPresenter. ResourceItem lists can be set or
 * appended, and the view also takes paths, ValueHolder lists, an ItemFlags border state and a
 * ThumbnailLoader supplied by the caller, along with refresh, retry, empty and loading states.
 */
public interface MediaSelectView extends BaseMvpView<VideoBackgroundPresenter> {
    void setTabIndex(int index);

    void setResourceItems(List<ResourceItem> items);

    void setBorderState(ItemFlags state);

    void setRefreshing(boolean refreshing);

    void setMoreEnabled(boolean enabled);

    boolean hasItems();

    void setThumbnailLoader(ThumbnailLoader loader);

    void showRetry();

    void showEmpty();

    void setPaths(List<String> paths);

    void setValueHolders(List<ValueHolder> holders);

    void appendResourceItems(List<ResourceItem> items);

    void setSearchEnabled(boolean enabled);

    void setSelectedId(int id);

    void setLoading(boolean loading);

    void setClearEnabled(boolean enabled);

    void closePanel();
}

/*
 * View contract for VideoAnimationPresenter that takes filter entities, a graphic item, a selected
 * index and several flags. Every method it declares returns void, so its own calls carry data only
 * from presenter to view.
 */
package app.mvp.view2;

import app.mvp.view.BaseView;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.instashot.entity.FilterEntity;
import com.jalralin.mvp.presenter.VideoAnimationPresenter;

import java.util.List;

public interface FilterListView extends BaseView<VideoAnimationPresenter> {
    void setAnimationEnabled(boolean enabled);

    void setFilters(List<FilterEntity>  filterEntities);

    void setEditable(boolean derivativeType);

    void setPlaybackEnabled(boolean enabled);

    void setItem(GraphicItem animationItem);

    void setSelectedIndex(int animationIndex);

    void setProgressVisible(boolean visible);
}

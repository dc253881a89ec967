/*
 * View contract for VideoAnimationPresenter2: shows a list of AnimationItem entries, selects a
 * GraphicItem, scrolls to an index, and switches locking, scrolling, zooming and selection on or
 * off independently.
 */
package app.mvp.view2;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.instashot.entity.AnimationItem;
import com.jalralin.mvp.presenter.VideoAnimationPresenter2;

import app.mvp.view.BaseView;

import java.util.List;

public interface TimelineView2 extends BaseView<VideoAnimationPresenter2> {

    void setLocked(boolean enabled);

    void selectItem(GraphicItem graphicItem);

    void showItems(List<AnimationItem> listFilter);

    void scrollToIndex(int index);

    void setScrollable(boolean enabled);

    void setZoomable(boolean enabled);

    void setSelectable(boolean enabled);
}

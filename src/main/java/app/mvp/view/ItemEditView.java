/*
 * Declares an item editing view bound to VideoTimelinePresenter through views.BaseView. It covers
 * edit, add, delete, save and playback enables, a GraphicItem or BorderedGraphicItem to show,
 * sticker categories, tab selection and three change flags.
 */
package app.mvp.view;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.instashot.entity.StickerCategory;
import com.jalralin.mvp.presenter.VideoTimelinePresenter;

import java.util.List;

import views.BaseView;

public interface ItemEditView extends BaseView<VideoTimelinePresenter> {
    void setEditEnabled(boolean enabled);

    void setAddEnabled(boolean enabled);

    void setSelectedIndex(int index);

    void setCurrentItem(GraphicItem item);

    void setDeleteEnabled(boolean enabled);

    void setSaveEnabled(boolean enabled);

    void setStickerCategories(List<StickerCategory> categories);

    /**
     * The List is raw, so the compiler does not check the type of its elements.
     */
    void showItems(List items);

    void selectTab(int index);

    void setGraphicItem(BorderedGraphicItem item);

    void setPlaybackEnabled(boolean enabled);

    void setInTypeChanged(boolean changed);

    void setOutTypeChanged(boolean changed);

    void setCategoryChanged(boolean changed);
}

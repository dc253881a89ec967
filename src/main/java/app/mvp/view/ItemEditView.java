package app.mvp.view;

import com.jalralin.graphicproc.graphicsitems.GalreRa2;
import com.jalralin.instashot.entity.StickerCategory;
import com.jalralin.mvp.presenter.VideoTimelinePresenter;

import java.util.List;

import views.BaseView;

public interface ItemEditView extends BaseView<VideoTimelinePresenter> {
    void setEditEnabled(boolean enabled);

    void setAddEnabled(boolean enabled);

    void setSelectedIndex(int index);

    void setCurrentItem(GalreRa2 item);

    void setDeleteEnabled(boolean enabled);

    void setSaveEnabled(boolean enabled);

    void setStickerCategories(List<StickerCategory> categories);
}

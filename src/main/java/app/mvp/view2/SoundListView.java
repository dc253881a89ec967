/*
 * View contract for MosaicEditPresenter. It takes mosaic entities through a set call and an append
 * call, plus colors, an empty state, and save and selection calls.
 */
package app.mvp.view2;

import java.util.List;

import com.jalralin.instashot.entity.ColorEntity;
import com.jalralin.instashot.entity.MosaicEntity;
import com.jalralin.mvp.presenter.MosaicEditPresenter;

public interface SoundListView extends MvpView<MosaicEditPresenter> {

    void setMosaicItems(List<MosaicEntity> mosaicEntities);

    void clearSelection();

    void showEmptyView();

    void appendMosaics(List<MosaicEntity> mMosaicEntities);

    void resetMosaics();

    void setColors(List<ColorEntity> colors);

    void setSaveEnabled(boolean enabled);
}

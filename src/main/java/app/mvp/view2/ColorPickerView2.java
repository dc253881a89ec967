/*
 * View contract for VideoBackgroundPresenter. It receives background choices as separate lists of
 * solid colors, gradients, pattern boxes and image paths, plus a blur applier and item flags.
 * hasSelection is the only query it offers the presenter.
 */
package app.mvp.view2;

import alrevia.ItemFlags;
import app.clip.IntBox;
import app.util3.BlurFilterApplier;

import com.jalralin.instashot.entity.ColorEntity;
import com.jalralin.mvp.presenter.VideoBackgroundPresenter;

import java.util.List;

public interface ColorPickerView2 extends MvpView<VideoBackgroundPresenter> {
    void setColorIndex(int index);

    void setPickerVisible(boolean visible);

    void setColors(List<ColorEntity> mColorEntities);

    void setPatterns(List<IntBox> patterns);

    void setGradientColors(List<ColorEntity> colorEntities);

    void setTabEnabled(boolean enabled);

    void setImagePaths(List<String> mPhotoPaths);

    void hideProgress();

    void setBlurApplier(BlurFilterApplier mBlurFilterApplier);

    boolean hasSelection();

    void setCustomEnabled(boolean enabled);

    void clearSelection();

    void setItemFlags(ItemFlags caps);

}

/*
 * Declares the filter view bound to VideoFilterPresenter. It carries every method of
 * FilterListView and adds a removal query, UI refreshes, a network-error display, a per-url
 * material item refresh and an enable switch for the material list.
 */
package app.mvp.view;

import android.graphics.Bitmap;

import app.media.model.LocalResource;

import com.jalralin.mvp.presenter.VideoFilterPresenter;

import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

import java.util.List;

public interface GpuFilterView extends BaseMvpView<VideoFilterPresenter> {
    void showEmpty();

    void hideEmpty();

    void setAdjustment(ImageAdjustment adjustment);

    void setTitle(String title);

    int getSelectedIndex();

    void setFilterEnabled(boolean enabled);

    void setResources(List<LocalResource> resources, int selectedIndex);

    void updateAdjustment(ImageAdjustment adjustment, int adjustmentType);

    boolean canSelect(int index);

    void setPreview(Bitmap bitmap);

    void setApplyEnabled(boolean enabled);

    boolean isApplying();

    boolean isRemoving();

    void refreshAdjustUi();

    void updateUi();

    void showNetworkError();

    /**
     * Identifies the item by its url string rather than by an index.
     */
    void refreshMaterialItem(String url);

    void setMaterialListEnabled(boolean enabled);
}

/*
 * Declares a filter list view bound to PipFilterPresenter. GpuFilterView declares each method here
 * as well, adds more of its own, and binds VideoFilterPresenter instead.
 */
package app.mvp.view;

import android.graphics.Bitmap;

import app.media.model.LocalResource;

import com.jalralin.mvp.presenter.PipFilterPresenter;

import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

import java.util.List;

public interface FilterListView extends BaseMvpView<PipFilterPresenter> {
    void setApplyEnabled(boolean enabled);

    void setAdjustment(ImageAdjustment adjustment);

    int getSelectedIndex();

    void hideEmpty();

    void showEmpty();

    boolean isApplying();

    void setFilterEnabled(boolean enabled);

    void setResources(List<LocalResource> resources, int selectedIndex);

    void updateAdjustment(ImageAdjustment adjustment, int adjustmentType);

    void setTitle(String title);

    boolean canSelect(int index);

    void setPreview(Bitmap bitmap);
}

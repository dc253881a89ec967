package app.mvp.view;

import android.graphics.RectF;

import app.ratio.AspectRatioItem;

import com.jalralin.mvp.presenter.ImageCropPresenter;

import jp.co.cyberagent.android.gpuimage.entity.CropRect;

/**
 * Declares a crop view bound to ImageCropPresenter. Its CropRect getter, indexed AspectRatioItem
 * lookup and ratio index setter match the signatures in CropImageEditView.
 */
public interface FilterView extends BaseMvpView<ImageCropPresenter> {
    void setFilterEnabled(boolean enabled);

    CropRect getCropRect();

    AspectRatioItem getAspectRatio(int index);

    void setRatioIndex(int index);

    /**
     * Takes a RectF with a rotation and a size but no Bitmap, unlike showCrop in
     * CropImageEditView.
     */
    void setCropRect(RectF rect, int rotation, int width, int height);

    void setTargetMode(int mode);

    void setFilterType(int type);

    void setActiveIndex(int index);

    void reset();

    void setPlaybackIcon(int resId);
}

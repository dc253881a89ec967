package app.mvp.view;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.TextureView;

import app.ratio.AspectRatioItem;

import com.jalralin.crop.CropImageView;
import com.jalralin.mvp.presenter.ImageEffectPresenter;
import com.jalralin.mvp.view.VideoView;

import jp.co.cyberagent.android.gpuimage.entity.CropRect;

/**
 * Declares the crop view bound to ImageEffectPresenter. Besides its setters, it exposes the
 * CropImageView, VideoView and TextureView it shows, and it reads back the current CropRect and an
 * AspectRatioItem by index.
 */
public interface CropImageEditView extends BaseMvpView<ImageEffectPresenter> {
    void setCanvasSize(int width, int height);

    void setApplyEnabled(boolean enabled);

    CropImageView getCropImageView();

    void setPreviewBitmap(Bitmap bitmap);

    void showCrop(RectF rect, int rotation, Bitmap bitmap, int width, int height);

    void setRotation(int rotation);

    void setRatioIndex(int index);

    VideoView getVideoView();

    void setFilterIndex(int index);

    /**
     * FilterView declares the same indexed lookup, and setRatioIndex sets which index is selected.
     */
    AspectRatioItem getAspectRatio(int index);

    CropRect getCropRect();

    TextureView getTextureView();
}

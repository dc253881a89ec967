/*
 * View contract for PipCropPresenter that hands the presenter its VideoView, TextureView,
 * CropImageView and CropInfo, looks up a CropRatioItem by index, and takes canvas size, rotation,
 * crop ratio and crop enablement.
 */
package app.mvp.view2;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.TextureView;

import app.clip.CropRatioItem;
import app.crop2.CropInfo;
import com.jalralin.crop.CropImageView;
import com.jalralin.mvp.presenter.PipCropPresenter;
import com.jalralin.mvp.view.VideoView;

public interface VideoCropView extends MvpView<PipCropPresenter> {

    VideoView getVideoView();

    TextureView getTextureView();

    CropImageView getCropImageView();

    void setCanvasSize(int canvasWidth, int canvasHeight);

    void setCropEnabled(boolean enabled);

    CropInfo getCropController();

    CropRatioItem getRatioItem(int index);

    void setRotation(int rotation);

    void setCropRatio(int i);

    void setProgressVisible(int progress);

    /**
     * Passes the source rectangle, a rotation in degrees, a background Bitmap and the target width
     * and height together in one call.
     */
    void applyCrop(RectF rectFOri, int degree, Bitmap bgBitmap, int width, int height);

    void showPreview(Bitmap bitmap);
}

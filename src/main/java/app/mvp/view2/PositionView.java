/*
 * View contract for VideoCropPresenter. It shows a crop rectangle with background color, rotation
 * and aspect ratio, and returns the current crop info and a ratio item by index.
 */
package app.mvp.view2;

import android.graphics.RectF;

import app.crop2.CropInfo;
import app.clip.CropRatioItem;

import com.jalralin.mvp.presenter.VideoCropPresenter;

public interface PositionView extends MvpView<VideoCropPresenter> {
    void setSelectedRatio(int selectedItem);

    void setResetEnabled(boolean enabled);

    void setCropIndex(int cropPorTab);

    CropInfo getCropInfo();

    void showCropRect(RectF cropRect, int backgroundColor, int videoRotation, int aspectRatio);

    void setRotation(int degree);

    CropRatioItem getRatioItem(int selectedIndex);

}

/*
 * View contract for VideoApplyAllPresenter that hands out an ImageView for an item index.
 */
package app.mvp.view2;

import android.widget.ImageView;

import app.mvp.view.BaseView;

import com.jalralin.mvp.presenter.VideoApplyAllPresenter;

public interface ImageCutoutView extends BaseView<VideoApplyAllPresenter>{

    ImageView getImageView(int mItemIndex);
}

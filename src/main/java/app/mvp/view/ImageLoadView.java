/*
 * Lets a view bound to ClipThumbnailPresenter hand out the ImageView for a given index.
 */
package app.mvp.view;

import android.widget.ImageView;

import com.jalralin.mvp.presenter.ClipThumbnailPresenter;

import views.BaseView;

public interface ImageLoadView extends BaseView<ClipThumbnailPresenter> {
    ImageView getImageView(int index);
}

package views;

import app.mvp.view.BaseView;

import clip.ImageLoadPresenter;

/**
 * Screen that browses the device's images and videos and loads their thumbnails.
 */
public interface ImageEditView extends BaseView<ImageLoadPresenter> {
}

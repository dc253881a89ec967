/*
 * Marker view contract binding a MediaCheckPresenter; it adds no methods to MvpView.
 */
package views;

import presenter.MediaCheckPresenter;

import mvp.MvpView;

public interface ItemView2 extends MvpView<MediaCheckPresenter> {
}

package views;

import presenter.MediaCheckPresenter;

import q6.MvpView;

public interface ItemView2 extends MvpView<MediaCheckPresenter> {
}

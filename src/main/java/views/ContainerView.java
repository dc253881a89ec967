package views;

import presenter.StartupPresenter;

import q6.MvpView;

public interface ContainerView extends MvpView<StartupPresenter> {
}

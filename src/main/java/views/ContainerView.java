/*
 * Marker view contract binding a StartupPresenter; it adds no methods to MvpView.
 */
package views;

import presenter.StartupPresenter;

import mvp.MvpView;

public interface ContainerView extends MvpView<StartupPresenter> {
}

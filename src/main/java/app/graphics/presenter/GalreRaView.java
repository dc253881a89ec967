package app.graphics.presenter;

import views.BaseView;

public interface GalreRaView<P extends GalreRaPresenter> extends BaseView<P> {
    boolean isReady();
}

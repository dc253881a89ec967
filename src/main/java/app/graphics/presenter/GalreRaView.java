package app.graphics.presenter;

import views.BaseView;

public interface GalreRaView<P extends GraphicItemPresenter> extends BaseView<P> {
    boolean isReady();
}

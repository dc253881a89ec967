/*
 * A view bound to a graphic item presenter that reports whether it is ready.
 */
package app.graphics.presenter;

import views.BaseView;

public interface GraphicItemView<P extends GraphicItemPresenter> extends BaseView<P> {
    boolean isReady();
}

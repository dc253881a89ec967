/*
 * Abstract generic base that only forwards the view to presenter.BasePresenter.
 */
package app.video;

import mvp.PresenterView;

/**
 * 表示层的基类
 */
public abstract class VideoBasePresenter<V extends PresenterView> extends presenter.BasePresenter<V> {

    public VideoBasePresenter(V mView) {
        super(mView);
    }
}

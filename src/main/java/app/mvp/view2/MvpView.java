/*
 * Base view generic over a BaseVideoPresenter; adds a readable ready flag to what PipPreviewView
 * declares.
 */
package app.mvp.view2;

import com.jalralin.mvp.presenter.BaseVideoPresenter;

public interface MvpView<P extends BaseVideoPresenter> extends PipPreviewView<P> {

    boolean isReady();
}

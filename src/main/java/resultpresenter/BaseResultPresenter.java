package resultpresenter;

import presenter.BasePresenter;

/**
 * Presenter of a result page (ResultPageActivity).
 */
public abstract class BaseResultPresenter<V> extends BasePresenter<V> {

    public BaseResultPresenter(V view) {
        super(view);
    }
}

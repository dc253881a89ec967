package resultpresenter;

import presenter.BasePresenter;

/**
 * Presenter of a result page (ResultPageActivity).
 */
public abstract class BaseResultPresenter<V> extends BasePresenter<V> {

    public BaseResultPresenter(V view) {
        super(view);
    }

    /**
     * Puts back the editing settings that saving the result changed.
     */
    public abstract void restoreSettings();
}

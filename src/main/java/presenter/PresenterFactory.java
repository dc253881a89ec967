package presenter;

import android.content.Context;

/**
 * Makes the presenter for a host.
 */
public interface PresenterFactory {
    Presenter createPresenter(Context context, Presenter.PresenterHost presenterHost);
}

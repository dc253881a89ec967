package presenter;

/**
 * A presenter whose lifecycle a host forwards to it.
 */
public interface Presenter {
    void onStart();

    void onResume();

    void onDestroy();

    /**
     * The screen that hosts a presenter.
     */
    interface PresenterHost {
    }
}

package presenter;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the presenters that a screen drives through the process* calls; each of them runs the
 * matching on* step, so a presenter may override either.
 */
public abstract class BasePresenter<V> extends app.presenter.BasePresenter<V> {

    public BasePresenter(V v) {
        super(v);
    }

    public abstract String getPresenterTag();

    @Override
    public String getLogTag() {
        return getPresenterTag();
    }

    public void processCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        onCreate(intent, args, savedInstanceState);
    }

    public void processStart() {
        onStart();
    }

    public void processResume() {
        onResume();
    }

    public void processPause() {
        onPause();
    }

    public void processStop() {
        onStop();
    }

    public void processDestroy() {
        onDestroy();
    }

}

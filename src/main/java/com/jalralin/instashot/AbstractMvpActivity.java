/*
 * Ties an activity's lifecycle to a presenter through a common MVP base. onCreate inflates the
 * layout from getLayoutId and binds views, then builds the presenter from createPresenter with the
 * activity itself as the view. The later lifecycle callbacks and the saved-state callbacks are
 * each forwarded to the presenter after the superclass call. If inflation fails, the presenter is
 * never created, so every forward must tolerate a null presenter.
 */
package com.jalralin.instashot;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import app.util.Logger;

import app.util3.CorruptedFileDialog;

import presenter.BasePresenter;

public abstract class AbstractMvpActivity<V, P extends BasePresenter<V>>
        extends BaseActivity {
    private final String TAG = "AbstractMvpActivity";
    /**
     * Stays null when layout inflation fails in onCreate, which is why each lifecycle forward
     * below checks it first.
     */
    protected P presenter;

    protected abstract P createPresenter(V view);

    protected abstract int getLayoutId();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Inflation and binding are guarded so that a failure shows the corrupted-file dialog
        // instead of crashing; the return then skips presenter creation entirely.
        try {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
        } catch (Exception e10) {
            e10.printStackTrace();
            checked = true;
            Logger.error(TAG, "mIsLoadXmlError=true");
            new CorruptedFileDialog(this).showDialog();
            return;
        }
        // Unchecked cast: the concrete activity must implement V, otherwise the presenter fails
        // when it first uses its view.
        presenter = createPresenter((V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reading the field into a local once keeps the null check and the call on the same
        // reference.
        P p_2 = presenter;
        if(p_2 != null) {
            p_2.processDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        P p_2 = presenter;
        if(p_2 != null) {
            p_2.processPause();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        P p_2 = presenter;
        if(p_2 != null) {
            p_2.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        P p_2 = presenter;
        if(p_2 != null) {
            p_2.processResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        P p_2 = presenter;
        if(p_2 != null) {
            p_2.onSaveInstanceState(bundle);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        P p_2 = presenter;
        if(p_2 != null) {
            p_2.processStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        P p_2 = presenter;
        if(p_2 != null) {
            p_2.processStop();
        }
    }
}

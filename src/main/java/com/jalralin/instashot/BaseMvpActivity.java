/*
 * MVP base activity that also sets up shared screen state before its presenter starts. onCreate
 * inflates and binds the layout, obtains a SelectionViewModel scoped to this activity, and
 * registers the fragment lifecycle callbacks the subclass supplies. It then resets the stored
 * image ratio on a fresh launch, creates the presenter and calls processCreate with the launch
 * intent and saved state. Later lifecycle and saved-state callbacks are forwarded to the presenter
 * only when one exists, because a layout failure leaves it null.
 */
package com.jalralin.instashot;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;

import app.util.Logger;

import app.settings.AppPreferences;

import app.util3.CorruptedFileDialog;

import presenter.BasePresenter;

import viewmodel.SelectionViewModel;

public abstract class BaseMvpActivity<V, P extends BasePresenter<V>>
        extends BaseActivity {
    private final String TAG = "BaseMVPActivity";
    /**
     * Null until onCreate succeeds; it stays null after a layout failure, so the lifecycle
     * forwards check it.
     */
    protected P presenter;
    protected SelectionViewModel viewModel;

    private void resetImageRatioOnFreshStart(Bundle bundle) {
        // The stored image ratio is reset to 1.0 only on a fresh launch: there is no saved state
        // and none of the three intent flags is set, so restores and returns from other pages keep
        // the ratio.
        if (bundle == null && !isShowFileSelection() && !isFromResult() && !isFromRestore()) {
            AppPreferences.setImageRatio(this, 1.0f);
        }
    }

    private void registerFragmentCallbacks() {
        // createFragmentCallbacks may return null, in which case nothing is registered; the false
        // argument registers the callbacks non-recursively.
        FragmentManager.FragmentLifecycleCallbacks callbacks = createFragmentCallbacks();
        if (callbacks != null) {
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(callbacks, false);
        }
    }

    protected abstract FragmentManager.FragmentLifecycleCallbacks createFragmentCallbacks();

    boolean isFromRestore() {
        // Each intent-flag helper tolerates a missing intent and defaults to false when the extra
        // is absent.
        return getIntent() != null && getIntent().getBooleanExtra("Key.From.Restore.Action", false);
    }

    boolean isFromResult() {
        return getIntent() != null && getIntent().getBooleanExtra("Key.From.Result.Page", false);
    }

    boolean isShowFileSelection() {
        return getIntent() != null && getIntent().getBooleanExtra("Key.Show.File.Selection", false);
    }

    protected abstract P createPresenter(V view);

    protected abstract int getLayoutId();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // A failure here shows the corrupted-file dialog and returns before any of the setup
        // below, leaving presenter and viewModel null.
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
        // Order matters: the view model and fragment callbacks exist before the presenter is
        // created, and processCreate runs last with the intent and saved bundle.
        viewModel = new ViewModelProvider(this).get(SelectionViewModel.class);
        registerFragmentCallbacks();
        resetImageRatioOnFreshStart(bundle);
        presenter = createPresenter((V) this);
        // No null check is needed because presenter was assigned on the line above.
        presenter.processCreate(getIntent(), null, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The local copy keeps the check and the call on one reference.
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

/*
 * Base activity that ties a presenter of type P to the view V, with the activity itself serving as
 * the view. onCreate inflates getLayoutId and binds views. If that throws, it logs the error, sets
 * checked, shows a RatingDialog and returns, leaving presenter and viewModel null; this is why
 * every lifecycle forward checks for null. Otherwise it gets the SelectionViewModel, registers
 * optional fragment callbacks and resets the stored scale on a fresh start. It then creates the
 * presenter and calls its onCreate. Each lifecycle method calls super before forwarding to the
 * presenter.
 */
package com.jalralin.instashot;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;

import app.export.AppPrefs;
import app.presenter.BasePresenter;
import app.util.AppLog;
import app.util2.RatingDialog;
import strings.StringDecoder;
import viewmodel.SelectionViewModel;

public abstract class MvpActivity<V, P extends BasePresenter<V>> extends BannerActivity {
    protected P presenter;
    protected SelectionViewModel viewModel;
    private final String logTag2 = StringDecoder.decode("", "");

    private void resetScaleOnFreshStart(Bundle bundle) {
        // A fresh start means there is no saved state and none of the three boolean extras is set.
        // A recreated activity keeps its stored scale.
        if (bundle == null && !hasTertiaryExtra() && !hasSecondaryExtra() && !hasPrimaryExtra()) {
            AppPrefs.setScale(this, 1.0f);
        }
    }

    private void registerFragmentCallbacks() {
        FragmentManager.FragmentLifecycleCallbacks callbacks = createFragmentCallbacks();
        if (callbacks != null) {
            // Passing false limits the callbacks to this manager's own fragments and leaves out
            // nested child fragments.
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(callbacks, false);
        }
    }

    /**
     * A subclass may return null, in which case nothing is registered.
     */
    protected abstract FragmentManager.FragmentLifecycleCallbacks createFragmentCallbacks();

    boolean hasPrimaryExtra() {
        return getIntent() != null && getIntent().getBooleanExtra(StringDecoder.decode("", ""), false);
    }

    boolean hasSecondaryExtra() {
        return getIntent() != null && getIntent().getBooleanExtra(StringDecoder.decode("", ""), false);
    }

    boolean hasTertiaryExtra() {
        return getIntent() != null && getIntent().getBooleanExtra(StringDecoder.decode("", ""), false);
    }

    protected abstract P createPresenter(V v);

    protected abstract int getLayoutId();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        try {
            // This is BannerActivity's setContentView, so the banner container is also looked up
            // here.
            setContentView(getLayoutId());
            ButterKnife.bind(this);
        } catch (Exception e) {
            e.printStackTrace();
            checked = true;
            AppLog.error(logTag2, StringDecoder.decode("", ""));
            new RatingDialog(this).showRatingDialog();
            return;
        }
        viewModel = new ViewModelProvider(this).get(SelectionViewModel.class);
        registerFragmentCallbacks();
        resetScaleOnFreshStart(bundle);
        // Unchecked cast: each subclass must implement V, or the error appears only when the
        // presenter uses the view.
        presenter = createPresenter((V) this);
        presenter.onCreate(getIntent(), null, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        P p = presenter;
        if (p != null) {
            p.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        P p = presenter;
        if (p != null) {
            p.onPause();
        }
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        P p = presenter;
        if (p != null) {
            p.onRestoreInstanceState(bundle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        P p = presenter;
        if (p != null) {
            p.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        P p = presenter;
        if (p != null) {
            p.onSaveInstanceState(bundle);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        P p = presenter;
        if (p != null) {
            p.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        P p = presenter;
        if (p != null) {
            p.onStop();
        }
    }
}

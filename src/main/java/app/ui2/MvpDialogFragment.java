/*
 * Dialog base that pairs the view with a presenter. It inflates getLayoutResId, binds views with
 * ButterKnife, creates the presenter once the view exists and forwards lifecycle events to it.
 * onCreateView here replaces the base class's DialogLayoutBuilder path. The presenter is created
 * in onViewCreated, before onActivityCreated passes it the activity intent, arguments and saved
 * state, so processCreate finds it set.
 */
package app.ui2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.mvp.view.BaseView;
import app.util.Logger;

import presenter.BasePresenter;

public abstract class MvpDialogFragment<V extends BaseView,
        P extends BasePresenter<V>>
        extends BaseDialogFragment
        implements BaseView<P> {

    protected P presenter;
    protected Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(getLayoutResId(), container, false);
        unbinder = ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the concrete subclass implements V. super runs first, so the base notch
        // query happens before the presenter is created.
        presenter = createPresenter((V) this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each forwarding method checks for null because the presenter exists only after
        // onViewCreated.
        if (presenter != null) {
            presenter.processDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.processPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.processResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.error(getLogTag(), "onSaveInstanceState");
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.processStart();
        }
        // Reapplies the dim amount each time the dialog starts, while onCreateDialog set it only
        // once at creation.
        applyDimAmount();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.processStop();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.error(getLogTag(), "onViewStateRestored");
        if (savedInstanceState != null) {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    private void applyDimAmount() {
        try {
            // requireDialog throws when the fragment has no dialog; that case, like any other
            // failure here, is printed and skipped.
            final Dialog dialog = requireDialog();
            final Window rWindow = dialog.getWindow();
            final WindowManager.LayoutParams attributes = rWindow.getAttributes();
            attributes.dimAmount = getDimConfig().getDimAlpha();
            rWindow.setAttributes(attributes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected abstract P createPresenter(V view);

    protected abstract String getLogTag();

    protected abstract int getLayoutResId();



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an activity, a null intent is passed to processCreate.
        presenter.processCreate(activity != null ? activity.getIntent() : null,
                getArguments(), savedInstanceState);
    }
}

/*
 * Dialog base that inflates a fixed layout, binds it with ButterKnife and forwards its lifecycle
 * to a presenter. The presenter is created in onViewCreated with this fragment as its view. In
 * onActivityCreated it receives onCreate with the host intent, the arguments and the saved state.
 * After that it gets the start, resume, pause, stop, save, restore and destroy calls. onStart also
 * reapplies the dim amount to the dialog window.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.presenter.BasePresenter;
import app.util.AppLog;
import strings.StringDecoder;
import views.BaseView;

public abstract class MvpDialogFragment<V extends BaseView, P extends BasePresenter<V>> extends BaseDialogFragment implements BaseView<P> {
    protected P presenter;
    protected Unbinder unbinder;

    /**
     * Any failure, such as requireDialog throwing when there is no dialog, is printed and ignored.
     */
    private void applyDimAmount() {
        try {
            Window window = requireDialog().getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = getDimConfig().getOverlayAlpha();
            window.setAttributes(attributes);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    protected abstract P createPresenter(V v);

    protected abstract int getLayoutResId();

    protected abstract String getLogTag();

    @Override
    public void onPause() {
        super.onPause();
        P p = this.presenter;
        if (p != null) {
            p.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        P p = this.presenter;
        if (p != null) {
            p.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
        P p = this.presenter;
        if (p != null) {
            p.onSaveInstanceState(bundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        P p = this.presenter;
        if (p != null) {
            p.onStart();
        }
        applyDimAmount();
    }

    @Override
    public void onStop() {
        super.onStop();
        P p = this.presenter;
        if (p != null) {
            p.onStop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The cast is unchecked, so the subclass must itself implement V for the presenter to use
        // it as its view.
        this.presenter = createPresenter((V) this);
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
        if (bundle != null) {
            // No null check here: this relies on onViewCreated having created the presenter
            // earlier in the lifecycle.
            this.presenter.onRestoreInstanceState(bundle);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        P p = this.presenter;
        Activity hostActivity = this.activity;
        // super runs first, so dismissMode is set before the presenter starts. The intent is null
        // when no activity is attached.
        p.onCreate(hostActivity != null ? hostActivity.getIntent() : null, getArguments(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Replaces BaseDialogFragment's DialogBuilder view with the layout from getLayoutResId,
        // inflated without attaching. ButterKnife then binds the subclass's annotated fields to
        // that view.
        View inflate = layoutInflater.inflate(getLayoutResId(), viewGroup, false);
        this.unbinder = ButterKnife.bind(this, inflate);
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        P p = this.presenter;
        if (p != null) {
            p.onDestroy();
        }
    }
}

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

    private void applyDimAmount() {
        try {
            Window window = ac().getWindow();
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
    public void Ia() {
        super.Ia();
        P p = this.presenter;
        if (p != null) {
            p.onPause();
        }
    }

    @Override
    public void Na() {
        super.Na();
        P p = this.presenter;
        if (p != null) {
            p.onStart();
        }
    }

    @Override
    public void Oa(Bundle bundle) {
        super.Oa(bundle);
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
        P p = this.presenter;
        if (p != null) {
            p.onSaveInstanceState(bundle);
        }
    }

    @Override
    public void Pa() {
        super.Pa();
        P p = this.presenter;
        if (p != null) {
            p.onStop();
        }
        applyDimAmount();
    }

    @Override
    public void Qa() {
        super.Qa();
        P p = this.presenter;
        if (p != null) {
            p.onDestroy();
        }
    }

    @Override
    public void Ra(View view, Bundle bundle) {
        super.Ra(view, bundle);
        this.presenter = createPresenter((V) this);
    }

    @Override
    public void Sa(Bundle bundle) {
        super.Sa(bundle);
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
        if (bundle != null) {
            this.presenter.onRestoreInstanceState(bundle);
        }
    }

    @Override
    public void ma(Bundle bundle) {
        super.ma(bundle);
        P p = this.presenter;
        Activity hostActivity = this.activity;
        p.onCreate(hostActivity != null ? hostActivity.getIntent() : null, X7(), bundle);
    }

    @Override
    public View wa(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(getLayoutResId(), viewGroup, false);
        this.unbinder = ButterKnife.b(this, inflate);
        return inflate;
    }

    @Override
    public void xa() {
        super.xa();
        P p = this.presenter;
        if (p != null) {
            p.onResume();
        }
    }
}

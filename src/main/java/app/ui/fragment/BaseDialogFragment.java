/*
 * Base for dialog fragments: a subclass supplies a layout id and gets a title-less dialog with a
 * transparent background whose views ButterKnife binds in onCreateView and unbinds in
 * onDestroyView. A locale-wrapped application context is built once in the constructor. On attach,
 * the host activity is stored as an AppCompatActivity.
 */
package app.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.LocaleWrapper;

import app.export.AppPrefs;

import app.util2.AppUtils;

import strings.StringDecoder;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Application context wrapped with the saved locale, set once in the constructor; it is not
     * the host activity.
     */
    protected Context context;
    protected Unbinder unbinder;
    /**
     * Null until setHandler is called; nothing else here assigns it.
     */
    protected Handler handler;

    private static final String TAG = StringDecoder.decode("", "");

    protected AppCompatActivity activity;

    public BaseDialogFragment() {
        Context appContext = InstashotApplication.getAppContext();
        // The saved selection index picks a locale through AppUtils, and LocaleWrapper applies it,
        // so resources read through this context follow that choice.
        appContext = LocaleWrapper.wrap(appContext,
                AppUtils.getLocaleByIndex(appContext, AppPrefs.getSelectedIndex(appContext)));
        context = appContext;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = null;
        if (getDialog() != null) {
            window = getDialog().getWindow();
        }
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Style 2 is the frameless dialog style.
        this.setStyle(2, android.R.style.Theme);
    }

    protected abstract int getLayoutId();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // requestFeature must run before the dialog's content is set, so the title bar is removed
        // here, straight after super builds the dialog.
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity; any other Activity makes this cast throw
        // ClassCastException.
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false /* attachToRoot */);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null if onCreateView never ran, or if a subclass overrode it without binding.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}

/*
 * Base for dialog fragments that inflate a subclass-supplied layout, bind it with ButterKnife and
 * show it in a title-less dialog with a transparent window. The constructor prepares a
 * language-wrapped context, onAttach keeps the host, onCreateView inflates and binds, and
 * onDestroy releases the binding. The handler comes from outside through setHandler.
 */
package app.ui.dialog;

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

import app.settings.AppPreferences;
import app.util3.AppUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.LocaleWrapper;

public abstract class BaseDialogFragment extends DialogFragment {
    protected AppCompatActivity activity;
    protected Handler handler;
    protected Context context;
    protected Unbinder unbinder;

    public BaseDialogFragment() {
        // The context is built from the application context and the language index in
        // AppPreferences at construction, so it exists before attachment. A language change made
        // later is not reflected in it.
        Context context = InstashotApplication.getAppContext();
        int index = AppPreferences.getLanguage(context);
        this.context = LocaleWrapper.wrap(context, AppUtils.getLocaleByIndex(context, index));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity; any other Activity makes this cast throw
        // ClassCastException.
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        // The unbinder is kept so onDestroy can release the view references bound here.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    protected abstract int getLayoutId();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbinder stays null when onCreateView never ran, so the check avoids a
        // NullPointerException.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getDialog() != null && getDialog().getWindow() != null) {
            // 底层遮罩背景去掉
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A window feature has to be requested before any content is set on the window, so it
            // is done here, before the fragment places its view in the dialog.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    public void setHandler(Handler handler) {
        // The handler is never created in this class and stays null until an owner calls this.
        this.handler = handler;
    }

}

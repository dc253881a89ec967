/*
 * Base for dialog fragments that size their window to a computed dialog width, apply a theme-based
 * dim amount and build a layout with a title, a message, a custom view and two buttons. A subclass
 * supplies buildLayout, which fills a DialogLayoutBuilder, and onCreateView turns that into the
 * view. Results go to listener interfaces, found by type on the target fragment and the host
 * activity. The request code comes from onActivityCreated. The fragment registers with
 * analyticsHelper in onCreate and unregisters in onDestroy, and it asks eventBus for notch info
 * once its view exists.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.dialog.DialogWidthHelper;
import app.notch.NotchManager;
import app.notch.NotchScreen;
import app.settings.AppPreferences;
import app.util.FontCache;
import app.util3.AppUtils;
import app.util3.EventBusManager;

import org.greenrobot.eventbus.Subscribe;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.LocaleWrapper;
import com.jalralin.instashot.ResultPageActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import ui.theme.DialogThemes;

public abstract class BaseDialogFragment
        extends DialogFragment
        implements DialogInterface.OnShowListener,
        NotchScreen.NotchInfoCallback {

    protected NotchManager eventBus = NotchManager.getInstance();
    protected EventBusManager analyticsHelper = EventBusManager.getInstance();
    protected Context appContext;
    protected AppCompatActivity activity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; any other context makes this cast throw.
        this.activity = (AppCompatActivity) context;
    }

    /**
     * Stays 0 when there is neither a target fragment nor an arguments Bundle.
     */
    protected int requestCode;

    public BaseDialogFragment() {
        Context context = InstashotApplication.getAppContext();
        // Wraps the application context with the locale for the stored language index;
        // onCreateDialog sizes the window with this context.
        appContext = LocaleWrapper.wrap(context, AppUtils.getLocaleByIndex(context,
                AppPreferences.getLanguage(context)));
    }

    @Override
    public int getTheme() {
        return R.style.BaseDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsHelper.registerIfAbsent(this);
    }

    private void registerIfNeeded(boolean visible) {
        // Notch info is never requested for dialogs hosted by ResultPageActivity. Otherwise it is
        // requested only when visible is true, and the answer arrives in onNotchInfo.
        if (this.activity instanceof ResultPageActivity) {
            return;
        }
        if (visible) {
            eventBus.queryNotchInfo(this.activity, this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerIfNeeded(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The builder gets getActivity() as its context, while window sizing uses appContext.
        return buildLayout(new DialogLayoutBuilder(this.getActivity(), inflater, container))
                .createView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        int dialogWidth = getDialogWidth(appContext);
        final WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        // Only the width is changed; the height keeps the window's existing value.
        windowParams.width = dialogWidth;

        // Removing the decor padding keeps it from shrinking the space for content that is sized
        // to the same dialog width.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setDimAmount(getDimConfig().getDimAlpha());
        dialog.getWindow().setAttributes(windowParams);
        return dialog;
    }

    protected abstract DialogLayoutBuilder buildLayout(DialogLayoutBuilder builder);

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Each DismissListener target receives the request code resolved in onActivityCreated.
        for (final DismissListener listener : getDismissListeners()) {
            listener.onDismissed(this.requestCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerIfAbsent in onCreate, so the manager does not keep a destroyed
        // fragment registered.
        analyticsHelper.unregisterIfRegistered(this);
    }

    @Override
    public void onNotchInfo(NotchScreen.NotchInfo notchInfo) {}

    @Override
    public void onDestroyView() {
        final Dialog dialog = getDialog();
        // For a retained instance, clearing the dismiss message stops the dialog's teardown during
        // a configuration change from dismissing and removing the retained fragment.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(Object obj) {}

    /**
     * Shared by onCreateDialog and DialogLayoutBuilder.wrapInFrame, so the window and the content
     * frame get the same width.
     */
    protected static int getDialogWidth(Context context) {
        return DialogWidthHelper.computeDialogWidth(context);
    }

    /**
     * Subclasses may override this to pick another dim level; onCreateDialog applies the value to
     * the window.
     */
    protected DialogThemes getDimConfig() {
        return DialogThemes.ThemeFactory.create(DialogThemes.DEFAULT);
    }

    /**
     * Adds the target fragment first and then the host activity, each only if it is an instance of
     * clazz, so the read-only list holds zero, one or two entries. For example, if only the
     * activity implements DismissListener, getDismissListeners returns just the activity.
     */
    protected <T> List<T> getTargetsOfType(Class<T> clazz) {
        final Fragment targetFragment = getTargetFragment();
        final List<T> targets = new ArrayList<T>(2);
        if (targetFragment != null
                && clazz.isAssignableFrom(targetFragment.getClass())) {
            targets.add((T) targetFragment);
        }
        if (this.getActivity() != null && clazz.isAssignableFrom(this.getActivity().getClass())) {
            targets.add((T) this.getActivity());
        }
        return Collections.unmodifiableList(targets);
    }

    protected List<CancelListener> getCancelListeners() {
        return getTargetsOfType(CancelListener.class);
    }

    protected List<DismissListener> getDismissListeners() {
        return getTargetsOfType(DismissListener.class);
    }

    protected List<ResultListener> getResultListeners() {
        return getTargetsOfType(ResultListener.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args;
        // A target fragment takes precedence; otherwise the request_code argument is used, with 0
        // as the default.
        if (getTargetFragment() != null) {
            this.requestCode = getTargetRequestCode();
        } else if ((args = getArguments()) != null) {
            this.requestCode = args.getInt("request_code", 0);
        }
    }

    /**
     * Collects an optional title, message, buttons and custom view; any text left null hides its
     * view in createView.
     */
    public static class DialogLayoutBuilder {

        private final Context context;
        private final ViewGroup container;
        private final LayoutInflater inflater;
        private CharSequence titleText = null;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence messageText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private View customView;

        public DialogLayoutBuilder(Context context, LayoutInflater inflater, ViewGroup container) {
            this.context = context;
            this.container = container;
            this.inflater = inflater;
        }

        /**
         * Null text hides the view with GONE, so it takes no space in the layout.
         */
        private void setTextOrHide(TextView tv, CharSequence text, Typeface typeface) {
            if (text != null) {
                tv.setText(text);
                tv.setTypeface(typeface);
            } else {
                tv.setVisibility(View.GONE);
            }
        }

        private void setButton(TextView bt, CharSequence text, Typeface typeface, View.OnClickListener listener) {
            setTextOrHide(bt, text, typeface);
            // A null listener leaves the button with no click handler, though it stays visible if
            // text was set.
            if (listener != null) {
                bt.setOnClickListener(listener);
            }
        }

        /**
         * Centers the inflated layout in a new frame at the dialog width, matching the window
         * width set in onCreateDialog.
         */
        private FrameLayout wrapInFrame(View view) {
            FrameLayout result = new FrameLayout(this.context);
            int dialogWidth = getDialogWidth(this.context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            result.addView(view, params);
            return result;
        }

        public View createView() {
            // Inflates with the container to get layout parameters but does not attach, because
            // wrapInFrame adds the view to its own frame.
            final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_sdl_layout, this.container, false);
            TextView title = (TextView) view.findViewById(R.id.sdl_title);
            TextView message =
                    (TextView) view.findViewById(R.id.sdl_message);
            FrameLayout custom =
                    (FrameLayout) view.findViewById(R.id.sdl_custom);
            TextView buttonPositive =
                    (TextView) view.findViewById(R.id.sdl_button_positive);
            TextView buttonNegative =
                    (TextView) view.findViewById(R.id.sdl_button_negative);
            // The title and both buttons use the medium Roboto face, and the message uses the
            // regular one.
            final Typeface rRobotoTypeface = FontCache.getTypeface(context, "Roboto-Regular.ttf");
            final Typeface rRobotoMediumTypeface = FontCache.getTypeface(context, "Roboto-Medium.ttf");
            // The custom view is added only when set; otherwise the frame stays empty.
            if (customView != null) {
                custom.addView(customView);
            }
            setTextOrHide(title, titleText, rRobotoMediumTypeface);
            setTextOrHide(message, messageText, rRobotoTypeface);
            setButton(buttonPositive, positiveText, rRobotoMediumTypeface, positiveListener);
            setButton(buttonNegative, negativeText, rRobotoMediumTypeface, negativeListener);
            return wrapInFrame(view);
        }

        public DialogLayoutBuilder setTitle(CharSequence titleText) {
            this.titleText = titleText;
            return this;
        }

        public DialogLayoutBuilder setMessage(CharSequence message) {
            this.messageText = message;
            return this;
        }

        public DialogLayoutBuilder setPositiveButton(CharSequence title,
                                                     View.OnClickListener listener) {
            this.positiveText = title;
            this.positiveListener = listener;
            return this;
        }

        public DialogLayoutBuilder setNegativeButton(CharSequence title,
                                                     View.OnClickListener listener) {
            this.negativeText = title;
            this.negativeListener = listener;
            return this;
        }
    } // end DialogLayoutBuilder
}

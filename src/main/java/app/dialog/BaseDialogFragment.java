/*
 * Base for dialogs whose content comes from a subclass's createBuilder, which fills a
 * DialogBuilder that inflates a shared layout (title, subtitle, custom area and two buttons) and
 * wraps it in a centered frame at the width from DialogWidths. onCreateDialog sizes the window to
 * that same width and sets the theme's dim amount. onActivityCreated takes the request code from
 * the target fragment or from the arguments and stores it in dismissMode. When the dialog is
 * cancelled, that code is passed to each OnItemSelectedListener found among the target fragment
 * and the host activity. The instance is registered with the event-bus helper in onCreate and
 * unregistered in onDestroy.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.BaseBundle;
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

import org.greenrobot.eventbus.Subscribe;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.LocaleWrapper;
import com.jalralin.instashot.VideoToolActivity;

import app.export.AppPrefs;
import app.ui.DialogWidths;
import app.theme2.Theme;
import app.util.TypefaceLoader;
import app.util2.AppUtils;
import app.util2.EventBusHelper;

import notch.NotchManager;
import notch.NotchSupport;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnShowListener, NotchSupport.NotchInfoListener {
    protected AppCompatActivity activity;
    /**
     * Request code set in onActivityCreated; stays 0 when there is no target fragment and no
     * arguments.
     */
    protected int dismissMode;
    protected NotchManager eventBusManager = NotchManager.getInstance();
    protected EventBusHelper lifecycleHelper = EventBusHelper.getInstance();
    /**
     * Application context wrapped in the locale chosen in AppPrefs. It is built in the
     * constructor, so it exists before onAttach, and onCreateDialog uses it to compute the window
     * width.
     */
    protected Context localizedContext;

    public BaseDialogFragment() {
        Context appContext = InstashotApplication.getAppContext();
        this.localizedContext = LocaleWrapper.wrap(appContext, AppUtils.getLocaleByIndex(appContext, AppPrefs.getSelectedIndex(appContext)));
    }

    protected static int getScreenWidth(Context context) {
        return DialogWidths.getDialogWidth(context);
    }

    /**
     * Asks NotchManager for notch info with this as the listener, except when register is false or
     * the host is a VideoToolActivity. The result arrives in onNotchInfo, which does nothing
     * unless a subclass overrides it. This reads the activity field, so it must run after
     * onAttach.
     */
    private void registerEventBus(boolean register) {
        AppCompatActivity hostActivity = this.activity;
        if ((hostActivity instanceof VideoToolActivity) || !register) {
            return;
        }
        this.eventBusManager.queryNotch(hostActivity, this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        registerEventBus(true);
    }

    protected abstract DialogBuilder createBuilder(DialogBuilder dialogBuilder);

    /**
     * Checks the target fragment first and then the host activity, adding each one only if it
     * implements cls. When both qualify, both receive the callback. When neither does, the list is
     * empty. The returned list cannot be modified.
     */
    protected <T> List<T> collectCallbacks(Class<T> cls) {
        Fragment targetFragment = getTargetFragment();
        ArrayList arrayList = new ArrayList(2);
        if (targetFragment != null && cls.isAssignableFrom(targetFragment.getClass())) {
            arrayList.add(targetFragment);
        }
        if (getActivity() != null && cls.isAssignableFrom(getActivity().getClass())) {
            arrayList.add(getActivity());
        }
        return Collections.unmodifiableList(arrayList);
    }

    /**
     * Builds a new Theme from the default theme class; its overlay alpha becomes the window dim
     * amount. Subclasses override this to change the dim.
     */
    protected Theme getDimConfig() {
        return Theme.ThemeFactory.create(Theme.defaultThemeClass);
    }

    protected List<OnItemSelectedListener> getItemSelectedListeners() {
        return collectCallbacks(OnItemSelectedListener.class);
    }

    @Override // android.content.DialogInterface.OnShowListener
    public void onShow(DialogInterface dialogInterface) {
    }

    @Override // notch.NotchSupport.NotchInfoListener
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
    }

    protected List<OnNegativeClickListener> getNegativeClickListeners() {
        return collectCallbacks(OnNegativeClickListener.class);
    }

    /**
     * Runs the framework's cancel handling first, then reports dismissMode to each item-selected
     * listener.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        for (OnItemSelectedListener onItemSelectedListener : getItemSelectedListeners()) {
            onItemSelectedListener.onItemSelected(this.dismissMode);
        }
    }

    @Subscribe
    public void onEvent(Object obj) {
    }

    protected List<OnPositiveClickListener> getPositiveClickListeners() {
        return collectCallbacks(OnPositiveClickListener.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // The same DialogWidths value is used in wrapInFrame, so the window and its content frame
        // share one width. Zeroing the decor padding keeps that padding from narrowing the content
        // inside the window.
        int screenWidth = getScreenWidth(this.localizedContext);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = screenWidth;
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setDimAmount(getDimConfig().getOverlayAlpha());
        dialog.getWindow().setAttributes(attributes);
        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.gt;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an AppCompatActivity; registerEventBus and
        // subclasses rely on this field.
        this.activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Paired with unregisterIfPresent in onDestroy, so registration spans the fragment's whole
        // life.
        this.lifecycleHelper.registerIfAbsent(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Subclasses shape the content only through createBuilder; the builder gets the host
        // activity as its context.
        return createBuilder(new DialogBuilder(getActivity(), layoutInflater, viewGroup)).build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.lifecycleHelper.unregisterIfPresent(this);
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the dialog from sending its
        // stored dismiss callback when the view is torn down while the fragment survives.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // A target fragment takes priority, using the code passed to setTargetFragment. Otherwise
        // the int argument is used, defaulting to 0 when the key is absent. With neither a target
        // nor arguments, the method returns early and dismissMode is left unchanged.
        int requestCode;
        if (getTargetFragment() != null) {
            requestCode = getTargetRequestCode();
        } else {
            BaseBundle arguments = getArguments();
            if (arguments == null) {
                return;
            }
            requestCode = arguments.getInt(StringDecoder.decode("", ""), 0);
        }
        this.dismissMode = requestCode;
    }

    /**
     * Holds optional title, subtitle and two button texts with their listeners. A null text hides
     * its view, so a builder given only setTitle yields a dialog with just a title.
     */
    public static class DialogBuilder {
        private final Context context;
        private final ViewGroup container;
        private final LayoutInflater inflater;
        private CharSequence negativeText;
        private CharSequence positiveText;
        private CharSequence subtitle;
        private CharSequence title = null;
        private View customView;
        private View.OnClickListener negativeListener;
        private View.OnClickListener positiveListener;

        public DialogBuilder(Context context, LayoutInflater layoutInflater, ViewGroup viewGroup) {
            this.context = context;
            this.container = viewGroup;
            this.inflater = layoutInflater;
        }

        /**
         * A null text hides the button even when a listener is given. A null listener leaves the
         * view with no click handler.
         */
        private void bindButton(TextView textView, CharSequence charSequence, Typeface typeface, View.OnClickListener onClickListener) {
            bindText(textView, charSequence, typeface);
            if (onClickListener != null) {
                textView.setOnClickListener(onClickListener);
            }
        }

        /**
         * Non-null text is shown in the given typeface; null text sets the view to GONE so it
         * takes no space.
         */
        private void bindText(TextView textView, CharSequence charSequence, Typeface typeface) {
            if (charSequence != null) {
                textView.setText(charSequence);
                textView.setTypeface(typeface);
                return;
            }
            textView.setVisibility(View.GONE);
        }

        /**
         * Places the view centered in a new frame whose width is the dialog width and whose height
         * wraps its content.
         */
        private FrameLayout wrapInFrame(View view) {
            FrameLayout frameLayout = new FrameLayout(this.context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getScreenWidth(this.context), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            frameLayout.addView(view, layoutParams);
            return frameLayout;
        }

        /**
         * Inflates without attaching to container, so the result can be returned from
         * onCreateView. The views are looked up in order: title, subtitle, custom-view frame,
         * positive button, negative button. The title and both buttons use the second typeface,
         * and the subtitle uses the first.
         */
        public View build() {
            LinearLayout linearLayout = (LinearLayout) this.inflater.inflate(R.layout.dx, this.container, false);
            TextView textView = linearLayout.findViewById(R.id.a8h);
            TextView textView2 = linearLayout.findViewById(R.id.a8g);
            FrameLayout frameLayout = linearLayout.findViewById(R.id.a8f);
            TextView textView3 = linearLayout.findViewById(R.id.a8e);
            TextView textView4 = linearLayout.findViewById(R.id.a8d);
            Typeface typeface = TypefaceLoader.getTypeface(this.context, StringDecoder.decode("", ""));
            Typeface typeface2 = TypefaceLoader.getTypeface(this.context, StringDecoder.decode("", ""));
            View view = this.customView;
            if (view != null) {
                frameLayout.addView(view);
            }
            bindText(textView, this.title, typeface2);
            bindText(textView2, this.subtitle, typeface);
            bindButton(textView3, this.positiveText, typeface2, this.positiveListener);
            bindButton(textView4, this.negativeText, typeface2, this.negativeListener);
            return wrapInFrame(linearLayout);
        }

        public DialogBuilder setSubtitle(CharSequence charSequence) {
            this.subtitle = charSequence;
            return this;
        }

        public DialogBuilder setNegativeButton(CharSequence charSequence, View.OnClickListener onClickListener) {
            this.negativeText = charSequence;
            this.negativeListener = onClickListener;
            return this;
        }

        public DialogBuilder setPositiveButton(CharSequence charSequence, View.OnClickListener onClickListener) {
            this.positiveText = charSequence;
            this.positiveListener = onClickListener;
            return this;
        }

        public DialogBuilder setTitle(CharSequence charSequence) {
            this.title = charSequence;
            return this;
        }
    }
}

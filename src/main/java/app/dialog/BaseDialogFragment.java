package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eventbus.Subscribe;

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

public abstract class BaseDialogFragment extends androidx.fragment.app.e_2 implements DialogInterface.OnShowListener, NotchSupport.NotchInfoListener {
    protected androidx.appcompat.app.c_2 activity;
    protected int dismissMode;
    protected NotchManager eventBusManager = NotchManager.getInstance();
    protected EventBusHelper lifecycleHelper = EventBusHelper.getInstance();
    protected Context localizedContext;

    public BaseDialogFragment() {
        Context appContext = InstashotApplication.getAppContext();
        this.localizedContext = LocaleWrapper.wrap(appContext, AppUtils.getLocaleByIndex(appContext, AppPrefs.getSelectedIndex(appContext)));
    }

    protected static int getScreenWidth(Context context) {
        return DialogWidths.getDialogWidth(context);
    }

    private void registerEventBus(boolean z) {
        androidx.appcompat.app.c_2 hostActivity = this.activity;
        if ((hostActivity instanceof VideoToolActivity) || !z) {
            return;
        }
        this.eventBusManager.queryNotch(hostActivity, this);
    }

    @Override // androidx.fragment.app.e_2
    public void Ra(View view, Bundle bundle) {
        super.Ra(view, bundle);
        registerEventBus(true);
    }

    protected abstract DialogBuilder createBuilder(DialogBuilder dialogBuilder);

    protected <T> List<T> collectCallbacks(Class<T> cls) {
        Fragment targetFragment = T9();
        ArrayList arrayList = new ArrayList(2);
        if (targetFragment != null && cls.isAssignableFrom(targetFragment.getClass())) {
            arrayList.add(targetFragment);
        }
        if (I8() != null && cls.isAssignableFrom(I8().getClass())) {
            arrayList.add(I8());
        }
        return Collections.unmodifiableList(arrayList);
    }

    protected Theme getDimConfig() {
        return Theme.ThemeFactory.create(Theme.defaultThemeClass);
    }

    protected List<OnItemSelectedListener> getFragmentCallbacks() {
        return collectCallbacks(OnItemSelectedListener.class);
    }

    @Override // android.content.DialogInterface.OnShowListener
    public void onShow(DialogInterface dialogInterface) {
    }

    @Override // notch.NotchSupport.NotchInfoListener
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
    }

    protected List<OnNegativeClickListener> getDialogCallbacks() {
        return collectCallbacks(OnNegativeClickListener.class);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        for (OnItemSelectedListener onItemSelectedListener : getFragmentCallbacks()) {
            onItemSelectedListener.onItemSelected(this.dismissMode);
        }
    }

    @Subscribe
    public void onEvent(Object obj) {
    }

    protected List<OnPositiveClickListener> getPresenterCallbacks() {
        return collectCallbacks(OnPositiveClickListener.class);
    }

    @Override
    public Dialog Wb(Bundle bundle) {
        Dialog dialog = super.Wb(bundle);
        int screenWidth = getScreenWidth(this.localizedContext);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = screenWidth;
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setDimAmount(getDimConfig().getOverlayAlpha());
        dialog.getWindow().setAttributes(attributes);
        return dialog;
    }

    @Override // androidx.fragment.app.e_2
    public int Vb() {
        return R.style.gt;
    }

    @Override
    public void pa(Context context) {
        super.pa(context);
        this.activity = (androidx.appcompat.app.c_2) context;
    }

    @Override
    public void sa(Bundle bundle) {
        super.sa(bundle);
        this.lifecycleHelper.registerIfAbsent(this);
    }

    @Override
    public View wa(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return createBuilder(new DialogBuilder(I8(), layoutInflater, viewGroup)).build();
    }

    @Override
    public void xa() {
        super.xa();
        this.lifecycleHelper.unregisterIfPresent(this);
    }

    @Override // androidx.fragment.app.e_2
    public void za() {
        if (Ub() != null && K9()) {
            Ub().setDismissMessage(null);
        }
        super.za();
    }

    @Override
    public void ma(Bundle bundle) {
        super.ma(bundle);
        int i;
        if (T9() != null) {
            i = V9();
        } else {
            BaseBundle arguments = X7();
            if (arguments == null) {
                return;
            }
            i = arguments.getInt(StringDecoder.decode("", ""), 0);
        }
        this.dismissMode = i;
    }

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

        private void bindButton(TextView textView, CharSequence charSequence, Typeface typeface, View.OnClickListener onClickListener) {
            bindText(textView, charSequence, typeface);
            if (onClickListener != null) {
                textView.setOnClickListener(onClickListener);
            }
        }

        private void bindText(TextView textView, CharSequence charSequence, Typeface typeface) {
            if (charSequence != null) {
                textView.setText(charSequence);
                textView.setTypeface(typeface);
                return;
            }
            textView.setVisibility(8);
        }

        private FrameLayout wrapInFrame(View view) {
            FrameLayout frameLayout = new FrameLayout(this.context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getScreenWidth(this.context), -2);
            layoutParams.gravity = 17;
            frameLayout.addView(view, layoutParams);
            return frameLayout;
        }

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

/*
 * Fluent base for creating and showing a BaseDialogFragment subclass. Subclasses supply the
 * argument bundle and return themselves from getSelf, so setters chain with the subclass type.
 * show instantiates the fragment by class name and puts flag values into the bundle. It then sends
 * the request code either through the target fragment or through the bundle, applies the
 * cancelable setting and shows the fragment on the stored FragmentManager.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import strings.StringDecoder;

public abstract class FragmentBuilder<T extends FragmentBuilder<T>> {
    public static final String KEY_CANCELABLE_FLAG = StringDecoder.decode("", "");
    public static String KEY_DIM_BACKGROUND = StringDecoder.decode("", "");
    public static String KEY_FULL_SCREEN = StringDecoder.decode("", "");
    public static final String KEY_REQUEST_CODE = StringDecoder.decode("", "");
    public static final String KEY_SHOW_TITLE = StringDecoder.decode("", "");
    protected final Context appContext;
    protected final Class<? extends BaseDialogFragment> dialogClass;
    protected final FragmentManager fragmentManager;
    private boolean cancelable = true;
    /**
     * Default request code when setTarget is never called; it is then stored in the arguments.
     */
    private int requestCode = -42;
    private Fragment targetFragment;
    private String tag = StringDecoder.decode("", "");
    private boolean showTitle = true;
    private boolean fullScreen = false;
    private boolean dimBackground = false;

    public FragmentBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> cls) {
        this.fragmentManager = fragmentManager;
        // Keeps only the application context, so the builder holds no reference to an activity.
        this.appContext = context.getApplicationContext();
        this.dialogClass = cls;
    }

    private BaseDialogFragment buildFragment() {
        Bundle createArguments = createArguments();
        BaseDialogFragment baseDialogFragment = (BaseDialogFragment) Fragment.instantiate(this.appContext, this.dialogClass.getName(), createArguments);
        createArguments.putBoolean(KEY_CANCELABLE_FLAG, this.showTitle);
        createArguments.putBoolean(KEY_FULL_SCREEN, this.fullScreen);
        createArguments.putBoolean(KEY_DIM_BACKGROUND, this.dimBackground);
        Fragment fragment = this.targetFragment;
        // With a target, the code travels through setTargetFragment; otherwise it goes into the
        // bundle under KEY_REQUEST_CODE. This matches the two branches that
        // BaseDialogFragment.onActivityCreated reads.
        if (fragment != null) {
            baseDialogFragment.setTargetFragment(fragment, this.requestCode);
        } else {
            createArguments.putInt(KEY_REQUEST_CODE, this.requestCode);
        }
        baseDialogFragment.setCancelable(this.cancelable);
        return baseDialogFragment;
    }

    protected abstract Bundle createArguments();

    protected abstract T getSelf();

    public T setTarget(Fragment fragment, int requestCode) {
        this.targetFragment = fragment;
        this.requestCode = requestCode;
        return getSelf();
    }

    public DialogFragment show() {
        DialogFragment dialog = buildFragment();
        // Any exception from show is printed and swallowed, so the returned fragment may not have
        // been added.
        try {
            dialog.show(this.fragmentManager, this.tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
}

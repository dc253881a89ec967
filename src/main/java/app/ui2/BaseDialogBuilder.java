/*
 * Builder base that creates a BaseDialogFragment subclass by class name, fills its argument Bundle
 * and shows it through a FragmentManager. T is the concrete builder type, and self() returns it so
 * that chained setters keep that type. Subclasses supply the content arguments, and this class
 * adds the cancel, theme and request-code entries.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {

    public static String ARG_DARK_THEME = "usedarktheme";
    public static String ARG_LIGHT_THEME = "uselighttheme";

    protected final Context context;
    protected final androidx.fragment.app.FragmentManager fragmentManager;
    protected final Class<? extends BaseDialogFragment> fragmentClass;

    private String tag = "simple_dialog";
    private boolean cancelable = true;
    private boolean cancelableOnTouchOutside = true;
    private boolean darkTheme = false;
    private boolean lightTheme = false;
    /**
     * Used unless setTargetFragment replaces it; BaseDialogFragment reads the code back in
     * onActivityCreated.
     */
    private int requestCode = -42;
    private Fragment targetFragment = null;

    public BaseDialogBuilder(Context context, androidx.fragment.app.FragmentManager fragmentManager, Class<? extends BaseDialogFragment> fragmentClass) {
        this.fragmentManager = fragmentManager;
        // Only the application context is kept, so the builder holds no activity reference.
        this.context = context.getApplicationContext();
        this.fragmentClass = fragmentClass;
    }

    protected abstract T self();

    protected abstract Bundle createArguments();

    private BaseDialogFragment create() {
        final Bundle args = createArguments();
        final BaseDialogFragment dialog = (BaseDialogFragment) Fragment.instantiate(this.context, this.fragmentClass.getName(), args);
        args.putBoolean("cancelable_oto", cancelableOnTouchOutside);
        args.putBoolean(ARG_DARK_THEME, darkTheme);
        args.putBoolean(ARG_LIGHT_THEME, lightTheme);
        // With a target, the request code travels with the target fragment. Otherwise it is stored
        // under request_code, which BaseDialogFragment reads as its fallback.
        if (this.targetFragment != null) {
            dialog.setTargetFragment(this.targetFragment, this.requestCode);
        } else {
            args.putInt("request_code", this.requestCode);
        }
        dialog.setCancelable(cancelable);

        return dialog;
    }

    public T setTargetFragment(Fragment targetFragment, int requestCode) {
        this.targetFragment = targetFragment;
        this.requestCode = requestCode;
        return self();
    }

    public DialogFragment show() {
        final DialogFragment dialog = create();
        try {
            dialog.show(this.fragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

}

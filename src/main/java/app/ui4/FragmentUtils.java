/*
 * Helpers for fragment transactions, fragment lookups and dialogs on an AppCompatActivity.
 * showFragment tags each fragment with its class name, which is what findActiveFragment,
 * popFragmentByClass and FragmentChecks.hasFragment later search for. Fragments added under any
 * other tag are reachable only through the tag-based methods or findFragmentByClass. The
 * permission dialog builds its message from resource strings, and its settings button goes through
 * openAppSettings.
 */
package app.ui4;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.fragment.BaseDialogFragment;
import app.ui2.ConfirmDialog;
import app.util.DisplayUtils;

import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class FragmentUtils {
    private static final String TAG = StringDecoder.decode("", "");

    private static void commitFragment(AppCompatActivity activity, Fragment frag, String tag, int targetId, int enterAnim, int exitAnim, boolean addToBackStack, boolean useReplace) {
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        // Custom animations apply only to operations added after this call, so they must be set
        // before add or replace.
        trans.setCustomAnimations(enterAnim, exitAnim);
        if (useReplace) {
            trans.replace(targetId, frag, tag);
        } else {
            trans.add(targetId, frag, tag);
        }
        if (addToBackStack) trans.addToBackStack(null);
        try {
            // commitAllowingStateLoss lets the commit go through after the activity has saved its
            // state, where commit would throw. An IllegalStateException that still occurs is
            // printed and the transaction is dropped.
            trans.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static BaseDialogFragment newFragment(Context context, Class fragClass, Bundle args, Handler handler) {
        BaseDialogFragment frag = (BaseDialogFragment) Fragment.instantiate(context, fragClass.getName(), args);
        // Arguments are set again after instantiate, and the handler is attached to the new
        // instance. The cast throws ClassCastException if fragClass is not a BaseDialogFragment.
        if (frag != null) {(frag).setArguments(args);
            frag.setHandler(handler);
        }
        return frag;
    }

    public static Fragment showFragment(AppCompatActivity activity, Class fragmentClass, int enterAnimRes, int exitAnimRes, int targetViewId, Bundle args, boolean addToBackStack, boolean useReplace) {
        // The fragment is created with the application context and tagged with its class name, so
        // the class-based lookups below can find it.
        Fragment fragment = Fragment.instantiate(activity.getApplicationContext(), fragmentClass.getName(), args);
        if (fragment != null) {
            fragment.setArguments(args);
            commitFragment(activity, fragment, fragmentClass.getName(), targetViewId, enterAnimRes, exitAnimRes, addToBackStack, useReplace);
        }
        return fragment;
    }

    public static int getBackStackCount(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    public static Fragment findActiveFragment(FragmentActivity activity, Class fragClass) {
        try {
            // A null or finishing activity, a missing fragment or one being removed all return
            // null, as does any exception thrown by the lookup.
            if (activity == null || activity.isFinishing()) return null;
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(fragClass.getName());
            if (f == null || f.isRemoving()) return null;
            return f;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Fragment findFragmentByTag(FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null || f.isRemoving()) return null;
        return f;
    }

    public static Fragment findFragmentByClass(FragmentManager fm, Class<?> cls) {
        List<Fragment> fragments = fm.getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment f : fragments) {
                // Matches the exact class name, so subclasses of cls do not match. Null entries
                // are skipped, and the first match in getFragments order wins.
                if (f != null && f.isRemoving() == false && f.getClass().getName().equals(cls.getName())) {
                    return f;
                }
            }
            return null;
        }
        return null;
    }

    public static void openAppSettings(AppCompatActivity activity) {
        Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.setData(Uri.fromParts(StringDecoder.decode("", ""), activity.getPackageName(), null));
        // Request code 200 is what the activity's onActivityResult receives when the user comes
        // back.
        activity.startActivityForResult(intent, 200);
    }

    public static void popFragmentByClass(AppCompatActivity activity, Class fragClass) {
        if (activity == null || fragClass == null) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        // The lookup only gates the pop. popBackStack removes the most recent back-stack entry,
        // whichever fragment it holds, and runs asynchronously.
        if (fm.findFragmentByTag(fragClass.getName()) == null) return;
        try { fm.popBackStack(); } catch (IllegalStateException e) { e.printStackTrace(); }
    }

    public static void popFragmentByTag(AppCompatActivity activity, String tag) {
        if (activity == null || TextUtils.isEmpty(tag)) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(tag) == null) return;
        try { fm.popBackStack(); } catch (IllegalStateException e) { e.printStackTrace(); }
    }

    public static ConfirmDialog showDialog(AppCompatActivity activity) {
        try {
            // The dialog is shown with its class name as tag. Any failure, including the cast,
            // returns null instead of a dialog.
            ConfirmDialog frag = (ConfirmDialog) Fragment.instantiate(activity, ConfirmDialog.class.getName());
            frag.show(activity.getSupportFragmentManager(), ConfirmDialog.class.getName());
            return frag;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void showPermissionDialog(AppCompatActivity activity) {
        showPermissionDialogWithOptions(activity, false, false);
    }

    public static void showPermissionDialogWithOptions(AppCompatActivity appCompatActivity, boolean unusedOption, boolean alternateText) {
        // With alternateText set, API 33 and up use ok, ol and uu, and older levels use nw, u7 and
        // uu. Otherwise this default with ux stays below API 33, API 33 itself uses ok, ol and uy,
        // and later levels add uw as a fourth argument.
        String msgText = String.format(StringDecoder.decode("", ""), appCompatActivity.getString(R.string.nw), appCompatActivity.getString(R.string.u7), appCompatActivity.getString(R.string.ux));
        if (alternateText) {
            msgText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? String.format(StringDecoder.decode("", ""), appCompatActivity.getString(R.string.ok), appCompatActivity.getString(R.string.ol), appCompatActivity.getString(R.string.uu))
                    : String.format(StringDecoder.decode("", ""), appCompatActivity.getString(R.string.nw), appCompatActivity.getString(R.string.u7), appCompatActivity.getString(R.string.uu));
        } else {
            int api = Build.VERSION.SDK_INT;
            if (api >= Build.VERSION_CODES.TIRAMISU) {
                msgText = api == Build.VERSION_CODES.TIRAMISU
                        ? String.format(StringDecoder.decode("", ""), appCompatActivity.getString(R.string.ok), appCompatActivity.getString(R.string.ol), appCompatActivity.getString(R.string.uy))
                        : String.format(StringDecoder.decode("", ""), appCompatActivity.getString(R.string.ok), appCompatActivity.getString(R.string.ol), appCompatActivity.getString(R.string.uy), appCompatActivity.getString(R.string.uw));
            }
        }
        // Views are looked up only after show(), once the dialog content exists. The window is
        // sized to the screen width less 48 dp, and its background is made transparent.
        final AlertDialog dialog = new AlertDialog.Builder(appCompatActivity).setView(R.layout.bu).show();
        Window window = dialog.getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(appCompatActivity) - DisplayUtils.dpToPx(appCompatActivity, 48.0f));
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View btnClose = dialog.findViewById(R.id.ey);
        final View btnSettings = dialog.findViewById(R.id.f8);
        TextView contentTV = (TextView) dialog.findViewById(R.id.ai_);
        TextView hintTV = (TextView) dialog.findViewById(R.id.agq);
        // If any of the four views is missing, the dialog still shows, but without text and
        // without button handlers.
        if (btnClose != null && btnSettings != null && contentTV != null && hintTV != null) {
            contentTV.setText(msgText);
            // Hint text is od with alternateText, otherwise oi from API 33 on and og below it.
            hintTV.setText(appCompatActivity.getString(alternateText ? R.string.od : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? R.string.oi : R.string.og)));
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Settings is opened before dismissing, so the dialog closes as the settings
                    // screen starts.
                    FragmentUtils.openAppSettings(appCompatActivity);
                    dialog.dismiss();
                }
            });
        }
    }
}

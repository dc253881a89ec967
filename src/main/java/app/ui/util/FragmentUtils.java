/*
 * Helpers to add, find and pop support-library fragments and to show the storage permission
 * dialogs. addFragment tags each fragment with its class name, and findFragment and popFragment
 * use that tag to find it again. Lookups skip fragments that are being removed. An
 * IllegalStateException from a commit or pop, such as after the activity state was saved, is
 * printed and swallowed.
 */
package app.ui.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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

import app.ui.StorageAccessDialog;
import app.ui.dialog.BaseDialogFragment;
import app.util.DisplayUtils;
import app.screen.ScreenUtils;

import app.log.AnalyticsHelper;

import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

public class FragmentUtils {
    /**
     * With beReplace, the fragment replaces those in containerViewId; otherwise it is added on
     * top. recordBackstack pushes an unnamed entry, so the transaction can be undone by a pop.
     */
    private static void commitFragment(AppCompatActivity activity, Fragment fragment, String tag, int containerViewId,
                                       int customAnimationId1, int customAnimationId2, boolean recordBackstack, boolean beReplace) {
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        beginTransaction.setCustomAnimations(customAnimationId1, customAnimationId2);
        if (beReplace) {
            beginTransaction.replace(containerViewId, fragment, tag);
        } else {
            beginTransaction.add(containerViewId, fragment, tag);
        }
        if (recordBackstack) {
            beginTransaction.addToBackStack(null);
        }
        try {
            // commit() only schedules the transaction, so a lookup right after this returns may
            // not find the fragment yet.
            beginTransaction.commit();
        } catch (IllegalStateException exception2) {
            exception2.printStackTrace();
        }
    }

    /**
     * The fragment is instantiated but not committed; the caller shows it. A class that is not a
     * BaseDialogFragment makes the cast throw ClassCastException.
     */
    public static BaseDialogFragment createFragment(Context context, Class mFragmentClass, Bundle args, Handler handler) {
        BaseDialogFragment dialogFragment = (BaseDialogFragment) Fragment.instantiate(context, mFragmentClass.getName(), args);
        if (dialogFragment != null) {
            dialogFragment.setArguments(args);
            dialogFragment.setHandler(handler);
        }
        return dialogFragment;
    }

    /**
     * Instantiates the fragment with the application context and commits it under its class name
     * as the tag. The returned fragment is not attached yet, because the commit runs later.
     */
    public static Fragment addFragment(AppCompatActivity activity, Class mFragmentClass, int customAnimationId1, int customAnimationId2,
                                       int containerViewId, Bundle args, boolean recordBackstack, boolean beReplace) {
        Fragment fragment = Fragment.instantiate(activity.getApplicationContext(), mFragmentClass.getName(), args);
        if (fragment != null) {
            fragment.setArguments(args);
            FragmentUtils.commitFragment(activity, fragment, mFragmentClass.getName(), containerViewId, customAnimationId1, customAnimationId2, recordBackstack, beReplace);
            return fragment;
        }
        return null;
    }


    public static int getBackStackCount(AppCompatActivity baseActivity) {
        return baseActivity.getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * Finds only fragments tagged with the class's full name, so fragments added under another tag
     * return null.
     */
    public static Fragment findFragment(FragmentActivity activity, Class mFragmentClass) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(mFragmentClass.getName());
        if (fragment != null && !fragment.isRemoving()) {
            return fragment;
        }
        return null;
    }

    public static Fragment findFragmentByTag(FragmentActivity activity, String tag) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && !fragment.isRemoving()) {
            return fragment;
        }
        return null;
    }

    /**
     * 根据名称查找fragment
     */
    public static Fragment findFragmentByClass(FragmentManager fragmentManager,Class<?> cls) {
        // Scans the fragments the manager holds directly and returns the first whose runtime class
        // name equals cls exactly. A subclass of cls does not match.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null && !fragment.isRemoving()) {
                    if (fragment.getClass().getName().equals(cls.getName())) {
                        return fragment;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Opens the system details screen for this app's package.
     */
    private static void openAppSettings(AppCompatActivity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }


    /**
     * This only checks that the tagged fragment exists, then pops whatever back stack entry is on
     * top. That entry is not necessarily the one that added the fragment, and nothing is popped
     * when the back stack is empty.
     */
    public static void popFragment(AppCompatActivity activity, Class mFragmentClass) {
        if (activity != null && mFragmentClass != null) {
            FragmentManager fragmentManager = null;

            try {
                fragmentManager = activity.getSupportFragmentManager();
                Fragment findFragment = fragmentManager.findFragmentByTag(mFragmentClass.getName());
                if (findFragment != null) {
                    fragmentManager.popBackStackImmediate();
                }
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Does the same as popFragment, keyed by an explicit tag. A null activity or an empty tag
     * returns before any lookup.
     */
    public static void popFragmentByTag(
            AppCompatActivity activity,
            String tag) {
        if (activity == null || TextUtils.isEmpty(tag)) {
            return;
        }

        FragmentManager mFragmentManager = null;
        try {
            mFragmentManager = activity.getSupportFragmentManager();
            Fragment findFragment = mFragmentManager.findFragmentByTag(tag);
            if (findFragment != null) {
                mFragmentManager.popBackStackImmediate();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog tagged with its class name. Any exception, for example showing after the
     * state was saved, gives null.
     */
    public static StorageAccessDialog showFragmentDialog(
            AppCompatActivity activity) {
        try {
            StorageAccessDialog dialog = (StorageAccessDialog) Fragment.instantiate(activity,
                    StorageAccessDialog.class.getName());
            dialog.show(activity.getSupportFragmentManager(), StorageAccessDialog.class.getName());
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void showStoragePermissionPrompt(final AppCompatActivity activity) {
        showStoragePermissionDialog(activity, false);
    }

    public static void showStoragePermissionDialog(
            final AppCompatActivity activity,
            boolean importing) {

        // The three strings are joined by newlines into the text shown in tvnIfo.
        String message = String.format("%s\n%s\n%s", activity.getString(R.string.open_settings_0),
                activity.getString(R.string.tap_permissions),
                activity.getString(R.string.turn_on_storage_info));

        // The dialog is shown before the views are looked up, because the AlertDialog's content
        // view exists only once it has been created.
        final AlertDialog dialog = new AlertDialog.Builder(activity).
                setView(R.layout.dialog_permission_opensetting).show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the screen width minus 48dp, leaving 24dp per side. At density 3, a 1080 px
        // screen gives 1080 - 144 = 936 px.
        params.width = (int) (ScreenUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 48f));
        window.setAttributes(params);
        // A transparent window background lets the layout's own background and shape show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View btnClose = dialog.findViewById(R.id.btnClose);
        View btnOpen = dialog.findViewById(R.id.btnOpen);
        TextView tvnIfo = (TextView) dialog.findViewById(R.id.tvnIfo);
        // If the layout lacks one of these views, the dialog stays open without click handlers and
        // no event is logged.
        if (btnClose == null || btnOpen == null || tvnIfo == null) {
            return;
        }
        tvnIfo.setText(message);
        btnClose.setOnClickListener(v -> dialog.dismiss());
        btnOpen.setOnClickListener(v -> {
            openAppSettings(activity);
            dialog.dismiss();
        });

        // Logged only after the dialog is fully wired up.
        AnalyticsHelper.logEvent("StoragePermissionPV", " ");
    }
}

/*
 * Base fragment for the video editing screens. The constructor builds a locale-wrapped application
 * context from the saved language index and records its configuration. onAttach keeps the host
 * activity, onCreateView inflates the subclass layout and binds it with ButterKnife, and
 * onViewCreated fetches the activity-scoped SelectionViewModel and requests cutout info.
 * Permission results go to PermissionUtils with this fragment as the callback, and dialog clicks
 * from createPermissionCallback reach onNegativeAction or onPositiveAction. On tablet layouts, a
 * configuration change that differs from the recorded snapshot resets font scale and locale and
 * then calls onConfigurationUpdated.
 */
package com.jalralin.instashot.fragment.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.export.AppPrefs;

import app.util.AppLog;

import app.util2.AppUtils;
import app.util2.DialogCallbacks;

import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.LocaleWrapper;
import com.jalralin.instashot.VideoToolActivity;
import com.jalralin.instashot.common.ConfigurationSnapshot;

import permissions.PermissionUtils;

import notch.NotchManager;
import notch.NotchSupport;

import strings.StringDecoder;

import ui.fragment.FragmentUtils;
import ui.fragment.VisibilityCheckable;

import viewmodel.SelectionViewModel;

import java.util.List;

public abstract class BaseVideoFragment2 extends Fragment implements VisibilityCheckable, PermissionUtils.PermissionCallback, NotchSupport.NotchInfoListener {

    /**
     * Obtained from the activity's ViewModelProvider, so the same SelectionViewModel instance is
     * shared with the activity and any other fragment using that scope. It is null until
     * onViewCreated runs.
     */
    protected SelectionViewModel viewModel;
    /**
     * Assigned in onAttach. The cast there means the host must be an AppCompatActivity.
     */
    protected AppCompatActivity hostActivity;

    protected Unbinder unbinder;
    protected NotchManager notchManager = NotchManager.getInstance();
    /**
     * Application context wrapped with the user's selected locale. It is built in the constructor,
     * before any activity is attached, so resources and ItemManager lookups use the chosen
     * language.
     */
    protected Context appContext;

    protected abstract String getLogTag();

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Configuration last acted on. onConfigurationChanged compares each new configuration against
     * it, so an identical repeat triggers no reset.
     */
    private ConfigurationSnapshot lastConfig;

    /**
     * Returns null here, so isUserVisible checks child fragments unless a subclass overrides this
     * to supply a pager.
     */
    @Deprecated
    public ViewPager getViewPager() {
        return null;
    }

    /**
     * Runs before attachment, so only the application context is available. The stored preference
     * index picks which locale wraps it.
     */
    public BaseVideoFragment2() {
        Context context = InstashotApplication.getAppContext();
        appContext = LocaleWrapper.wrap(context, AppUtils.getLocaleByIndex(context, AppPrefs.getSelectedIndex(context)));
        lastConfig = new ConfigurationSnapshot(appContext.getResources().getConfiguration());
    }

    @Override
    public boolean isUserVisible() {
        // A subclass that returns true from shouldSkipPermissionCheck always counts as visible.
        // Otherwise visibility comes from the pager's fragments when getViewPager is non-null, or
        // from this fragment's children when it is null.
        return shouldSkipPermissionCheck()
                || (getViewPager() == null ? FragmentUtils.fragmentHasVisibleChildren(this) : FragmentUtils.pagerHasVisibleFragment(getViewPager()));
    }

    protected void onNegativeAction() {
    }

    protected void onPositiveAction() {
    }

    public boolean shouldSkipPermissionCheck() {
        return false;
    }

    /**
     * Hosts that are VideoToolActivity never query the notch. Other hosts query only when the flag
     * is true, and the result arrives at onNotchInfo, which does nothing unless overridden.
     */
    private void queryNotchInfo(boolean query) {
        if (hostActivity instanceof VideoToolActivity) {
            return;
        }
        if (query) {
            notchManager.queryNotch(hostActivity, this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logs whether this is a fresh creation (no saved state) or a restore.
        AppLog.error(getLogTag(), StringDecoder.decode("", "") +
                (savedInstanceState == null));
        AppLog.error(getLogTag(), StringDecoder.decode("", "") +
                ItemManager.getInstance(appContext).getMainDuration());
        // Scoped to requireActivity(), so this throws if the fragment is not attached.
        viewModel = new ViewModelProvider(requireActivity()).get(SelectionViewModel.class);
        queryNotchInfo(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to PermissionUtils with this fragment as the PermissionCallback, so
        // subclasses react by overriding onPermissionsGranted or onPermissionsDenied.
        PermissionUtils.handleResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Each click first runs the DialogCallbacks default behaviour, then the matching overridable
     * hook on this fragment.
     */
    protected DialogCallbacks createPermissionCallback() {
        return new DialogCallbacks() {
            @Override
            public void onNegativeClick() {
                super.onNegativeClick();
                BaseVideoFragment2.this.onNegativeAction();
            }

            @Override
            public void onPositiveClick() {
                super.onPositiveClick();
                BaseVideoFragment2.this.onPositiveAction();
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached before logging so that subclasses and queryNotchInfo can use the host as an
        // AppCompatActivity.
        hostActivity = (AppCompatActivity) activity;
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
    }

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo result) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);
        // The binding handle is kept in unbinder.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    protected void onConfigurationUpdated() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Phone layouts return here without touching fonts, locale or lastConfig.
        if (!AppUtils.isTabletLayout(appContext)) {
            return;
        }
        final ConfigurationSnapshot snapshot = new ConfigurationSnapshot(newConfig);
        // An unchanged snapshot means there is nothing to reapply.
        if (snapshot.equals(lastConfig)) {
            return;
        }
        // 处理字体缩放
        AppUtils.resetFontScaleAndLocale(appContext, newConfig);
        // The subclass hook runs after the context has been reset, so it sees the updated font
        // scale and locale.
        onConfigurationUpdated();

        // Recorded only after handling, so a later identical configuration is skipped by the
        // equality check.
        lastConfig = snapshot;
    }
}

/*
 * Base for the app's fragments. At construction it builds a locale-wrapped application context
 * from the saved language and records its configuration. It inflates the subclass layout and binds
 * views with ButterKnife, and it keeps the host activity from onAttach. Once the view exists, it
 * gets the activity-scoped SelectionViewModel and asks for notch info. On tablets it reapplies the
 * locale when the configuration really changes. Back presses go through shouldIgnoreBack, then to
 * a ViewPager handler or the fragment handler.
 */
package app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.util.Logger;

import app.notch.NotchManager;
import app.notch.NotchScreen;

import app.settings.AppPreferences;

import app.util3.AppUtils;

import viewmodel.SelectionViewModel;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.LocaleWrapper;
import com.jalralin.instashot.ResultPageActivity;
import com.jalralin.instashot.common.ConfigurationSnapshot;

import backpress.BackPressUtils;
import backpress.BackPressable;

/**
 * fragment 基类
 */
public abstract class BaseFragment
        extends Fragment
        implements BackPressable, NotchScreen.NotchInfoCallback {

    /**
     * The last configuration applied; onConfigurationChanged compares against it so repeated
     * identical changes are ignored.
     */
    protected ConfigurationSnapshot lastConfig;
    protected Context appContext;
    protected AppCompatActivity activity;
    protected NotchManager helper = NotchManager.getInstance();
    protected Unbinder unbinder;
    protected SelectionViewModel viewModel;

    public BaseFragment() {
        // The application context is used, so the localized context is ready before the fragment
        // is attached to any activity.
        appContext = LocaleWrapper.wrap(InstashotApplication.getAppContext(),
                AppUtils.getLocaleByIndex(InstashotApplication.getAppContext(),
                        AppPreferences.getLanguage(InstashotApplication.getAppContext())));
        lastConfig = new ConfigurationSnapshot(appContext.getResources().getConfiguration());
    }

    private void registerBus(boolean register) {
        // Fragments hosted in ResultPageActivity skip the notch query; a false argument does
        // nothing.
        if (activity instanceof ResultPageActivity) {
            return;
        }
        if (register) {
            helper.queryNotchInfo(activity, this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        // The ButterKnife binding is kept in unbinder for later release.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        // The host must be an AppCompatActivity; any other activity makes this cast throw
        // ClassCastException.
        this.activity = (AppCompatActivity) activity1;
        Logger.debug(getLogTag(), "attach to ImageEditActivity");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug(getLogTag(), "onViewCreated: savedInstanceState=" + savedInstanceState);
        // Providing with the activity means every fragment in the same activity shares one
        // SelectionViewModel instance.
        viewModel = new ViewModelProvider(requireActivity()).get(SelectionViewModel.class);
        registerBus(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(getLogTag(), "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(getLogTag(), "onDestroy");
    }

    protected abstract String getLogTag();

    @Deprecated
    public ViewPager getViewPager() {
        // Returning null here sends onBackPressed to the plain fragment handler unless a subclass
        // supplies a pager.
        return null;
    }

    @Override
    public void onNotchInfo(NotchScreen.NotchInfo notchInfo) {
    }

    protected void onConfigRefresh() {
    }

    /**
     * @return true 拦截
     */
    public boolean shouldIgnoreBack() {
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets react to configuration changes here, and only when the new snapshot differs
        // from the last one applied.
        if (!app.util3.AppUtils.isTablet(appContext)) {
            return;
        }
        ConfigurationSnapshot currentSnapshot = new ConfigurationSnapshot(newConfig);
        if (currentSnapshot.equals(lastConfig)) {
            return;
        }
        app.util3.AppUtils.applyLocaleConfig(appContext, newConfig);
        onConfigRefresh();
        // The snapshot is stored after onConfigRefresh runs, so the refresh still sees the
        // previous configuration in lastConfig.
        lastConfig = currentSnapshot;
    }

    @Override
    public boolean onBackPressed() {
        // A true result from shouldIgnoreBack consumes the press before any handler runs;
        // otherwise a pager gets the pager-specific handler.
        return shouldIgnoreBack() ? true
                : getViewPager() == null
                ? BackPressUtils.handleBackPress(this)
                : BackPressUtils.handleViewPagerBackPress(getViewPager());
    }
}

/*
 * Base for the app's fragments, handling setup shared by them: a context localized to the saved
 * language, event-bus registration from onCreate to onDestroy, ButterKnife binding from
 * onCreateView to onDestroyView, permission-result forwarding, notch queries and back-press
 * delegation. Subclasses supply the layout id and may opt into a swipe-back container, which is
 * built in onCreate and then wraps the inflated view in onCreateView, so those two callbacks must
 * run in that order. On tablets a configuration snapshot is compared on each change and the
 * onConfigChanged hook runs only when it differs. A paused flag set on attach and detach feeds
 * isAlive.
 */
package com.jalralin.instashot.fragment.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import backpress.BackPressUtils;
import backpress.BackPressable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.LocaleWrapper;
import com.jalralin.instashot.ResultPageActivity;
import com.jalralin.instashot.common.ConfigurationSnapshot;
import com.jalralin.instashot.widget.SwipeBackLayout;

import app.util3.AppUtils;
import app.util3.DialogCallback;
import app.util3.EventBusManager;

import java.util.List;

import notch.NotchManager;
import notch.NotchSupport;

import app.settings.AppPreferences;

import app.util.Logger;

public abstract class CommonFragment extends Fragment implements BackPressable, EasyPermissions.PermissionCallbacks, NotchSupport.NotchInfoListener {

    protected final String tag = "CommonFragment";

    /**
     * Last configuration seen; onConfigurationChanged skips changes whose snapshot is equal to it.
     */
    private ConfigurationSnapshot screenConfig;

    /**
     * Application context wrapped with the user's chosen locale; unlike activity it is available
     * from construction on.
     */
    protected Context context;

    /**
     * Created in onCreate only when isSwipeBackEnabled returns true; null otherwise.
     */
    protected SwipeBackLayout swipeBackLayout;

    protected NotchManager notchManager = NotchManager.getInstance();

    protected AppCompatActivity activity;

    protected Unbinder unbinder;

    protected abstract int getLayoutId();
    public EventBusManager eventBus = EventBusManager.getInstance();

    /**
     * False from onAttach until onDetach; isAlive treats true as gone.
     */
    private boolean paused;

    /**
     * Runs before any attach, so resources come from the application context and the stored
     * language index rather than from a host activity.
     */
    public CommonFragment() {
        Context appContext = InstashotApplication.getAppContext();
        context = LocaleWrapper.wrap(appContext,
                AppUtils.getLocaleByIndex(appContext, AppPreferences.getLanguage(appContext)));
        screenConfig = new ConfigurationSnapshot(context.getResources().getConfiguration());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parameter shadows the context field, so only activity is set here; the cast throws
        // ClassCastException if the host is not an AppCompatActivity.
        activity = (AppCompatActivity) context;

        Logger.debug(getLogTag(), "attach to activity");
        paused = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the fragment receives bus events for its
        // whole created lifetime.
        eventBus.registerIfAbsent(this);

        if (isSwipeBackEnabled()) {
            initSwipeBackLayout();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Override
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Override
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When swipe-back is on, the swipe layout becomes the returned root and ButterKnife binds
        // against that root instead of the bare inflated view.
        View view = inflater.inflate(getLayoutId(), container, false);

        if (isSwipeBackEnabled() && swipeBackLayout != null) {
            view = wrapWithSwipeLayout(view);
        }

        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.debug(getLogTag(), "onDestroy");

        eventBus.unregisterIfRegistered(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Logger.debug(getLogTag(), "onDestroyView");

        // Unbinding and then nulling keeps a later onDestroyView from unbinding twice and drops
        // view references that would outlive the view.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDetach() {
        // Set before super.onDetach so isAlive already reports false during the detach itself.
        paused = true;
        super.onDetach();
    }

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo info) {
        // Override
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to the permission helper.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Binds the content view into the prepared swipe layout, sets the minimum edge level and
     * routes a finished swipe to the onSwipeFinished hook; the swipe layout, not the inflated
     * view, is returned as the fragment's root.
     */
    protected View wrapWithSwipeLayout(View view) {
        swipeBackLayout.bind(this, view);
        swipeBackLayout.setEdgeLevel(SwipeBackLayout.EdgeLevel.MIN);
        swipeBackLayout.setSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onSwipeFinished() {
                CommonFragment.this.onSwipeFinished();
            }
        });

        return swipeBackLayout;
    }

    protected void onSwipeFinished() {
        // Override
    }

    protected void onCallbackStart() {
        // Override
    }

    protected void onCallbackEnd() {
        // Override
    }

    /**
     * Returning null makes onBackPressed take the plain fragment back-press path; a subclass
     * returning a pager switches it to the pager path.
     */
    @Deprecated
    public ViewPager getViewPager() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        queryNotchInfo(true);
    }

    /**
     * Looks for a collaborator of the given type in order: parent fragment, target fragment, then
     * host activity; the first assignable one wins, and null comes back when none matches.
     */
    protected <T> T findFragment(Class<T> clazz) {
        Fragment fragment = getParentFragment();
        if (fragment != null && clazz.isAssignableFrom(fragment.getClass())) {
            return (T) fragment;
        }
        fragment = getTargetFragment();
        if (fragment != null && clazz.isAssignableFrom(fragment.getClass())) {
            return (T) fragment;
        }
        if (getActivity() != null && clazz.isAssignableFrom(getActivity().getClass())) {
            return (T) getActivity();
        }

        return null;
    }

    public boolean hasPermissions() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Maps the dialog's positive button to onCallbackStart and the negative one to onCallbackEnd,
     * each after DialogCallback's own handling.
     */
    protected DialogCallback createCallback() {
        return new DialogCallback() {
            @Override
            public void onPositive() {
                super.onPositive();
                onCallbackStart();
            }

            @Override
            public void onNegative() {
                super.onNegative();
                onCallbackEnd();
            }
        };
    }

    /**
     * True only while attached, with a host activity that exists and is not finishing.
     */
    public boolean isAlive() {
        return !paused && getActivity() != null && !getActivity().isFinishing();
    }

    // Queries the notch info for the host activity.
    private void queryNotchInfo(boolean query) {
        // Result pages never query the notch; for other hosts the manager gets this fragment as
        // listener, so results arrive through onNotchInfo.
        if (activity instanceof ResultPageActivity) {
            return;
        }

        if (query) {
            notchManager.queryNotch(activity, this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only tablets react; on phones the snapshot is never refreshed after construction.
        if (!AppUtils.isTablet(this.context)) {
            return;
        }

        ConfigurationSnapshot current = new ConfigurationSnapshot(newConfig);
        if (current.equals(screenConfig)) {
            // Nothing changed.
            return;
        }

        // The snapshot is replaced only after the hook runs, so onConfigChanged still sees the old
        // screenConfig.
        AppUtils.applyLocaleConfig(context, newConfig);
        onConfigChanged();
        screenConfig = current;
    }

    protected void onConfigChanged() {
    }

    protected String getLogTag() {
        return "CommonFragment";
    }

    /** Closes the given fragment of the host activity by popping the back stack. */
    protected void popFragment(Class fragmentClass) {
        app.ui.util.FragmentUtils.popFragment(activity, fragmentClass);
    }

    /**
     * Full-size transparent container built on the host activity; content is added to it later by
     * wrapWithSwipeLayout.
     */
    private void initSwipeBackLayout() {
        swipeBackLayout = new SwipeBackLayout(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeBackLayout.setLayoutParams(params);
        swipeBackLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    @Subscribe
    public void onEvent(Object object) {

    }

    @Override
    public boolean onBackPressed() {
        // A true hasPermissions consumes the press outright; otherwise the back-press helper's
        // result decides whether the press counts as handled.
        return hasPermissions() || (getViewPager() == null
                ? BackPressUtils.handleBackPress(this)
                : BackPressUtils.handleViewPagerBackPress(getViewPager()));
    }
}

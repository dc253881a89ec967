/*
 * Provides a base fragment that inflates the subclass layout and binds it with ButterKnife. It
 * keeps the host activity, an activity-scoped SelectionViewModel and a locale-wrapped application
 * context, and it logs lifecycle steps under the subclass's tag. After the view is created it asks
 * NotchManager for notch info, except inside VideoToolActivity, and the empty onNotchInfo is the
 * callback subclasses override. On tablet layouts only, a real configuration change reapplies font
 * scale and locale and then calls onConfigChangedHook.
 */
package preview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.util.AppLog;
import notch.NotchManager;
import notch.NotchSupport;
import app.export.AppPrefs;
import strings.StringDecoder;
import app.util2.AppUtils;
import viewmodel.SelectionViewModel;
import ui.fragment.FragmentUtils;
import ui.fragment.VisibilityCheckable;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.LocaleWrapper;
import com.jalralin.instashot.VideoToolActivity;
import com.jalralin.instashot.common.ConfigurationSnapshot;

public abstract class BaseFragment extends Fragment implements VisibilityCheckable, NotchSupport.NotchInfoListener {
    /**
     * Shared singleton; queried once per view creation from attachPresenter.
     */
    protected NotchManager presenterHelper = NotchManager.getInstance();//添加刘海屏
    protected Unbinder unbinder;
    protected AppCompatActivity activity;
    protected SelectionViewModel viewModel;

    protected Context appContext;

    /**
     * The last configuration handled, compared in onConfigurationChanged so that repeated
     * identical changes are skipped.
     */
    protected ConfigurationSnapshot lastConfig;

    protected abstract String getLogTag();

    /**
     * Builds the context from the application context and the saved locale index, so it exists
     * before the fragment is attached to any activity.
     */
    public BaseFragment() {
        Context c = InstashotApplication.getAppContext();
        Context context = LocaleWrapper.wrap(c, AppUtils.getLocaleByIndex(c, AppPrefs.getSelectedIndex(c)));
        appContext = context;
        lastConfig = new ConfigurationSnapshot(context.getResources().getConfiguration());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLog.error(getLogTag(), StringDecoder.decode("", "") + savedInstanceState);

        // Scoped to the activity, so all fragments in the same activity get the same
        // SelectionViewModel instance.
        viewModel = new ViewModelProvider(requireActivity()).get(SelectionViewModel.class);
        attachPresenter(true);
    }

    public boolean isInterceptEnabled() {
        return false;
    }

    protected abstract int getLayoutId();

    protected void onConfigChangedHook() {
    }

    @Deprecated
    public ViewPager getViewPager() {
        return null;
    }

    @Override
    public boolean isUserVisible() {
        // Visible when interception is enabled; otherwise it checks the view pager when one is
        // given, and the child fragments when getViewPager returns null, as it does by default.
        return isInterceptEnabled() || (getViewPager() == null ? FragmentUtils.fragmentHasVisibleChildren(this) : FragmentUtils.pagerHasVisibleFragment(getViewPager()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        this.activity = (AppCompatActivity) activity;
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Non-tablet layouts return here, leaving lastConfig unchanged.
        if (!AppUtils.isTabletLayout(appContext)) {
            return;
        }

        ConfigurationSnapshot config = new ConfigurationSnapshot(newConfig);
        if (config.equals(lastConfig)) {
            return;
        }

        AppUtils.resetFontScaleAndLocale(appContext, newConfig);
        onConfigChangedHook();
        // Updated only after the hook runs, so the next change is compared against the
        // configuration just applied.
        lastConfig = config;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The binding handle is kept in unbinder for subclasses.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
    }

    /**
     * Passing false does nothing, and VideoToolActivity hosts never query the notch.
     */
    private void attachPresenter(boolean attach) {
        if (activity instanceof VideoToolActivity) {
            return;
        }
        if (attach) {
            presenterHelper.queryNotch(this.activity, this);//查询刘海屏
        }
    }

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo info) {
    }
}

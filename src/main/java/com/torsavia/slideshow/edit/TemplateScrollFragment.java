/*
 * Shows every template from the load manager's template client as a pager of detail pages, with a
 * horizontal index strip kept in step with the pager. Selecting a page stores the template in
 * currentData, and that template's download state decides whether the spinner shows and whether
 * the use button is enabled. Download callbacks from LoadManager update the same controls, and
 * when the current template finishes downloading while the fragment is resumed, it is applied at
 * once. Applying a template posts a Selection on the EventBus. When hosted by MainActivity, the
 * fragment hides one tab and watches the activity's fragment manager so that the tab follows a
 * video-selection fragment's pause and resume; onDestroy removes the listeners that onViewCreated
 * registered.
 */
package com.torsavia.slideshow.edit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.jalralin.appwall.fragment.VideoSelectionCenterFragment;
import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.VideoResultActivity;
import com.jalralin.instashot.fragment.common.BaseFragment;
import com.jalralin.instashot.widget.NoScrollViewPager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torsavia.slideshow.ProActivity;
import com.torsavia.slideshow.ProBActivity;
import com.torsavia.slideshow.edit.adapter.TemplateIndexAdapter;
import com.torsavia.slideshow.edit.loaddata.DataListener;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.data.TemplateData;

import app.log.AppLogger;
import app.billing.PurchaseManager;
import app.image.GlLog;
import app.model.Selection;
import app.ui4.FragmentUtils;
import notch.NotchPadding;
import notch.NotchSupport;
import androidx.core.content.ContextCompat;
import app.ui3.PrefsHelper;
import app.ui3.PrefsSettings;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import app.util.DensityUtils;
import app.util.DeviceUtils;
import app.util2.ViewUtils;
import org.greenrobot.eventbus.EventBus;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.ServerData;

/**
 * Serves as its own touch, click, download and preference listener; onTouch returns true on the
 * root view, so every touch is consumed there and does not reach views lying below the fragment.
 */
public class TemplateScrollFragment extends BaseFragment
        implements View.OnTouchListener, View.OnClickListener, DataListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Argument key for the starting page index read in onViewCreated; with no arguments the start
     * index stays 0.
     */
    public static final String positionKey = StringDecoder.decode("", "");
    @BindView(R.id.ak4)
    NoScrollViewPager viewpager;
    @BindView(R.id.ail)
    View use;
    @BindView(R.id.af4)
    View titleView;
    @BindView(R.id.fy)
    View backBtn;
    @BindView(R.id.a7o)
    RecyclerView rvIndex;
    @BindView(R.id.yj)
    ProgressBar loadingView;
    @BindView(R.id.ahw)
    TextView tvProgress;
    @BindView(R.id.aih)
    View unlock;
    private TemplateIndexAdapter indexAdapter;
    /**
     * One detail fragment per template, built in the same order as the template list, so a pager
     * position, an index-strip position and a list index all refer to the same template.
     */
    private List<TemplateDetailFragment> detailFragments = new ArrayList<>();
    /**
     * Registered on the activity's fragment manager only when the host is MainActivity, which
     * makes the casts below hold; tab 4 is hidden when a VideoSelectionCenterFragment pauses and
     * shown again when it resumes.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallback = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentPaused(FragmentManager fm, Fragment f) {
            super.onFragmentPaused(fm, f);
            if (f instanceof VideoSelectionCenterFragment &&
                    getActivity() != null) {
                ((MainActivity) getActivity()).setTabVisibility(4, View.GONE);
            }
        }

        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            super.onFragmentResumed(fm, f);
            if (f instanceof VideoSelectionCenterFragment &&
                    getActivity() != null) {
                ((MainActivity) getActivity()).setTabVisibility(4, View.VISIBLE);
            }
        }
    };
    /**
     * Follows onResume/onPause so that a download finishing while the fragment is paused only
     * re-enables the button and does not apply the template.
     */
    private boolean resumed;
    /**
     * Template on the selected page; it stays null until the first selectTemplate call, and clicks
     * on the use button are ignored while it is null.
     */
    private TemplateData currentData;
    private Disposable disposable;

    /**
     * Asks LoadManager to refresh the download state of each template that has server data; null
     * entries and entries without server data are skipped.
     */
    private void preloadTemplates(List<TemplateData> templateDataList) {
        if (templateDataList.isEmpty()) {
            return;
        }
        for (TemplateData templateData : templateDataList) {
            if (templateData != null && templateData.serverData != null) {
                LoadManager.getInstance().refreshDownloadState(templateData.serverData);
            }
        }
    }

    private void removeSelf() {
        FragmentUtils.popFragmentByClass(mActivity, TemplateScrollFragment.class);
    }

    /**
     * Passing true shows the unlock button and switches the use button's background, its right
     * margin (8dp instead of 24dp) and the progress text colour to the locked look; passing false
     * restores the unlocked look.
     */
    private void updateUnlockState(boolean visible) {
        ViewUtils.setVisibleOrGone(unlock, visible);
        use.setBackground(ContextCompat.getDrawable(mContext, visible ? R.drawable.in : R.drawable.im));
        ((ConstraintLayout.LayoutParams) use.getLayoutParams()).rightMargin = DensityUtils.dpToPx(mContext, visible ? 8 : 24);
        tvProgress.setTextColor(getResources().getColor(visible ? R.color.eq : R.color.ex));
    }

    /**
     * Removing the click listener as well as disabling the view keeps a disabled use button from
     * reaching useCurrentTemplate.
     */
    private void setUseEnabled(boolean enabled) {
        use.setEnabled(enabled);
        use.setOnClickListener(enabled ? this : null);
    }

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
        super.onNotchInfo(notchInfo);
        if (titleView != null) {
            NotchPadding.addTopMargin(titleView, notchInfo);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDownloaded(ServerData serverData, String file) {
        refreshDownloadState(serverData, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Consumes all touches on the fragment's root view.
        view.setOnTouchListener(this);
        // Both listeners are registered before the early return below, so onDestroy can remove
        // them in every case.
        LoadManager.getInstance().addListener(this);
        PrefsHelper.registerPrefListener(this);
        // The template list is copied into a new list, which the pager callback captures and
        // indexes by position; a null client gives a null list.
        List<TemplateData> templateDataList = LoadManager.getInstance().templateClient != null ? new ArrayList<>(LoadManager.getInstance().templateClient.getAllTemplates()) : null;
        // With no templates there is nothing to page through, so the fragment pops itself before
        // any adapter is created.
        if (templateDataList == null || templateDataList.isEmpty()) {
            FragmentUtils.popFragmentByClass(mActivity, TemplateScrollFragment.class);
            return;
        }
        preloadTemplates(templateDataList);
        for (TemplateData data : templateDataList) {
            // Each detail page also receives the total template count.
            TemplateDetailFragment fragment = TemplateDetailFragment.newInstance(data, templateDataList.size());
            detailFragments.add(fragment);
        }
        //初始化index列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        rvIndex.setLayoutManager(layoutManager);
        indexAdapter = new TemplateIndexAdapter(mContext);
        indexAdapter.setData(templateDataList);
        rvIndex.setAdapter(indexAdapter);
        indexAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping an index item only moves the pager; the page-change listener then does
                // the actual selection.
                viewpager.setCurrentItem(position);
            }
        });
        // Half the screen width, used as the scroll offset so the selected index item starts at
        // the middle of the screen; for example, a 1080px-wide screen gives an offset of 540px.
        final int centerOffset = DeviceUtils.getScreenWidth(mContext) / 2;
        // The child fragment manager owns the detail pages, so they are tied to this fragment's
        // lifecycle.
        viewpager.setAdapter(new TemplatePagerAdapter(getChildFragmentManager()));
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager position indexes the same list the pages were built from.
                TemplateData templateData = templateDataList.get(position);
                byte downloadState = LoadManager.getInstance().getDownloadState(templateData.serverData);
                GlLog.logMessage(StringDecoder.decode("", "") + downloadState);
                // state 2: the template is still downloading
                boolean downloading = downloadState == 2;
                selectTemplate(templateData, position, downloading);
                layoutManager.scrollToPositionWithOffset(position, centerOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps one page on each side of the current one alive.
        viewpager.setOffscreenPageLimit(1);
        backBtn.setOnClickListener(this);
        use.setOnClickListener(this);
        unlock.setOnClickListener(this);
        // Any start index other than 0 goes through setCurrentItem, which fires onPageSelected.
        // Index 0 is selected directly because the pager already sits on page 0, and setting the
        // same item does not fire onPageSelected.
        int startIndex = 0;
        if (getArguments() != null) {
            startIndex = getArguments().getInt(positionKey);
        }
        if (startIndex == 0) {
            selectTemplate(templateDataList.get(0), 0, false);
        } else {
            viewpager.setCurrentItem(startIndex);
        }
        // Passing false registers the callbacks only for fragments directly in the activity's
        // manager, not for their nested children.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setTabVisibility(4, View.GONE);
            getActivity().getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallback, false);
        }
    }

    /**
     * The back button pops the fragment and the use button applies the current template; each then
     * sends one analytics event. The unlock button opens a pro screen and returns early, and any
     * other id returns without logging.
     */
    @Override
    public void onClick(View v) {
        String event;
        String encodedLabel;
        String labelKey;
        int id = v.getId();
        if (id == R.id.fy) {
            removeSelf();
            event = StringDecoder.decode("", "");
            encodedLabel = "";
            labelKey = "";
        } else if (id == R.id.ail) {
            if (currentData == null) {
                return;
            }
            useCurrentTemplate();
            event = StringDecoder.decode("", "");
            encodedLabel = "";
            labelKey = "";
        } else {
            if (id == R.id.aih) {
                AppCompatActivity activity = mActivity;
                if (activity instanceof VideoResultActivity) {
                    ((VideoResultActivity) activity).proPageOpened = true;
                }
                AppLogger.scheduleMode = 6;
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                // Which pro screen opens depends on whether the tutorial has already been shown.
                startActivity(new Intent(mActivity, PrefsSettings.isTutorialShown() ? ProBActivity.class : ProActivity.class));
            }
            return;
        }
        AppLogger.sendEvent(event, StringDecoder.decode(encodedLabel, labelKey));
    }

    /**
     * Returning true tells the caller that the back press was handled here.
     */
    @Override
    public boolean onBackPressed() {
        removeSelf();
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e4;
    }

    /**
     * Download callbacks can arrive while the fragment is not added, because the listener is
     * removed only in onDestroy; those callbacks are ignored.
     */
    public void refreshDownloadState(ServerData serverData, boolean successful) {
        if (!isAdded()) {
            return;
        }
        if (successful) {
            int index = 0;
            // The index row is matched by reference to the ServerData object, then redrawn so it
            // can show the new state; only the first match is updated.
            for (TemplateData item : indexAdapter.getData()) {
                if (item.serverData == serverData) {
                    indexAdapter.notifyItemChanged(index);
                    break;
                }
                index++;
            }
        }
        // The current template is matched by serverID, not by reference. A match hides the spinner
        // and re-enables the use button whether the download succeeded or was cancelled.
        if (currentData != null && currentData.serverData != null
                && currentData.serverData.serverID.equals(serverData.serverID)) {
            loadingView.setVisibility(View.GONE);
            setUseEnabled(true);
            // A cancelled download, or one that finishes while the fragment is paused, leaves the
            // template unapplied.
            if (!successful || !resumed) {
                return;
            }
            useCurrentTemplate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.setStateName(StringDecoder.decode("", ""));
    }

    /**
     * Stores the selection, highlights its index item, shows the spinner and disables the use
     * button while the template downloads, and shows the unlock button only for pro templates when
     * the user is not pro.
     */
    private void selectTemplate(TemplateData data, int position, boolean downloading) {
        currentData = data;
        indexAdapter.setSelectedIndex(position);
        loadingView.setVisibility(downloading ? View.VISIBLE : View.GONE);
        setUseEnabled(!downloading);
        updateUnlockState(data.isPro && !PurchaseManager.isPro());
    }

    /**
     * Needs currentData to be non-null. The analytics label is set before the Selection is posted;
     * the posted flag is true here, while ThemeListFragment posts false. Pro templates send one
     * extra event.
     */
    private void useCurrentTemplate() {
        AppLogger.extraLabel = currentData.name;
        EventBus.getDefault().post(new Selection(null, currentData.serverData, true));
        if (currentData.isPro) {
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", "") + currentData.name);
    }

    @Override
    public void onDownloadProgress(ServerData serverData, int progress) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoadManager.getInstance().removeListener(this);
        PrefsHelper.unregisterPrefListener(this);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setTabVisibility(4, View.VISIBLE);
            getActivity().getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallback);
        }
    }

    @Override
    public void onDownloadCancelled(ServerData serverData, int progress) {
        refreshDownloadState(serverData, false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * For the current template only, a started download shows the spinner and disables the use
     * button until refreshDownloadState runs.
     */
    @Override
    public void onDownloadStarted(ServerData serverData) {
        if (!isAdded()) {
            return;
        }
        if (currentData != null && currentData.serverData != null
                && currentData.serverData.serverID.equals(serverData.serverID)) {
            loadingView.setVisibility(View.VISIBLE);
            setUseEnabled(false);
        }
    }

    /**
     * Serves the prebuilt detail fragments by position. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state, and
     * the others stop at started.
     */
    class TemplatePagerAdapter extends FragmentPagerAdapter {
        public TemplatePagerAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return detailFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return detailFragments.get(position);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // When the watched preference changes and the user is now pro, the unlock button is
        // hidden; the unlock button is never shown again from here.
        if (TextUtils.equals(key, StringDecoder.decode("", ""))) {
            if (PurchaseManager.isPro()) {
                updateUnlockState(false);
            }
        }
    }
}

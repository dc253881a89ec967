/*
 * Hosts a two-page pager, with a video list page and a draft page, under one shared top bar, and
 * sends each top-bar action to whichever page is current. Both page fragments are created once in
 * onViewCreated and kept in fragments, whose order matches pager positions 0 and 1. Every dispatch
 * method looks up fragments.get(homeVp.getCurrentItem()) and picks the call by the page's type.
 * The public update methods switch the bar between browsing and select mode, and they treat the
 * checked state of btnVideo as the active tab. onClick and the top-bar touch first ask the current
 * page to close its edit layout, and a click is dropped when that returns true.
 */
package com.torsavia.slideshow.edit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.jalralin.instashot.fragment.common.BaseFragment;
import com.jalralin.instashot.fragment.video.VideoDraftFragment;
import com.jalralin.instashot.widget.NoScrollViewPager;
import com.torsavia.slideshow.utils.share.ShareBottomSheetFragment;
import com.torsavia.slideshow.utils.view.CheckableImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.Layer;

import strings.StringDecoder;

import notch.NotchPadding;
import notch.NotchSupport;

import app.util2.ClickThrottle;
import app.util2.ViewUtils;

import app.ui3.PrefsHelper;

import app.ui4.FragmentChecks;
import app.ui4.FragmentUtils;

import app.log.AppLogger;

import slideshow.videomaker.music.photoslideshow.R;

public class ProjectFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.afj)
    View topView;
    @BindView(R.id.a_6)
    TextView shareVideo;
    @BindView(R.id.vh)
    ImageView ivBack;
    @BindView(R.id.wg)
    ImageView ivVideoSelect;
    @BindView(R.id.vp)
    ImageView ivDraftSelect;
    @BindView(R.id.vn)
    ImageView ivDelete;
    @BindView(R.id.ab9)
    View tabLayout;
    @BindView(R.id.fg)
    AppCompatCheckedTextView btnVideo;
    @BindView(R.id.f0)
    AppCompatCheckedTextView btnDraft;
    @BindView(R.id.s6)
    NoScrollViewPager homeVp;
    @BindView(R.id.wc)
    CheckableImageView ivSelectAll;
    @BindView(R.id.ah_)
    TextView tvTitle;

    /**
     * Pages indexed by pager position: 0 is the VideoListFragment and 1 the VideoDraftFragment.
     * The list is empty until onViewCreated, so any lookup before then fails with
     * IndexOutOfBoundsException.
     */
    private List<Fragment> fragments = new ArrayList<>(2);

    /**
     * Only the video page has an export action, so a share tap while the draft page is showing
     * does nothing.
     */
    private void shareCurrentSelection() {
        Fragment currentFragment = fragments.get(homeVp.getCurrentItem());
        if (currentFragment instanceof VideoListFragment) {
            ((VideoListFragment) currentFragment).onExportClick();
        }
    }

    /**
     * One select button toggles select mode on either page, and each page type has its own method
     * for it.
     */
    private void toggleCurrentSelectMode() {
        Fragment currentFragment = fragments.get(homeVp.getCurrentItem());
        if (currentFragment instanceof VideoListFragment) {
            ((VideoListFragment) currentFragment).onFinishAction();
        } else if (currentFragment instanceof VideoDraftFragment) {
            ((VideoDraftFragment) currentFragment).onSelectClick();
        }
    }

    private void selectAllInCurrent() {
        Fragment currentFragment = fragments.get(homeVp.getCurrentItem());
        if (currentFragment instanceof VideoListFragment) {
            ((VideoListFragment) currentFragment).onActionBarAction();
        } else if (currentFragment instanceof VideoDraftFragment) {
            ((VideoDraftFragment) currentFragment).onSelectAllClick();
        }
    }

    /**
     * Reached from the back button while it is in its selected state, which marks select mode.
     */
    private void cancelCurrentSelection() {
        Fragment currentFragment = fragments.get(homeVp.getCurrentItem());
        if (currentFragment instanceof VideoListFragment) {
            ((VideoListFragment) currentFragment).onSelectionEmptied();
        } else if (currentFragment instanceof VideoDraftFragment) {
            ((VideoDraftFragment) currentFragment).exitSelectMode();
        }
    }

    /**
     * The video page deletes only when the video tab button is also checked, so if pager position
     * and tab state disagree the tap does nothing for that page.
     */
    private void deleteCurrentSelection() {
        Fragment currentFragment = fragments.get(homeVp.getCurrentItem());
        if (currentFragment instanceof VideoListFragment && isVideoTabSelected()) {
            ((VideoListFragment) currentFragment).deleteSelected();
        } else if (currentFragment instanceof VideoDraftFragment) {
            ((VideoDraftFragment) currentFragment).onDeleteClick();
        }
    }

    /**
     * Returns true when the current page had an edit layout open, and callers use that to swallow
     * the click. For the draft page the result is its edit-mode flag. Any exception, or a page of
     * neither type, gives false.
     */
    private boolean hideCurrentEditLayout() {
        try {
            Fragment currentFragment = fragments.get(homeVp.getCurrentItem());
            if (currentFragment instanceof VideoDraftFragment) {
                return ((VideoDraftFragment) currentFragment).isInEditMode();
            } else if (currentFragment instanceof VideoListFragment) {
                return ((VideoListFragment) currentFragment).hideEditLayout();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Any failure counts as not empty, so the select tools stay visible rather than hidden.
     */
    private boolean isCurrentListEmpty() {
        try {
            Fragment currentFragment = fragments.get(homeVp.getCurrentItem());
            if (currentFragment instanceof VideoDraftFragment) {
                return ((VideoDraftFragment) currentFragment).isDraftListEmpty();
            } else if (currentFragment instanceof VideoListFragment) {
                return ((VideoListFragment) currentFragment).isAdapterEmpty();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Ignores updates from the page that is not on the active tab, because isVideo must equal
     * isVideoTabSelected(). Delete is enabled by isSelectable, share gets the same selected state,
     * and the title follows isSelectList with the count.
     */
    public void updateDeleteState(boolean isSelectable, boolean isVideo, int number, boolean isSelectList) {
        if (isVideoTabSelected() != isVideo) {
            return;
        }
        ivDelete.setEnabled(isSelectable);
        // The tint is chosen by isSelectable. Color.parseColor throws IllegalArgumentException on
        // any text it cannot parse.
        ivDelete.setColorFilter(Color.parseColor(
                StringDecoder.decode(isSelectable ? "" : "", isSelectable ? "" : "")));
        shareVideo.setSelected(isSelectable);
        updateTitle(isSelectList, number);
    }

    /**
     * select-all and delete show only in select mode, while the two select buttons and the tab
     * strip show only outside it. ivBack's selected state records the mode so that onClick can
     * tell back-from-selection apart from leaving the screen.
     */
    public void updateSelectionMode(boolean isSelectMode, boolean isSelectAll, int number) {
        ivSelectAll.setChecked(isSelectAll);
        ViewUtils.setVisibleOrGone(ivSelectAll, isSelectMode);
        ViewUtils.setVisibleOrGone(ivDelete, isSelectMode);
        ViewUtils.setVisibleOrGone(ivVideoSelect, !isSelectMode);
        ViewUtils.setVisibleOrGone(ivDraftSelect, !isSelectMode);
        ivBack.setSelected(isSelectMode);
        updateTitle(isSelectMode, number);
        ViewUtils.setVisibleOrGone(tabLayout, !isSelectMode);
        // Paging is locked on entering select mode and unlocked on leaving it. When isSelectAll is
        // true the lock stays as it was.
        if (!isSelectAll) {
            homeVp.setEnableScroll(!isSelectMode);
            homeVp.setEnableSmoothScroll(!isSelectMode);
        }
    }

    /**
     * Sets the listener only on the active tab's select button, and the other button keeps
     * whatever listener it had. It runs at creation and after each page change.
     */
    public void bindSelectClick() {
        View view;
        View.OnClickListener listener;
        if (isVideoTabSelected()) {
            view = ivVideoSelect;
            listener = v -> onVideoSelectClick(v);
        } else {
            view = ivDraftSelect;
            listener = v -> onDraftSelectClick(v);
        }
        view.setOnClickListener(listener);
    }

    public void updateShareVisibility(boolean isVisible) {
        ViewUtils.setVisibleOrGone(shareVideo, isVideoTabSelected() && isVisible);
    }

    /**
     * Outside select mode the plain title string is shown. In select mode, number and the
     * R.string.mf text are formatted into the pattern from StringDecoder; for example, 3 selected
     * items fills the integer slot with 3.
     */
    public void updateTitle(boolean isSelectMode, int number) {
        tvTitle.setText(!isSelectMode ? getString(R.string.ip)
                : String.format(StringDecoder.decode("", ""), number, getString(R.string.mf)));
    }

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
        super.onNotchInfo(notchInfo);
        NotchPadding.addTopMargin(topView, notchInfo);
    }

    // Always consumes the touch so it does not reach the views below the top bar.
    private boolean onTopViewTouch(View v, MotionEvent event) {
        // The result is ignored, so any touch on the bar also closes the current page's edit
        // layout.
        hideCurrentEditLayout();
        return true;
    }

    private void onDeleteClick(View v) {
        deleteCurrentSelection();
    }

    private void onShareClick(View v) {
        shareCurrentSelection();
    }

    private void onVideoSelectClick(View v) {
        toggleCurrentSelectMode();
    }

    private void onDraftSelectClick(View v) {
        toggleCurrentSelectMode();
    }

    /**
     * Does nothing while select-all is visible, that is, in select mode. On the video tab the
     * video select button follows isVisible and the draft select button is hidden. On the draft
     * tab the draft select button follows isVisible, and both the video select button and share
     * are hidden.
     */
    public void updateToolVisibility(boolean isVisible) {
        boolean isVideoTabSelected = isVideoTabSelected();
        if (ivSelectAll.getVisibility() == View.VISIBLE) {
            return;
        }
        View hiddenView;
        if (isVideoTabSelected) {
            ViewUtils.setVisibleOrGone(ivVideoSelect, isVisible);
            hiddenView = ivDraftSelect;
        } else {
            ViewUtils.setVisibleOrGone(ivDraftSelect, isVisible);
            ViewUtils.setVisibleOrGone(ivVideoSelect, false);
            hiddenView = shareVideo;
        }
        ViewUtils.setVisibleOrGone(hiddenView, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        AppLogger.logInfo(StringDecoder.decode("", ""));
        // This order fixes pager positions, with index 0 as the video list and 1 as drafts.
        // onPageSelected and onClick rely on it.
        List<Class> classes = Arrays.asList(VideoListFragment.class, VideoDraftFragment.class);
        for (int i = 0; i < classes.size(); i++) {
            // Fragment.instantiate builds each page through its public no-argument constructor.
            Fragment fragment = Fragment.instantiate(mContext, classes.get(i).getName());
            fragments.add(fragment);
        }
        // getItem returns the prebuilt instances rather than creating new ones. getCount uses
        // classes.size(), which here equals fragments.size(), which is 2.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return classes.size();
            }
        };
        homeVp.setAdapter(adapter);
        homeVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stores the newly selected tab position in preferences.
                PrefsHelper.setIntSettingFour(position);
                // isVideoTabSelected reads btnVideo, so these check states must be set before the
                // tool and listener updates below.
                btnVideo.setChecked(position == 0);
                btnDraft.setChecked(position == 1);
                AppLogger.sendEvent(position == 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""),
                        StringDecoder.decode(position == 0 ? "" : "", position == 0 ? "" : ""));
                postRefreshEvent();
                // Select tools show only when the newly shown page has items.
                boolean hasItems = !isCurrentListEmpty();
                updateToolVisibility(hasItems);
                bindSelectClick();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Any scroll of the pager closes an open edit layout.
        homeVp.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                hideCurrentEditLayout();
            }
        });
        // The initial binding: btnVideo's checked state at this point decides which select button
        // gets the listener.
        bindSelectClick();
        topView.setOnTouchListener((v, event) -> onTopViewTouch(v, event));
        btnVideo.setOnClickListener(this);
        btnDraft.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivSelectAll.setOnClickListener(this);
        // Delete and share are subscribed through ClickThrottle rather than this fragment's
        // onClick, so the edit-layout check in onClick does not apply to them.
        ClickThrottle.throttleClicks(ivDelete).subscribe(view1 -> onDeleteClick(view1));
        ClickThrottle.throttleClicks(shareVideo).subscribe(view1 -> onShareClick(view1));
    }

    /**
     * Always consumes back. It closes the share sheet if one is shown; otherwise it acts like
     * tapping ivBack, which leaves select mode or pops this fragment.
     */
    @Override
    public boolean onBackPressed() {
        if (FragmentChecks.hasVisibleFragment(mActivity, ShareBottomSheetFragment.class)) {
            FragmentUtils.popFragmentByClass(mActivity, ShareBottomSheetFragment.class);
            return true;
        }
        onClick(ivBack);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ds;
    }

    @Override
    public void onClick(View v) {
        // An open edit layout takes the first tap: the layout is closed and the tap does nothing
        // else.
        if (hideCurrentEditLayout()) {
            return;
        }
        switch (v.getId()) {
            case R.id.fg:
                homeVp.setCurrentItem(0);
                break;
            case R.id.f0:
                homeVp.setCurrentItem(1);
                break;
            case R.id.vh:
                // updateSelectionMode sets ivBack as selected exactly while the bar is in select
                // mode.
                if (ivBack.isSelected()) {
                    cancelCurrentSelection();
                } else {
                    FragmentUtils.popFragmentByClass(mActivity, ProjectFragment.class);
                }
                break;
            case R.id.wc:
                selectAllInCurrent();
                break;
        }
    }

    /**
     * Only the video page receives the result, and true is returned in every case.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment currentFragment = fragments.get(homeVp.getCurrentItem());
        if (currentFragment instanceof VideoListFragment) {
            ((VideoListFragment) currentFragment).onActivityResultHandled(requestCode, resultCode, data);
        }
        return true;
    }

    public boolean isVideoTabSelected() {
        // The null check covers calls before binding or after unbind; in those cases this reports
        // the draft tab.
        return btnVideo != null && btnVideo.isChecked();
    }

    /**
     * Reloads both pages, whichever one is showing.
     */
    public void reloadAll() {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof VideoListFragment) {
                ((VideoListFragment) fragment).reloadDrafts();
            } else if (fragment instanceof VideoDraftFragment) {
                ((VideoDraftFragment) fragment).reloadData();
            }
        }
    }

    public void postRefreshEvent() {
        // Posts a new Layer on the shared event bus, and this runs on every page change.
        eventBus.post(new Layer());
    }
}

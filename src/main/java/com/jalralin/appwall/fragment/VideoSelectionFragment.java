/*
 * Hosts a swipeable pager of media pages and bridges those pages to an enclosing media list.
 * Browsing calls such as showImage, navigateTo and refresh are forwarded to a MediaListView found
 * when the fragment attaches. Thumbnail loading goes to an ImageLoadPresenter created with this
 * fragment as its view. onViewCreated sets things up in order: optional activity views, the start
 * page, an activity-scoped SelectionViewModel, then the MediaPagerAdapter on the ViewPager2. Tab
 * selections are logged, stored in preferences and pushed into the view model, and the page
 * helpers near the end redraw a page's grid adapter after selection changes.
 */
package com.jalralin.appwall.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.jalralin.appwall.DirectoryListLayout;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.google.android.material.tabs.TabLayout;

import app.util.AppLog;

import app.export.AppPrefs;

import app.util2.AppUtils;
import app.util2.EventBusHelper;

import app.gallery.MediaBrowserView;
import app.gallery.MediaListView;
import app.gallery.SelectionListener;
import app.wall.ThumbnailRequester;

import app.slideshow.adapter.MediaPagerAdapter;
import app.slideshow.adapter.ThumbnailListAdapter;

import app.report.CrashReporter;

import clip.ImageLoadPresenter;

import model.MediaItem2;

import notch.NotchSupport;

import strings.StringDecoder;

import wall.BaseWallFragment;
import app.ui.media.MediaSelectAdapter;

import views.ImageEditView;

import viewmodel.SelectionViewModel;

import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoSelectionFragment
        extends BaseMvpFragment<ImageEditView, ImageLoadPresenter>
        implements ImageEditView, TabLayout.OnTabSelectedListener, SelectionListener, ThumbnailRequester, MediaBrowserView {
    /**
     * Page index handed to MediaPagerAdapter and onPageSelected. It is assigned in onViewCreated
     * from getStartPage, which yields 1.
     */
    private int startPosition;
    /**
     * Obtained with the activity as owner, so every fragment that asks this activity for
     * SelectionViewModel shares this instance and sees the selected tab.
     */
    private SelectionViewModel viewModel;

    /**
     * Assigned by VideoSelectionFragment_ViewBinding. It must be bound before initViewPager or
     * setLoading touch it.
     */
    @BindView(R.id.aki)
    ViewPager2 mViewPager;
    /**
     * Set in onAttach. Every MediaBrowserView method and onSelectionChanged dereference it, so
     * they may only run after attachment.
     */
    private MediaListView host;
    private EventBusHelper mEventBus;
    /**
     * Tag for the AppLog line written in onTabSelected.
     */
    private final String logTag = StringDecoder.decode("", "");
    /**
     * Null until setupViewPager runs. getMediaItems checks for that, but the page helpers at the
     * end call it directly and so need onViewCreated to have finished.
     */
    private MediaPagerAdapter pagerAdapter;

    /**
     * Looked up in the activity's layout, not this fragment's, and only when hasInitialSelection
     * is true. Otherwise they stay null.
     */
    private ItemView itemView;
    private TextView timeTextView;
    private TimelineSeekBar timelineSeekBar;

    @Override
    public void showImage(Uri uri, int requiredSize, boolean append) {
        host.showImage(uri, requiredSize, append);
    }

    @Override
    public void openMedia(MediaItem2 mediaItem) {
        host.showFolder(mediaItem.getPath(), mediaItem.isGif(), false);
    }

    @Override
    public void openPreview(MediaItem2 mediaItem) {
        host.showSize(mediaItem.getPath(), false, null);
    }

    @Override
    public void navigateTo(String path) {
        host.navigateTo(path);
    }

    @Override
    public void showTitle(String path) {
        host.showTitle(path);
    }

    @Override
    public DirectoryListLayout getDirectoryList() {
        return host.getDirectoryList();
    }

    @Override
    public String getCurrentPath() {
        return host.getCurrentPath();
    }

    @Override
    public void refresh() {
        host.refresh();
    }

    @Override
    public int getSpanCount() {
        return host.getSpanCount();
    }

    public List<MediaItem2> getMediaItems() {
        // Fallback list with a single icon item, used while no pager adapter is set
        List<MediaItem2> permissionHolder = new ArrayList<>();
        MediaItem2 permissionItem = new MediaItem2();
        permissionItem.setIconResId(R.drawable.iw);
        permissionHolder.add(permissionItem);
        return pagerAdapter == null ? permissionHolder : pagerAdapter.getItems();
    }

    @Override
    public void setLoading(boolean flag) {
        // The flag is passed through unchanged, so true turns swiping between pages on and false
        // turns it off.
        mViewPager.setUserInputEnabled(flag);
    }

    public void refreshCenterFragment() {
        // getParentFragment returns null for a fragment added directly to an activity, and
        // instanceof is false for null, so the call is then a no-op.
        Fragment fragment = getParentFragment();
        if (fragment instanceof VideoSelectionCenterFragment) {
            ((VideoSelectionCenterFragment) fragment).refreshSelectedList();
        }
    }

    @Override
    public boolean isSelectionMode() {
        return host.isSelectionMode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resolved here, before onViewCreated, so the forwarding methods can reach the host as
        // soon as the view exists.
        host = findFragment(MediaListView.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f2;
    }

    private boolean hasInitialSelection() {
        // get from bundle of current fragment.
        Bundle bundle = getArguments();
        // False when there are no arguments or the key is absent. findViews uses this to decide
        // whether to look up activity views.
        return bundle != null && bundle.getBoolean(StringDecoder.decode("", ""), false);
    }

    private boolean isSelectionEnabled() {
        Bundle bundle = getArguments();
        // Defaults the opposite way: true when the arguments are missing or lack the key. The
        // result is passed to MediaPagerAdapter.
        return bundle == null || bundle.getBoolean(StringDecoder.decode("", ""), true);
    }

    private void reportTabEvent(int position) {
        // Only tab positions 0, 1 and 2 report an event. Any other position reports nothing.
        switch (position) {
            case 0:
                CrashReporter.logEvent(mActivity, StringDecoder.decode("", ""), "");
                break;
            case 1:
                CrashReporter.logEvent(mActivity, StringDecoder.decode("", ""), "");
                break;
            case 2:
                CrashReporter.logEvent(mActivity, StringDecoder.decode("", ""), "");
                break;
        }
    }

    public void onPageSelected(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        AppLog.error(logTag, StringDecoder.decode("", "") + tab.getPosition());
        reportTabEvent(tab.getPosition());
        // The tab position is stored through AppPrefs.setVolume before it is handed to the view
        // model, so both hold the same index.
        AppPrefs.setVolume(mContext, tab.getPosition());

        // Requires viewModel, which is assigned only in onViewCreated, so tab callbacks must not
        // arrive earlier.
        viewModel.setSelectedTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void initListeners() {
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(StringDecoder.decode("", ""), 0);
    }

    private int getStartPage(Bundle bundle) {
        return 1;
    }

    private void initCache() {

    }

    private void prepareViews() {
        initCache();
    }

    private void findViews() {
        if (hasInitialSelection()) {
            itemView = mActivity.findViewById(R.id.vf);
            timeTextView = mActivity.findViewById(R.id.afm);
            timelineSeekBar = mActivity.findViewById(R.id.aeu);
        }
    }

    private void initPresenter() {

    }

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo info) {
        super.onNotchInfo(info);
    }

    private void setupViewPager() {
        // The adapter receives this fragment, the raw arguments, the selection flag and the start
        // page. It must exist before setAdapter and before any page helper below is called.
        pagerAdapter = new MediaPagerAdapter(mContext, this,
                                                        getArguments(), isSelectionEnabled(),
                                                        startPosition);
        AppUtils.configurePager(mViewPager, 1, false);
        mViewPager.setAdapter(pagerAdapter);
        initListeners();
        onPageSelected(startPosition);
    }

    private void initViewPager() {
        setupViewPager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters. startPosition and viewModel are set before initViewPager builds the
        // adapter from startPosition, and mViewPager must already be bound by then.
        findViews();
        startPosition = getStartPage(savedInstanceState);
        viewModel = new ViewModelProvider(mActivity).get(SelectionViewModel.class);
        mEventBus = EventBusHelper.getInstance();
        prepareViews();
        initPresenter();
        initViewPager();
    }

    @Override
    protected ImageLoadPresenter createPresenter(ImageEditView view) {
        // The presenter receives this fragment as its ImageEditView. loadThumbnail and
        // clearThumbnailTask both route through it.
        return new ImageLoadPresenter(view);
    }

    @Override
    public void onSelectionChanged(MediaItem2 item, List<MediaItem2> list) {
        // Selection changes from the pages go straight to the host as onItemsSelected(item, list).
        host.onItemsSelected(item, list);
    }

    @Override
    public void loadThumbnail(MediaItem2 item, ImageView view, int width, int height) {
        presenter.applyImage(item, view, width, height);
    }

    @Override
    public void clearThumbnailTask(View view) {
        presenter.onViewClick(view);
    }

    public void notifyPageChanged(int position) {
        // pagerAdapter.getFragment(position) picks the page to redraw. Pages that are not a
        // BaseWallFragment, or whose wall adapter is null, are left alone.
        Fragment fragment = pagerAdapter.getFragment(position);
        if (fragment instanceof BaseWallFragment) {
            MediaSelectAdapter adapter = ((BaseWallFragment) fragment).getWallAdapter();
            if (adapter != null && getMediaItems() != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void unselectItem(int position, MediaItem2 item) {
        Fragment fragment = pagerAdapter.getFragment(position);
        if (fragment instanceof BaseWallFragment) {
            MediaSelectAdapter adapter = ((BaseWallFragment) fragment).getWallAdapter();
            if (adapter != null && getMediaItems() != null) {
                List<MediaItem2> items = adapter.getItems();
                if (items != null && !items.isEmpty()) {
                    // indexOf matches by equals, so the adapter's own element equal to item is the
                    // one deselected. For example, with items [A, B, C] and item B, pos is 1 and
                    // B's selected flag is cleared. An item not in the list gives -1, and nothing
                    // is cleared.
                    int pos = items.indexOf(item);
                    if (pos >= 0 && pos < items.size()) {
                        items.get(pos).setSelected(false);
                    }
                }
                // The redraw runs even when no item was found or the list was empty.
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void refreshPage(int position) {
        Fragment fragment = pagerAdapter.getFragment(position);
        if (fragment instanceof BaseWallFragment) {
            // Unlike notifyPageChanged, this skips the getMediaItems check and redraws any
            // BaseWallFragment page whose adapter is non-null.
            RecyclerView.Adapter adapter = ((BaseWallFragment) fragment).getWallAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

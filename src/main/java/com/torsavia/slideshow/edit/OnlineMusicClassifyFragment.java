/*
 * Shows a screen for choosing background music, with a collection tab and a download tab for
 * tracks, a two-page pager of category buttons, and buttons for a local music picker and a video
 * picker. MusicSelectPresenter runs audio playback and calls back into this view through
 * showMusicList, updatePlaybackProgress, updatePlayingTrack, setLoading and hideLoading.
 * showMusicList filters the list it receives by tabIndex, so selectTab stores the new tab before
 * it asks the presenter to playSelected. Clicks on list rows either select and play a ready track
 * or start its download, and onUseMusic posts the chosen track on the event bus and closes the
 * screen.
 */
package com.torsavia.slideshow.edit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.jalralin.baseutils.widget.ScrollOnOFFLinearLayoutManager;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.instashot.fragment.video.VideoPickerFragment;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torsavia.slideshow.edit.adapter.OnlineMusicAdapter;
import com.torsavia.slideshow.edit.loaddata.data.MusicData;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;
import com.torsavia.slideshow.edit.loaddata.UserSelectionStore;
import com.torsavia.slideshow.pick.MusicPickerActivity;
import com.torsavia.slideshow.utils.view.AudioSeekBar;
import com.torsavia.slideshow.utils.view.InputSurface;

import app.util.BundleBuilder;
import app.util.DensityUtils;
import app.util.DisplayUtils;

import app.model.SelectMusicEvent;

import com.jalralin.instashot.FeatureToggle;
import app.ui3.PrefsHelper;

import app.ui4.FragmentChecks;

import app.log.AppLogger;

import app.util2.AppToast;
import app.util2.AppUtils;
import app.util2.EventBusHelper;
import app.util2.ViewUtils;

import app.edit.presenter.MusicSelectPresenter;

import app.edit.view.MusicSelectView;

import notch.NotchPadding;
import notch.NotchSupport;

import slideshow.ui.ViewListPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

/**
 * Acts as the presenter's view, as the seek callback target of the player header's seek bar, as
 * the click listener for every button, and as the row action listener of OnlineMusicAdapter.
 */
public class OnlineMusicClassifyFragment extends BaseMvpFragment<MusicSelectView, MusicSelectPresenter> implements MusicSelectView, InputSurface.SeekCallbacks, View.OnClickListener, OnlineMusicAdapter.MusicActionListener {

    /**
     * 0 selects the collection tab and 1 the download tab; showMusicList and onFavoriteMusic
     * branch on it.
     */
    private int tabIndex = 0;
    /**
     * Stays null until onViewCreated runs, which is why the callbacks check it before use.
     */
    private OnlineMusicAdapter adapter;

    /**
     * Stops playback, then adds VideoPickerFragment over container R.id.r9 with the shared
     * player's current position in its arguments; the back stack entry lets back return here, and
     * any exception from the transaction is only printed.
     */
    private void openVideoPicker() {
        try {
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

            presenter.stopAudio();

            long currentPosition = MediaPlayerWrapper.getInstance().getCurrentPosition();

            Bundle bundle = BundleBuilder.create()
                    .putLong(StringDecoder.decode("", ""), currentPosition)
                    .getBundle();
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.v, R.anim.w, R.anim.v, R.anim.w)
                    .add(R.id.r9, Fragment.instantiate(context, VideoPickerFragment.class.getName(), bundle),
                            VideoPickerFragment.class.getName()).addToBackStack(VideoPickerFragment.class.getName()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the other two openers, this starts a separate activity and reuses the same enter/exit
     * animation pair for it.
     */
    private void openMusicPicker() {
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        presenter.stopAudio();

        startActivity(new Intent(context, MusicPickerActivity.class));
        activity.overridePendingTransition(R.anim.v, R.anim.w);
    }

    /**
     * Width is the screen width minus 48dp, e.g. a 1080px screen at density 3 gives 1080 − 144 =
     * 936px; the transparent window background leaves the layout's own background visible.
     */
    private void showMusicInfoDialog(final MusicData musicData) {
        if (musicData == null) return;
        // The views are looked up only after show(), because an AlertDialog installs its content
        // when it is first shown.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(R.layout.bt).show();

        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (DisplayUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 48.0F));
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView title = dialog.findViewById(R.id.ah_);
        final TextView info = dialog.findViewById(R.id.age);
        final TextView cancel = dialog.findViewById(R.id.ew);
        final TextView copy = dialog.findViewById(R.id.ez);

        // If the layout lacks any of the four views, the dialog stays open with no text and no
        // button listeners.
        if (title == null || info == null || cancel == null || copy == null) return;

        title.setText(musicData.musicName);
        info.setText(getString(R.string.mg, musicData.musicName, musicData.musician, musicData.link));

        cancel.setOnClickListener(v -> dialog.dismiss());
        // Copies the full formatted info text (name, musician, link) to the clipboard, shows a
        // toast and closes the dialog.
        copy.setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(StringDecoder.decode("", ""));
            cm.setPrimaryClip(ClipData.newPlainText("", info.getText()));

            AppToast.showText(context, context.getString(R.string.d9));
            dialog.dismiss();
        });
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * Bound through ButterKnife; the toolbar gets extra top margin in onNotchInfo.
     */
    @BindView(R.id.af_) View toolbar;
    @BindView(R.id.wi) View ivBack;

    /**
     * Header of the download tab: the label, the clickable area that calls selectTab(1), and the
     * underline shown when it is active.
     */
    @BindView(R.id.ahi) TextView tvDownload;
    @BindView(R.id.ajp) View viewDownload;
    @BindView(R.id.xy) View lineDownload;

    /**
     * Header of the collection tab, laid out like the download tab and tied to selectTab(0).
     */
    @BindView(R.id.ahf) TextView tvCollection;
    @BindView(R.id.ajm) View viewCollection;
    @BindView(R.id.xx) View lineCollection;

    @BindView(R.id.yb) View btnLocal;
    @BindView(R.id.yc) View btnExract;

    @BindView(R.id.a60) RecyclerView recyclerView;

    /**
     * Added as an adapter header only when the filtered list for the current tab is empty.
     */
    private View emptyHeaderView;
    View emptyIcon;
    TextView emptyText;

    /**
     * Inflated once in onViewCreated and handed to the adapter as its extra view;
     * updatePlaybackProgress updates its time text and seek bar.
     */
    private View playerHeaderView;
    private TextView playerTimeText;
    private AudioSeekBar seekBar;

    @BindView(R.id.ajx) ViewPager viewPager;
    @BindView(R.id.ak5) View viewPagerDot1;
    @BindView(R.id.ak6) View viewPagerDot2;

    @Override
    public void onClick(View v) {
        if (adapter != null) {
            adapter.cancelPendingTask();
        }

        presenter.stopAudio();

        switch (v.getId()) {
            case R.id.yb:
                openMusicPicker();
                break;
            case R.id.yc:
                openVideoPicker();
                break;
            case R.id.ajm:
                selectTab(0);
                break;
            case R.id.ajp:
                selectTab(1);
                break;
            // Twelve category ids, six on each pager page, each open OnlineMusicFragment with its
            // own decoded argument.
            case R.id.h6:
                openOnlineMusic(StringDecoder.decode("", ""));
                break;
            case R.id.hz:
                openOnlineMusic(StringDecoder.decode("", ""));
                break;
            case R.id.hi:
                openOnlineMusic(StringDecoder.decode("", ""));
                break;
            case R.id.g1:
                openOnlineMusic(StringDecoder.decode("", ""));
                break;
            case R.id.hy:
                openOnlineMusic(StringDecoder.decode("", ""));
                break;
            case R.id.g4:
                openOnlineMusic(StringDecoder.decode("", ""));
                break;
            case R.id.g3:
                openOnlineMusic(StringDecoder.decode("", ""));
                break;
            case R.id.gt:
                openOnlineMusic(StringDecoder.decode("", ""));
                break;
            case R.id.gv:
                openOnlineMusic(StringDecoder.decode("", ""));
                break;
            case R.id.h_:
                openOnlineMusic(StringDecoder.decode("", ""));
                break;
            case R.id.h3:
                openOnlineMusic(StringDecoder.decode("", ""));
                break;
            case R.id.g0:
                openOnlineMusic(StringDecoder.decode("", ""));
                break;
        }
    }

    /**
     * Returns early when an OnlineMusicFragment is already visible, so quick repeated taps don't
     * stack a second copy on R.id.r9.
     */
    private void openOnlineMusic(String url) {
        if (FragmentChecks.hasVisibleFragment(activity, OnlineMusicFragment.class))
            return;

        presenter.stopAudio();
        try {
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode("", ""), url);
            activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.v, R.anim.w, R.anim.v, R.anim.w)
                    .add(R.id.r9, Fragment.instantiate(context, OnlineMusicFragment.class.getName(), bundle),
                            OnlineMusicFragment.class.getName()).addToBackStack(OnlineMusicFragment.class.getName()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repaints both tab headers, and only when the tab actually changes does it pause playback,
     * log the switch and later scroll the list; selecting the current tab again still calls
     * playSelected.
     */
    private void selectTab(int selectTab) {
        viewPager.requestLayout();
        if (selectTab == 0) {
            tvCollection.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
            lineCollection.setVisibility(View.VISIBLE);
            tvDownload.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
            lineDownload.setVisibility(View.INVISIBLE);
        } else {
            tvCollection.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
            lineCollection.setVisibility(View.INVISIBLE);
            tvDownload.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
            lineDownload.setVisibility(View.VISIBLE);
        }
        boolean differ = false;
        if (tabIndex != selectTab) {
            // Pausing happens while tabIndex still holds the old tab.
            presenter.onPause();
            if (selectTab == 0) {
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else {
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }

            differ = true;
        }
        // Stored before playSelected, so any list the presenter delivers next is filtered for the
        // new tab.
        tabIndex = selectTab;
        presenter.playSelected();
        if (differ) {
            // A negative index, such as no match for the selected id, is clamped to 0, so the list
            // scrolls to its top.
            int playingPosition = adapter.indexOfServerId(adapter.getSelectedServerId());
            recyclerView.scrollToPosition(Math.max(playingPosition, 0));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.db;
    }

    @Override
    protected MusicSelectPresenter createPresenter(final MusicSelectView view) {
        return new MusicSelectPresenter(view);
    }

    /**
     * Pushes the toolbar below the display cutout.
     */
    @Override
    public void onNotchInfo(final NotchSupport.NotchInfo notchInfo) {
        super.onNotchInfo(notchInfo);
        NotchPadding.addTopMargin(toolbar, notchInfo);
    }

    /**
     * Builds the player header, the pager, the click wiring, the adapter and the empty header,
     * then ends with selectTab(0); the tab call comes last because it needs the bound views and
     * the presenter.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflated without a parent because the adapter attaches it later as its extra view.
        playerHeaderView = View.inflate(context, R.layout.ic, null);
        playerTimeText = playerHeaderView.findViewById(R.id.kf);
        seekBar = playerHeaderView.findViewById(R.id.da);
        // Routes drag, seek and progress events from the seek bar to onDragStateChanged, onSeek
        // and onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);

        List<View> views = new ArrayList<>();

        View pageView1 = LayoutInflater.from(getContext()).inflate(R.layout.h4, viewPager, false);
        View pageView2 = LayoutInflater.from(getContext()).inflate(R.layout.h5, viewPager, false);
        views.add(pageView1);
        views.add(pageView2);

        viewPager.setAdapter(new ViewListPagerAdapter(views));
        // Only keeps the two indicator dots in step with the visible page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPagerDot1.setSelected(position == 0);
                viewPagerDot2.setSelected(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Dot显示
        int currentItem = viewPager.getCurrentItem();
        // Set by hand because onPageSelected does not fire for the page that is shown first.
        viewPagerDot1.setSelected(currentItem == 0);
        viewPagerDot2.setSelected(currentItem == 1);

        // The page hint runs only when the feature toggle and the stored flag are both on;
        // showPageHint clears that flag, so it plays once.
        if (FeatureToggle.isEnabled() && PrefsHelper.getBoolSettingThree()) {
            viewPager.postDelayed(() -> showPageHint(), 500L);
        }

        // The six category buttons of the first page; the block below wires the six of the second
        // page.
        ViewUtils.setClickAction(pageView1.findViewById(R.id.hi), this);
        ViewUtils.setClickAction(pageView1.findViewById(R.id.g1), this);
        ViewUtils.setClickAction(pageView1.findViewById(R.id.hz), this);
        ViewUtils.setClickAction(pageView1.findViewById(R.id.h6), this);
        ViewUtils.setClickAction(pageView1.findViewById(R.id.g4), this);
        ViewUtils.setClickAction(pageView1.findViewById(R.id.hy), this);

        ViewUtils.setClickAction(pageView2.findViewById(R.id.gv), this);
        ViewUtils.setClickAction(pageView2.findViewById(R.id.g0), this);
        ViewUtils.setClickAction(pageView2.findViewById(R.id.h_), this);
        ViewUtils.setClickAction(pageView2.findViewById(R.id.h3), this);
        ViewUtils.setClickAction(pageView2.findViewById(R.id.g3), this);
        ViewUtils.setClickAction(pageView2.findViewById(R.id.gt), this);

        ViewUtils.setClickAction(viewCollection, this);
        ViewUtils.setClickAction(viewDownload, this);

        ViewUtils.setClickAction(btnLocal, this);
        ViewUtils.setClickAction(btnExract, this);

        ivBack.setOnClickListener(this::onBackClick);

        adapter = new OnlineMusicAdapter(context, this, this, recyclerView, playerHeaderView);
        // This manager lets the seek callbacks turn vertical scrolling off and on.
        ScrollOnOFFLinearLayoutManager linearLayoutManager = new ScrollOnOFFLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        // Row taps go to onItemClicked, which chooses between playing and downloading.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                OnlineMusicClassifyFragment.this.onItemClicked(position);
            }
        });
        // With nested scrolling off, the list does not pass its scroll along to parent layouts.
        recyclerView.setNestedScrollingEnabled(false);

        emptyHeaderView = getLayoutInflater().inflate(R.layout.c3,null);
        emptyIcon = emptyHeaderView.findViewById(R.id.aju);
        emptyText = emptyHeaderView.findViewById(R.id.ahs);

        // The screen always opens on the collection tab; because tabIndex is already 0, no pause
        // or scroll happens here.
        selectTab(0);
    }

    private void onBackClick(View view) {
        popFragment(OnlineMusicClassifyFragment.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.unregisterListener();
        }
    }

    /**
     * Shows the full list and cancels all downloads, then replaces it with the subset for the
     * current tab.
     */
    @Override
    public void showMusicList(List<MusicData> musicDataList) {
        if (adapter != null) {
            adapter.setNewData(musicDataList);
            adapter.cancelAllDownloads();

            List<MusicData> dataList = new ArrayList<>();
            if (tabIndex == 0) {
                // Collection tab: for each stored name in order, every track whose serverID equals
                // it is appended, so duplicate names or duplicate ids give duplicate rows.
                List<String> mNames = UserSelectionStore.getInstance(context).getNames();
                if (mNames != null && mNames.size() > 0) {
                    for (String str : mNames) {
                        if (musicDataList != null && musicDataList.size() > 0) {
                            for (MusicData data : musicDataList) {
                                if (data.serverData != null && str.equals(data.serverData.serverID))
                                    dataList.add(data);
                            }
                        }
                    }
                    // Reversed so the tracks of the last stored name come first, e.g. names [a, b,
                    // c] yield rows c, b, a.
                    if (dataList.size() > 1)
                        Collections.reverse(dataList);
                }
            } else {
                if (musicDataList != null && musicDataList.size() > 0) {
                    for (MusicData data : musicDataList) {
                        // Download tab: keeps tracks the adapter reports as ready, newest file
                        // first.
                        if (adapter.isMusicReady(data)) {
                            dataList.add(data);
                            // most recently modified files first
                            Collections.sort(dataList, new Comparator<MusicData>() {
                                @Override
                                public int compare(MusicData data, MusicData data1) {
                                    File file1 = new File(ServerPathBuilder.getPathForData(data.serverData));
                                    File file2 = new File(ServerPathBuilder.getPathForData(data1.serverData));
                                    // Descending by modification time: a file modified at 200 and
                                    // one at 100 give compare(100, 200) = −1, so the newer one
                                    // sorts first; if either file is missing the pair counts as
                                    // equal.
                                    if (file1.exists() && file2.exists()) {
                                        return Long.compare(file2.lastModified(), file1.lastModified());
                                    }
                                    return 0;
                                }
                            });
                        }
                    }
                }
            }
            adapter.setNewData(dataList);
            // The empty header is always removed first, so adding it again never shows two copies;
            // its text is R.string.ik on the collection tab and R.string.il on the download tab.
            if (dataList.size() > 0)
            {
                adapter.removeHeaderView(emptyHeaderView);
            }
            else
            {
                adapter.removeHeaderView(emptyHeaderView);
                adapter.addHeaderView(emptyHeaderView);
                emptyText.setText(getString(tabIndex == 0?R.string.ik :R.string.il));
            }
        }
    }

    @Override
    public void onFavoriteMusic(MusicData data) {
        presenter.toggleFavorite(data);
        if (tabIndex == 0) {
            reloadMusicList();
            if (presenter.isAudioPlaying()) {
                final String selectServerId = adapter.getSelectedServerId();
                if (data.serverData != null && !TextUtils.isEmpty(data.serverData.serverID) && data.serverData.serverID.equals(selectServerId)) {
                    presenter.onPause();
                }
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayPauseMusic(MusicData data) {
        presenter.togglePlay(ServerPathBuilder.getPathForData(data.serverData));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.cancelPendingTask();
        }
    }

    /**
     * Makes the same presenter call that selectTab uses.
     */
    public void reloadMusicList() {
        presenter.playSelected();
    }

    @Override
    public void onUseMusic(MusicData data) {

        SelectMusicEvent event = new SelectMusicEvent(ServerPathBuilder.getPathForData(data.serverData), data.musicName, data.duration);
        EventBusHelper.getInstance().postEvent(event);

        popFragment(OnlineMusicClassifyFragment.class);
    }

    @Override
    public void onSeek(InputSurface ruler, float progress, int state) {
        if (recyclerView != null && recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof ScrollOnOFFLinearLayoutManager) {
            ((ScrollOnOFFLinearLayoutManager)recyclerView.getLayoutManager()).setVerticalScrollEnabled(true);
        }
    }

    @Override
    public void onDragStateChanged(InputSurface ruler, boolean scrubbing) {
        if (recyclerView != null && recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof ScrollOnOFFLinearLayoutManager) {
            ((ScrollOnOFFLinearLayoutManager)recyclerView.getLayoutManager()).setVerticalScrollEnabled(false);
        }
    }

    @Override
    public void onSelectMusic(final MusicData data) {
        showMusicInfoDialog(data);
    }

    @Override
    public void onProgressChanged(InputSurface ruler, float progress) {
        presenter.seekAudio(progress);
    }

    @Override
    public void updatePlaybackProgress(int progress) {
        final boolean isAudioPlaying = presenter.isAudioPlaying();
        seekBar.setProgress((float) progress / presenter.getProgress());
        playerTimeText.setText(AppUtils.formatDuration(progress));
        // Clears the adapter's playing flag once playback has stopped at position 0.
        if (!isAudioPlaying && progress == 0) {
            hideLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (adapter != null) {
            adapter.setPlaying(false);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (adapter != null) {
            adapter.setPlaying(isLoading);
        }
    }

    @Override
    public void updatePlayingTrack(int duration, String path) {
        if (seekBar != null && !TextUtils.isEmpty(path)) {
            seekBar.setAudio(path, duration * 1000);
        }
        if (adapter != null) {
            adapter.setExtraView(playerHeaderView);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Slides to the second page and, after 500ms, back to the first, then clears the stored flag
     * so the hint does not repeat.
     */
    private void showPageHint() {
        viewPager.setCurrentItem(1, true);
        viewPager.postDelayed(() -> selectFirstPage(), 500L);
        PrefsHelper.setBoolSettingThree(false);
    }

    private void selectFirstPage() {
        viewPager.setCurrentItem(0, true);
    }

    /**
     * A null row does nothing. A ready track without a server id is ignored; otherwise it becomes
     * selected and starts playing unless it is already selected, so tapping the selected track
     * again changes nothing. A track that is not ready starts downloading.
     */
    public void onItemClicked(int position) {
        final MusicData musicData = adapter.getMusicAt(position);
        if (musicData == null) return;

        if (adapter.isMusicReady(musicData))  {
            if (musicData.serverData == null || musicData.serverData.serverID == null) return;
            final String selectServerId = adapter.getSelectedServerId();
            if (!musicData.serverData.serverID.equals(selectServerId)) {
                adapter.setSelectedServerId(musicData.serverData.serverID);
                presenter.togglePlay(ServerPathBuilder.getPathForData(musicData.serverData));
            }
        } else {
            adapter.startDownload(musicData);
        }
    }
}

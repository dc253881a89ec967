/*
 * Runs the home screen. On creation it builds a theme list whose header row holds the recent-video
 * strip, wires the create, settings and "more" buttons, then asks the presenter to load saved
 * videos and the shared LoadManager for the template groups. The groups reach the list either at
 * once, if already loaded, or later through onModelLoaded with type 3. That is why the activity
 * registers as a model listener before loading and unregisters in onDestroy. Every secondary page
 * (project page, theme list, media selection, video details) is added over container r9 on the
 * back stack. The bottom bar's visibility is kept as a bitmask of callers that hid it.
 */
package com.jalralin.instashot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.appwall.fragment.VideoSelectionCenterFragment;
import com.jalralin.instashot.fragment.video.VideoDetailsFragment;
import com.jalralin.startup.EditorInitializer;
import com.torsavia.slideshow.SettingActivity;
import com.torsavia.slideshow.edit.ProjectFragment;
import com.torsavia.slideshow.edit.ThemeListFragment;
import com.torsavia.slideshow.edit.adapter.HomeThemeAdapter;
import com.torsavia.slideshow.edit.adapter.RecentVideoApdater;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ModelListener;
import com.torsavia.slideshow.edit.loaddata.data.TemplateGroupData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import app.gallery.ThumbnailLoader;
import backpress.BackPressable;
import app.model.Selection;
import app.mvp.view.ActivityListView;
import app.ui4.FragmentChecks;
import app.util.BundleBuilder;
import app.video.MainPresenter;
import jp.co.cyberagent.android.gpuimage.entity.BaseData;
import model.MediaItem2;
import model.VideoItem;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;

/**
 * The home screen: the theme groups ({@link HomeThemeAdapter}) below the recent videos that
 * {@link MainPresenter} loads ({@link RecentVideoApdater}), a create button, and a full-screen
 * layer for the saved videos, the theme pages, media selection and video details.
 */
public class MainActivity extends AbstractMvpActivity<ActivityListView, MainPresenter>
        implements ActivityListView, ThumbnailLoader<MediaItem2>, ModelListener {
    private View tabBar;
    private View recentLayout;
    private RecyclerView recentList;
    private RecentVideoApdater recentAdapter;
    private HomeThemeAdapter themeAdapter;
    // Bit i set: caller i asked to hide the bottom bar
    private int tabBarHiddenBy;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected MainPresenter createPresenter(ActivityListView view) {
        return new MainPresenter(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a presenter none of the steps below can run, since processCreate, the draft
        // check and the video load all go through it, so the screen stays unwired.
        if (presenter == null) {
            return;
        }
        tabBar = findViewById(R.id.main_bottom_bar);
        RecyclerView themeList = findViewById(R.id.main_theme_list);
        themeList.setLayoutManager(new LinearLayoutManager(this));
        // The header is inflated with themeList as parent only for its layout params, not attached
        // (false), because the theme adapter takes it as its header view below, so the recent
        // strip scrolls with the theme groups.
        View header = getLayoutInflater().inflate(R.layout.main_header, themeList, false);
        recentLayout = header.findViewById(R.id.main_recent_layout);
        recentList = header.findViewById(R.id.main_recent);
        recentList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recentAdapter = new RecentVideoApdater(this, this);
        // A tap on a recent video opens its file path in the details page; position is the recent
        // adapter's own index, so it maps straight to getItem.
        recentAdapter.setOnItemClickListener((adapter, view, position) -> openVideo(recentAdapter.getItem(position).getPath()));
        recentList.setAdapter(recentAdapter);
        header.findViewById(R.id.main_recent_more).setOnClickListener(v -> showFullScreen(new ProjectFragment()));
        themeAdapter = new HomeThemeAdapter(this);
        themeAdapter.addHeaderView(header);
        // Only clicks on child views inside a theme row open that group's page.
        themeAdapter.setOnItemChildClickListener((adapter, view, position) -> showThemeGroup(themeAdapter.getItem(position)));
        themeList.setAdapter(themeAdapter);
        findViewById(R.id.main_create).setOnClickListener(v -> {
            // The editor is reset before the media selection opens; onEvent(Selection) makes the
            // same reset with the same three flags before opening the selection for a picked
            // theme.
            EditorInitializer.resetEditor(this, true, false, false);
            showFullScreen(new VideoSelectionCenterFragment());
        });
        findViewById(R.id.main_setting).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        presenter.processCreate(getIntent(), getIntent().getExtras(), savedInstanceState);
        // The listener is registered before loadTemplates so the finished load can reach
        // onModelLoaded; when the templates are already present they are shown now instead of
        // waiting for a callback.
        LoadManager.getInstance().addModelListener(this);
        if (LoadManager.getInstance().isTemplateLoaded()) {
            showThemes();
        } else {
            LoadManager.getInstance().loadTemplates();
        }
        // Only a fresh start looks at an interrupted export; after recreation from saved state the
        // check is skipped, so a rotation does not open the result page again.
        if (savedInstanceState == null) {
            resumeLastSave();
        }
        presenter.requestVideoLoad();
    }

    /** An export that stopped before its result: dropped after a day, else its result page opens again. */
    private void resumeLastSave() {
        // Nothing is checked until the presenter is ready. When restoreDraft reports true the
        // saved draft is cleared; otherwise a clip still selected from the export reopens
        // VideoResultActivity.
        if (!presenter.isReady()) {
            return;
        }
        if (presenter.restoreDraft()) {
            presenter.clearDraft();
        } else if (presenter.getSelectedClip() != null) {
            startActivity(new Intent(this, VideoResultActivity.class));
        }
    }

    private void showThemes() {
        // The groups are copied into a new ArrayList before the adapter gets them, then the whole
        // list is redrawn.
        themeAdapter.setData(new ArrayList<>(LoadManager.getInstance().templateClient.getGroups()));
        themeAdapter.notifyDataSetChanged();
    }

    private void showThemeGroup(TemplateGroupData group) {
        // The group name travels under ThemeListFragment.groupNameKey, which is how the theme page
        // knows which group to show.
        Bundle args = BundleBuilder.create().putString(ThemeListFragment.groupNameKey, group.groupName).getBundle();
        showFullScreen(Fragment.instantiate(this, ThemeListFragment.class.getName(), args));
    }

    @Override
    public void onModelLoaded(int type, BaseData data) {
        // Only model type 3 refreshes the theme groups; every other type is ignored here.
        if (type == 3) {
            showThemes();
        }
    }

    /** A theme picked on the home, the theme list or the theme pages opens the media selection with it. */
    @Subscribe
    public void onEvent(Selection selection) {
        EditorInitializer.resetEditor(this, true, false, false);
        // Arriving from the event bus, a selection resets the editor, then opens the media
        // selection with three arguments: a fixed true flag, whether the pick came from a detail
        // page, and the theme's server data as a parcelable.
        Bundle args = BundleBuilder.create().putBoolean(StringDecoder.decode("", ""), true)
                .putBoolean(StringDecoder.decode("", ""), selection.fromDetail)
                .putParcelable(StringDecoder.decode("", ""), selection.serverData).getBundle();
        showFullScreen(Fragment.instantiate(this, VideoSelectionCenterFragment.class.getName(), args));
    }

    @Override
    public void loadThumbnail(MediaItem2 item, ImageView imageView, int width, int height) {
        presenter.loadThumbnail(item, imageView, width, height);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate, so template loads finishing after destruction no
        // longer reach this activity; themeAdapter is checked because onCreate returns before
        // creating it when there is no presenter.
        LoadManager.getInstance().removeModelListener(this);
        if (themeAdapter != null) {
            themeAdapter.release();
        }
    }

    @Override
    public void onBackPressed() {
        // the page on top (the project page in select mode, say) takes the back key first
        List<Fragment> pages = getSupportFragmentManager().getFragments();
        // Walks the pages from the last added back to the first and asks only the first visible
        // BackPressable. If it consumes the key nothing else happens; if not, the loop stops and
        // the default handling pops the back stack, so a lower BackPressable never gets the key.
        for (int i = pages.size() - 1; i >= 0; i--) {
            Fragment page = pages.get(i);
            if (page instanceof BackPressable && page.isVisible()) {
                if (((BackPressable) page).onBackPressed()) {
                    return;
                }
                break;
            }
        }
        super.onBackPressed();
    }

    private void showFullScreen(Fragment fragment) {
        // Pages are added, not replaced, so the home stays beneath them; each is tagged with its
        // class name and pushed on the back stack so back removes it, and commitAllowingStateLoss
        // lets this run even after the state was saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.r9, fragment, fragment.getClass().getName())
                .addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public void showEntriesAt(List<VideoItem> items, int index) {
        recentAdapter.setNewData(items);
        // The strip hides when there are no recent videos, but its section stays while drafts
        // remain: items empty and index 2 keep the layout visible with an empty strip, and only
        // items empty and index 0 hide it.
        recentList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        // index: the number of drafts, which the saved-videos page behind "All" also holds
        recentLayout.setVisibility(items.isEmpty() && index <= 0 ? View.GONE : View.VISIBLE);
    }

    /** Plays the saved video at the given path in the video details page. */
    public void openVideo(String path) {
        // Only one details page at a time: a tap while one is open does nothing.
        if (FragmentChecks.hasFragment(this, VideoDetailsFragment.class)) {
            return;
        }
        View container = findViewById(R.id.r9);
        // The page gets container r9's size, read when the tap happens, as the largest size it may
        // give the preview.
        Bundle args = BundleBuilder.create().putInt("Key.Preview.Max.Width", container.getWidth())
                .putInt("Key.Preview.Max.Height", container.getHeight())
                .putString("Key.Video.Preview.Path", path).getBundle();
        showFullScreen(Fragment.instantiate(this, VideoDetailsFragment.class.getName(), args));
    }

    /**
     * Shows or hides the bottom bar for one caller (the number names the caller: 2 feedback, 3 share,
     * 4 template page, 5 media selection); the bar shows only while no caller hides it.
     */
    public void setViewVisibility(int caller, int visibility) {
        // Each caller owns bit 1 << caller. Example: caller 3 hides, mask 8; caller 5 hides, mask
        // 40; caller 3 shows, mask 32, still nonzero, so the bar stays gone until caller 5 shows
        // too. Callers 0 to 31 get distinct bits; Java masks the shift count to five bits, so
        // caller 32 would share caller 0's bit.
        if (visibility == View.VISIBLE) {
            tabBarHiddenBy &= ~(1 << caller);
        } else {
            tabBarHiddenBy |= 1 << caller;
        }
        tabBar.setVisibility(tabBarHiddenBy == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * This and the next two methods have the same effect as setViewVisibility, so each call counts
     * per caller in the same mask.
     */
    public void setItemVisibility(int caller, int visibility) {
        setViewVisibility(caller, visibility);
    }

    public void setPageState(int caller, int visibility) {
        setViewVisibility(caller, visibility);
    }

    public void setTabVisibility(int caller, int visibility) {
        setViewVisibility(caller, visibility);
    }
}

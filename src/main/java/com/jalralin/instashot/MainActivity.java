package com.jalralin.instashot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.appwall.fragment.VideoSelectionCenterFragment;
import com.jalralin.instashot.fragment.video.VideoDetailsFragment;
import com.torsavia.slideshow.SettingActivity;
import com.torsavia.slideshow.edit.ProjectFragment;
import com.torsavia.slideshow.edit.ThemeListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.mvp.view.ActivityListView;
import app.ui4.FragmentChecks;
import app.util.BundleBuilder;
import app.video.MainPresenter;
import model.VideoItem;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * The home screen: the projects page or the themes page above a tab bar, the recent videos that
 * {@link MainPresenter} loads, and a full-screen layer for media selection and video details.
 */
public class MainActivity extends AbstractMvpActivity<ActivityListView, MainPresenter> implements ActivityListView {
    private View tabBar;
    private RecyclerView recentList;
    private final List<VideoItem> recentVideos = new ArrayList<>();
    // Bit i set: caller i asked to hide the tab bar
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
        if (presenter == null) {
            return;
        }
        tabBar = findViewById(R.id.main_tab_bar);
        recentList = findViewById(R.id.main_recent);
        recentList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recentList.setAdapter(new RecentAdapter());
        findViewById(R.id.main_tab_project).setOnClickListener(v -> showPage(new ProjectFragment()));
        findViewById(R.id.main_tab_theme).setOnClickListener(v -> showPage(new ThemeListFragment()));
        findViewById(R.id.main_tab_create).setOnClickListener(v -> showFullScreen(new VideoSelectionCenterFragment()));
        findViewById(R.id.main_tab_setting).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        if (savedInstanceState == null) {
            showPage(new ProjectFragment());
        }
        presenter.processCreate(getIntent(), getIntent().getExtras(), savedInstanceState);
        presenter.requestVideoLoad();
    }

    private void showPage(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    private void showFullScreen(Fragment fragment) {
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
        recentVideos.clear();
        recentVideos.addAll(items);
        recentList.getAdapter().notifyDataSetChanged();
        recentList.setVisibility(recentVideos.isEmpty() ? View.GONE : View.VISIBLE);
        if (!recentVideos.isEmpty()) {
            recentList.scrollToPosition(Math.max(0, Math.min(index, recentVideos.size() - 1)));
        }
    }

    /** Plays the saved video at the given path in the video details page. */
    public void openVideo(String path) {
        if (FragmentChecks.hasFragment(this, VideoDetailsFragment.class)) {
            return;
        }
        View container = findViewById(R.id.r9);
        Bundle args = BundleBuilder.create().putInt("Key.Preview.Max.Width", container.getWidth())
                .putInt("Key.Preview.Max.Height", container.getHeight())
                .putString("Key.Video.Preview.Path", path).getBundle();
        showFullScreen(Fragment.instantiate(this, VideoDetailsFragment.class.getName(), args));
    }

    /**
     * Shows or hides the tab bar for one caller (the number names the caller: 2 feedback, 3 share,
     * 4 template page, 5 media selection); the bar shows only while no caller hides it.
     */
    public void setViewVisibility(int caller, int visibility) {
        if (visibility == View.VISIBLE) {
            tabBarHiddenBy &= ~(1 << caller);
        } else {
            tabBarHiddenBy |= 1 << caller;
        }
        tabBar.setVisibility(tabBarHiddenBy == 0 ? View.VISIBLE : View.GONE);
    }

    public void setItemVisibility(int caller, int visibility) {
        setViewVisibility(caller, visibility);
    }

    public void setPageState(int caller, int visibility) {
        setViewVisibility(caller, visibility);
    }

    public void setTabVisibility(int caller, int visibility) {
        setViewVisibility(caller, visibility);
    }

    private class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String path = recentVideos.get(position).getPath();
            ((TextView) holder.itemView).setText(new File(path).getName());
            holder.itemView.setOnClickListener(v -> openVideo(path));
        }

        @Override
        public int getItemCount() {
            return recentVideos.size();
        }
    }
}

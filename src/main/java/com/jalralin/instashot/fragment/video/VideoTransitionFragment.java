/*
 * Builds a row for each transition in the groups the presenter supplies and lets the user pick
 * one, then tune its duration and speed with two seek bars. Each bar reports only when the touch
 * ends: duration as bar progress plus progressMin, speed through speedMapper's inverse curve,
 * while the presenter sets the bars back through setProgress and setSpeedProgress. Each row's tag
 * is its StickerInfo object, and the highlight is matched by object identity. previewing mirrors
 * whether the edit panel is shown.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.instashot.common.StickerInfo;
import com.jalralin.instashot.common.TemplateGroupInfo;
import com.jalralin.mvp.presenter.VideoTransitionPresenter;

import java.util.List;

import app.mvp.view.CanvasEditView;
import app.ui4.FragmentUtils;
import app.util2.SegmentedCurve;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * The transitions panel: the transitions of VideoTransitionPresenter's catalogue by group, the
 * duration and speed bars of the chosen transition, play, apply to all and apply.
 */
public class VideoTransitionFragment extends BaseTimelineFragment<CanvasEditView, VideoTransitionPresenter>
        implements CanvasEditView {
    private static final String TAG = "VideoTransitionFragment";

    /**
     * Curve between bar progress and speed; inverseAt turns the speed bar's progress into the
     * speed given to the presenter.
     */
    private final SegmentedCurve speedMapper = new SegmentedCurve();
    private LinearLayout listLayout;
    private View panelLayout;
    private SeekBar durationSeekBar;
    private SeekBar speedSeekBar;
    private TextView nameText;
    private View loadingView;
    private View retryButton;
    private View applyAllButton;
    private View applyButton;
    private View playButton;
    /**
     * True until showTransitionPanel sets it; isPreviewing reads it.
     */
    private boolean previewing = true;
    /**
     * Lower end of the duration range; the bar itself runs from 0, so values are shifted by this
     * amount in both directions.
     */
    private int progressMin;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_transition;
    }

    @Override
    protected VideoTransitionPresenter createPresenter(CanvasEditView view) {
        return new VideoTransitionPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listLayout = view.findViewById(R.id.video_transition_list);
        panelLayout = view.findViewById(R.id.video_transition_panel);
        durationSeekBar = view.findViewById(R.id.video_transition_duration);
        speedSeekBar = view.findViewById(R.id.video_transition_speed);
        nameText = view.findViewById(R.id.video_transition_name);
        loadingView = view.findViewById(R.id.video_transition_loading);
        retryButton = view.findViewById(R.id.video_transition_retry);
        applyAllButton = view.findViewById(R.id.video_transition_apply_all);
        applyButton = view.findViewById(R.id.video_transition_apply);
        playButton = view.findViewById(R.id.video_transition_play);
        super.onViewCreated(view, savedInstanceState);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Only the position at release is sent, with the offset added back: with range
                // 200..2000 and the thumb at 300 the presenter gets 500.
                presenter.seekTo(bar.getProgress() + progressMin);
            }
        });
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The speed is sent only on release, converted from progress through the curve.
                presenter.setClipSpeed(speedMapper.inverseAt(bar.getProgress()));
            }
        });
        playButton.setOnClickListener(v -> presenter.togglePlay());
        applyAllButton.setOnClickListener(v -> presenter.applyChanges());
        applyButton.setOnClickListener(v -> presenter.canSwitch());
    }

    @Override
    public boolean isViewReady() {
        return isAdded() && getView() != null;
    }

    @Override
    public void setDownloading(String id, boolean downloading) {
        // The id is not looked at; the single loading view stands for any download.
        loadingView.setVisibility(downloading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setButtonsEnabled(boolean enabled, boolean visible) {
        durationSeekBar.setEnabled(enabled);
        speedSeekBar.setEnabled(enabled);
        // INVISIBLE, not GONE, so the bars keep their space in the layout.
        durationSeekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        speedSeekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setLoading(boolean loading) {
        // setDownloading, setLoading and setDownloadProgress all drive this one view, so the most
        // recent call decides whether it shows.
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSeekEnabled(boolean enabled) {
        durationSeekBar.setEnabled(enabled);
    }

    @Override
    public void setRetryVisible(boolean visible) {
        retryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showStickerDetail(StickerInfo info) {
        // A null info clears the name.
        nameText.setText(info != null ? info.name : "");
    }

    @Override
    public void setGroups(List<TemplateGroupInfo> groups) {
        // Rows are rebuilt from scratch on each call, so any highlight is lost until showSticker
        // runs again.
        listLayout.removeAllViews();
        for (TemplateGroupInfo group : groups) {
            // A group with no items adds no rows.
            if (group.items == null) {
                continue;
            }
            for (StickerInfo item : group.items) {
                TextView itemView = new TextView(getContext());
                itemView.setText(item.name);
                // setPadding takes pixels, so the 16 is not scaled for screen density.
                itemView.setPadding(16, 16, 16, 16);
                // The tag is the same StickerInfo object that showSticker later compares with ==.
                itemView.setTag(item);
                // The tap hands the item to loadClip together with setLoading as the callback for
                // the loading view.
                itemView.setOnClickListener(v -> presenter.loadClip(item, this::setLoading));
                listLayout.addView(itemView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public void setPosition(long position) {
        updatePosition(position);
    }

    @Override
    public void setProgress(float progress) {
        // Converts an absolute value to bar progress by truncating and subtracting progressMin,
        // e.g. 1234.9 with a minimum of 200 gives 1034; setProgressRange must run first for the
        // shift to be right.
        durationSeekBar.setProgress((int) progress - progressMin);
    }

    @Override
    public void setTrimEnabled(boolean enabled) {
        durationSeekBar.setEnabled(enabled);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        durationSeekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showSticker(StickerInfo info, boolean selected) {
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            View child = listLayout.getChildAt(i);
            // Identity, not equals: only the exact object given to setGroups lights up, and with
            // selected false every row is cleared.
            child.setSelected(selected && child.getTag() == info);
        }
        showStickerDetail(info);
    }

    @Override
    public void setDownloadProgress(float progress) {
        // Any progress below 1 counts as still downloading.
        loadingView.setVisibility(progress < 1f ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showResult(boolean success, String message, int code) {
        // Only failures are shown; the code is not used.
        if (!success) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setProgressRange(int min, int max) {
        // e.g. min 200 and max 2000 make the bar run 0..1800.
        progressMin = min;
        durationSeekBar.setMax(max - min);
    }

    @Override
    public boolean isPreviewing() {
        return previewing;
    }

    @Override
    public void setSpeedProgress(float progress) {
        speedSeekBar.setProgress((int) progress);
    }

    @Override
    public void setApplyAllVisible(boolean visible) {
        applyAllButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showTransitionPanel(boolean show) {
        // Panel visibility and the previewing flag are set together.
        previewing = show;
        panelLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableTransitionList(boolean enabled) {
        // Enables or disables every transition row at once.
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            listLayout.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void removeFragment(Class<?> cls) {
        FragmentUtils.popFragmentByClass(hostActivity, cls);
    }
}

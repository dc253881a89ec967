/*
 * Edits the selected picture-in-picture clip and keeps the host activity's timeline bar and time
 * labels in step with PipEditPresenter. The two seek bars send the user's position divided by 100
 * to setAlpha and setBrightness, and setOpacity and setBrightness map values back onto the bars.
 * Colour swatches, split, crop reset and apply also call the presenter. Every call that touches
 * the timeline bar first checks it for null, and the labels are written through
 * ViewUtils.setTextSafe. Durations end in setDurationUs, positions in setAnimationTime, and the
 * playing, seeking and animating states in setInteractive.
 */
package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.instashot.entity.ColorEntity;
import com.jalralin.mvp.presenter.PipEditPresenter;
import com.jalralin.track.seekbar.TimelineSeekBar;

import app.mvp.view2.ImageEditView;
import app.util.FragmentRevealUtils;
import app.util.TimeUtils;
import app.util2.ViewUtils;
import slideshow.videomaker.music.photoslideshow.R;

import java.util.List;

/**
 * The pip edit panel: opacity, brightness, colours, split and crop reset of the selected pip clip,
 * driven by PipEditPresenter; the editor's timeline and time labels follow it.
 */
public class PipEditFragment extends BaseVideoFragment<ImageEditView, PipEditPresenter>
        implements ImageEditView {
    private static final String TAG = "PipEditFragment";

    private SeekBar opacitySeekBar;
    private SeekBar brightnessSeekBar;
    private LinearLayout colorList;
    private TimelineSeekBar timelineSeekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Index of the highlighted swatch in colorList, or -1 when none is highlighted.
     */
    private int selectedColor = -1;
    private int clipCount;
    private boolean playing;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pip_edit;
    }

    @Override
    protected PipEditPresenter createPresenter(ImageEditView view) {
        return new PipEditPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These three views are looked up on the host activity, not on this fragment's view; if
        // the host lacks them the result is null, which the timeline calls below check for.
        timelineSeekBar = hostActivity.findViewById(R.id.aeu);
        currentTimeText = hostActivity.findViewById(R.id.afm);
        totalTimeText = hostActivity.findViewById(R.id.total_clips_duration);
        opacitySeekBar = view.findViewById(R.id.pip_edit_opacity_seekbar);
        brightnessSeekBar = view.findViewById(R.id.pip_edit_brightness_seekbar);
        colorList = view.findViewById(R.id.pip_edit_color_list);
        opacitySeekBar.setOnSeekBarChangeListener(new ProgressListener() {
            @Override
            void onUserProgress(int progress) {
                presenter.setAlpha(progress / 100.0f);
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new ProgressListener() {
            @Override
            void onUserProgress(int progress) {
                presenter.setBrightness(progress / 100.0f);
            }
        });
        view.findViewById(R.id.pip_edit_btn_split_left).setOnClickListener(v -> presenter.splitAtPlayhead(true));
        view.findViewById(R.id.pip_edit_btn_split_right).setOnClickListener(v -> presenter.splitAtPlayhead(false));
        view.findViewById(R.id.pip_edit_btn_reset).setOnClickListener(v -> presenter.resetCrop());
        // The panel closes only when canApply returns true; otherwise it stays open.
        view.findViewById(R.id.pip_edit_btn_apply).setOnClickListener(v -> {
            if (presenter.canApply()) {
                FragmentRevealUtils.removeFragment(hostActivity, PipEditFragment.class);
            }
        });
    }

    /**
     * Passes on only user-made changes, so setOpacity and setBrightness moving the bars from code
     * do not call the presenter again.
     */
    private abstract static class ProgressListener implements SeekBar.OnSeekBarChangeListener {
        abstract void onUserProgress(int progress);

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                onUserProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Highlights at most the child at index and clears every other one; an index of -1 or past the
     * end clears them all.
     */
    private void selectColor(int index) {
        for (int i = 0; i < colorList.getChildCount(); i++) {
            colorList.getChildAt(i).setSelected(i == index);
        }
        selectedColor = index;
    }

    @Override
    public void setOpacity(float opacity) {
        // Inverse of the drag mapping: 0.75 on a bar whose max is 100 gives position 75.
        opacitySeekBar.setProgress(Math.round(opacity * opacitySeekBar.getMax()));
    }

    @Override
    public void setBrightness(float brightness) {
        brightnessSeekBar.setProgress(Math.round(brightness * brightnessSeekBar.getMax()));
    }

    @Override
    public void showFilters(List<ColorEntity> colorEntities) {
        colorList.removeAllViews();
        for (int i = 0; i < colorEntities.size(); i++) {
            ColorEntity entity = colorEntities.get(i);
            View swatch = new View(requireContext());
            // Each swatch is a 32dp square; at a density of 3.0 that is 96 pixels.
            int size = Math.round(32 * getResources().getDisplayMetrics().density);
            swatch.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            // A swatch shows the entity's first colour; with null or empty colors it gets no
            // background colour.
            if (entity.colors != null && entity.colors.length > 0) {
                swatch.setBackgroundColor(entity.colors[0]);
            }
            final int index = i;
            swatch.setOnClickListener(v -> {
                // The highlight moves only if the presenter accepts the colours, so a refused
                // colour leaves the previous selection in place.
                if (presenter.applyColor(entity.colors)) {
                    selectColor(index);
                }
            });
            colorList.addView(swatch);
        }
    }

    @Override
    public void resetFilter() {
        selectColor(-1);
    }

    @Override
    public boolean isReady() {
        return isAdded() && getView() != null;
    }

    @Override
    public void setClipTime(int clipIndex, long duration) {
        // clipIndex is ignored; the total-duration label shows the given duration.
        setDurationUs(duration);
    }

    @Override
    public int getSelectedIndex() {
        // Returns -1 when the host has no timeline bar.
        return timelineSeekBar != null ? timelineSeekBar.getSelectClipIndex() : -1;
    }

    @Override
    public void setSeekable(boolean b) {
        if (timelineSeekBar != null) {
            timelineSeekBar.setAllowSeek(b);
        }
    }

    @Override
    public void setPosition(long currentPosition) {
        setAnimationTime(currentPosition);
    }

    @Override
    public void clearView() {
        // The whole timeline is back in the player, so the seek bar is brought in line with it.
        refresh();
    }

    @Override
    public void refresh() {
        if (timelineSeekBar != null) {
            timelineSeekBar.syncTimelineState();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setClipStartTime(int position, long startTime) {
        if (timelineSeekBar != null) {
            timelineSeekBar.seekToTime(position, startTime);
        }
    }

    @Override
    public void setDurationUs(long duration) {
        ViewUtils.setTextSafe(totalTimeText, TimeUtils.format(duration));
    }

    /**
     * Only endTime is used, written to the total-duration label; position and text are ignored.
     */
    @Override
    public void setLabel(int position, int text, String endTime) {
        ViewUtils.setTextSafe(totalTimeText, endTime);
    }

    @Override
    public int getClipCount() {
        return clipCount;
    }

    @Override
    public void setText(int position, String startTime) {
        // The start time goes to the current-time label; position is ignored.
        ViewUtils.setTextSafe(currentTimeText, startTime);
    }

    @Override
    public void setPlaying(boolean playing) {
        // The timeline ignores touches while playback runs and takes them again when it stops.
        this.playing = playing;
        setInteractive(!playing);
    }

    @Override
    public void animateTo(int position, long startTime, Animator.AnimatorListener listener) {
        startAnimation(position, startTime, listener);
    }

    /**
     * animateTo forwards here, so both scroll the bar smoothly and hand the caller's listener to
     * smoothScrollToTime.
     */
    @Override
    public void startAnimation(int count, long duration, Animator.AnimatorListener listener) {
        if (timelineSeekBar != null) {
            timelineSeekBar.smoothScrollToTime(count, duration, listener);
        }
    }

    @Override
    public void showFrame(int index, long time) {
        if (timelineSeekBar != null) {
            timelineSeekBar.seekToTime(index, time);
        }
    }

    @Override
    public void setInteractive(boolean interactive) {
        if (timelineSeekBar != null) {
            // Interactive is the inverse of ignoring touches: false makes the bar drop every touch
            // event.
            timelineSeekBar.setIgnoreAllTouchEvent(!interactive);
        }
    }

    @Override
    public int getCurrentIndex() {
        return timelineSeekBar != null ? timelineSeekBar.getCurrentClipIndex() : -1;
    }

    @Override
    public void setDuration(long duration) {
        setDurationUs(duration);
    }

    @Override
    public void setAnimationTime(long time) {
        ViewUtils.setTextSafe(currentTimeText, TimeUtils.format(time));
    }

    @Override
    public void setAnimating(boolean animating) {
        setInteractive(!animating);
    }

    @Override
    public void hideLoading() {
        if (timelineSeekBar != null) {
            // Hiding loading only schedules a redraw of the timeline bar on the next animation
            // frame.
            timelineSeekBar.postInvalidateOnAnimation();
        }
    }

    @Override
    public void updateFrame(int index, long time) {
        if (timelineSeekBar != null) {
            // Unlike showFrame and selectClip, which jump with seekToTime, this moves the bar with
            // seekToTimeSmooth.
            timelineSeekBar.seekToTimeSmooth(index, time);
        }
    }

    @Override
    public int getAnimationType() {
        // Returns the selected clip index, the same value as getSelectedIndex.
        return getSelectedIndex();
    }

    @Override
    public void setSeeking(boolean seeking) {
        setInteractive(!seeking);
    }

    @Override
    public void setPaused(boolean paused) {
        playing = !paused;
    }

    @Override
    public void selectClip(int index, long offset) {
        if (timelineSeekBar != null) {
            timelineSeekBar.seekToTime(index, offset);
        }
    }

    @Override
    public void updatePosition(long position) {
        setAnimationTime(position);
    }

    @Override
    public void setTotalDuration(long duration) {
        setDurationUs(duration);
    }

}

/*
 * Edits a clip's volume: the seek bar runs on volumeMapper's scale, and a drag turns progress into
 * a volume through inverseAt, sends it to the presenter and shows it as a percent in volumeText.
 * Touch start and stop bracket each drag with startVolumeEdit and finishVolumeEdit. Mute, extract,
 * apply-to-all and apply go to the presenter, which drives the view back through the
 * TransitionView methods; the clip list and track index it passes in are only stored.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.VideoVolumePresenter;

import java.util.ArrayList;
import java.util.List;

import app.mvp.view.TransitionView;
import app.ui4.FragmentUtils;
import app.util2.SegmentedCurve;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * The volume panel of the main clips: a seek bar over VideoVolumePresenter's volume curve, the
 * volume in percent, mute, extract-audio, apply to all and apply.
 */
public class VideoVolumeFragment extends BaseTimelineFragment<TransitionView, VideoVolumePresenter>
        implements TransitionView {
    private static final String TAG = "VideoVolumeFragment";

    private final SegmentedCurve volumeMapper = new SegmentedCurve();
    /**
     * Copy of the presenter's clips, replaced whole on each setClips.
     */
    private final List<VideoClip2> clips = new ArrayList<>();
    private SeekBar seekBar;
    private TextView volumeText;
    private View muteButton;
    private View extractButton;
    private View applyAllButton;
    private View applyButton;
    private View loadingView;
    /**
     * Written by both setTrackIndex and setSelectedIndex; the later call wins.
     */
    private int selectedIndex;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_volume;
    }

    @Override
    protected VideoVolumePresenter createPresenter(TransitionView view) {
        return new VideoVolumePresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        seekBar = view.findViewById(R.id.video_volume_seekbar);
        volumeText = view.findViewById(R.id.video_volume_text);
        muteButton = view.findViewById(R.id.video_volume_mute);
        extractButton = view.findViewById(R.id.video_volume_extract);
        applyAllButton = view.findViewById(R.id.video_volume_apply_all);
        applyButton = view.findViewById(R.id.video_volume_apply);
        loadingView = view.findViewById(R.id.video_volume_loading);
        super.onViewCreated(view, savedInstanceState);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress from setVolume or resetVolume also fires this callback with fromUser
                // false; skipping those keeps presenter values from being sent straight back to
                // it.
                if (fromUser) {
                    float volume = volumeMapper.inverseAt(progress);
                    presenter.setVolume(volume);
                    // The label shows the converted volume as a percent, not the raw bar position.
                    setProgress(volumeMapper.toPercent(volume));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                presenter.startVolumeEdit();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The value at release closes the edit.
                presenter.finishVolumeEdit(volumeMapper.inverseAt(bar.getProgress()));
            }
        });
        muteButton.setOnClickListener(v -> presenter.toggleMute());
        extractButton.setOnClickListener(v -> presenter.onVolumeButtonClicked());
        applyAllButton.setOnClickListener(v ->
                presenter.applyVolumeToAll(volumeMapper.inverseAt(seekBar.getProgress())));
        applyButton.setOnClickListener(v -> presenter.canSwitch());
    }

    @Override
    public boolean isViewReady() {
        return isAdded() && getView() != null;
    }

    @Override
    public void restoreState(Bundle state) {
        // Keys in state replace same-named argument keys; once state is saved, setArguments is
        // skipped because it would throw.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (state != null) {
            args.putAll(state);
        }
        if (!isStateSaved()) {
            setArguments(args);
        }
    }

    @Override
    public void showEmpty() {
        volumeText.setText("");
    }

    @Override
    public void setProgress(int progress) {
        volumeText.setText(String.valueOf(progress));
    }

    @Override
    public void setTrackIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public void resetVolume() {
        // Moves the bar to the position volumeMapper gives for a volume of 1, truncated to int.
        seekBar.setProgress((int) volumeMapper.valueAt(1f));
    }

    @Override
    public void setPlayEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
        muteButton.setEnabled(enabled);
    }

    @Override
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setClips(List<VideoClip2> list) {
        clips.clear();
        clips.addAll(list);
    }

    @Override
    public void setApplyEnabled(boolean enabled) {
        applyButton.setEnabled(enabled);
    }

    @Override
    public void setEditEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    @Override
    public void setVolume(float volume) {
        // No curve conversion is done here; the float is truncated straight to bar progress.
        seekBar.setProgress((int) volume);
    }

    @Override
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public void showClip(VideoClip2 clip) {
        // A null clip clears the mute mark and disables extract; image clips also disable extract.
        muteButton.setSelected(clip != null && clip.isMuted());
        extractButton.setEnabled(clip != null && !clip.isImageMedia());
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        applyAllButton.setEnabled(enabled);
    }

    @Override
    public void setVolumeEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
        volumeText.setEnabled(enabled);
    }

    @Override
    public void refreshTrack() {
        if (timelineSeekBar != null) {
            // invalidate, not postInvalidate, so this must run on the main thread.
            timelineSeekBar.invalidate();
        }
    }

    @Override
    public void refreshUi() {
        if (getView() != null) {
            // Redraws the whole panel when its view exists.
            getView().invalidate();
        }
    }

    @Override
    public void removeFragment(Class<?> cls) {
        FragmentUtils.popFragmentByClass(hostActivity, cls);
    }
}

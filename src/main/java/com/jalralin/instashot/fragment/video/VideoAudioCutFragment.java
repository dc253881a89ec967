/*
 * Implements VideoPlaybackView for VideoAudioCutPresenter; the fragment relays input and renders
 * state. Apply clicks go to onApply, and other clicks toggle playback only while canPlay allows
 * it. The AudioCutSeekBar's handle and seek callbacks are forwarded as ratios, and the start of a
 * drag pauses the cut. In return, the presenter sets handle positions, microsecond times, enabled
 * states, the loading and extract spinners and the preview size. The playing field mirrors the
 * last setPlaying call, so isPlaying answers without asking the player.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.mvp.view2.VideoPlaybackView;
import app.util.TimeUtils;

import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.widget.AudioCutSeekBar;
import com.jalralin.instashot.widget.OverlaySeekBar;
import com.jalralin.mvp.presenter.VideoAudioCutPresenter;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Cuts the audio of a picked video or audio file: the seek bar's two handles choose the cut, the
 * preview plays it, Apply adds the cut to the audio track (or extracts it to a file when the
 * extract option is checked).
 */
public class VideoAudioCutFragment extends BaseMvpFragment<VideoPlaybackView, VideoAudioCutPresenter>
        implements VideoPlaybackView, View.OnClickListener, OverlaySeekBar.OnChangeListener {

    private View rootView;
    private View previewView;
    private TextureView textureView;
    private ProgressBar loadingView;
    private ImageView playButton;
    private TextView timeView;
    private TextView durationView;
    private AudioCutSeekBar seekBar;
    private CheckBox extractView;
    private ProgressBar extractProgress;
    private View applyButton;
    /**
     * Written only by setPlaying, including through resetPlayer, which clears it.
     */
    private boolean playing;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_audio_cut;
    }

    @Override
    protected VideoAudioCutPresenter createPresenter(VideoPlaybackView view) {
        return new VideoAudioCutPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        previewView = view.findViewById(R.id.audio_cut_preview);
        textureView = view.findViewById(R.id.audio_cut_texture);
        loadingView = view.findViewById(R.id.audio_cut_loading);
        playButton = view.findViewById(R.id.audio_cut_play);
        timeView = view.findViewById(R.id.audio_cut_time);
        durationView = view.findViewById(R.id.audio_cut_duration);
        seekBar = view.findViewById(R.id.audio_cut_seek);
        extractView = view.findViewById(R.id.audio_cut_extract);
        extractProgress = view.findViewById(R.id.audio_cut_extract_progress);
        applyButton = view.findViewById(R.id.audio_cut_apply);
        // The views are looked up before super.onViewCreated, so they are already assigned if the
        // base class reaches the view methods during that call.
        super.onViewCreated(view, savedInstanceState);
        playButton.setOnClickListener(this);
        textureView.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Three views share this listener: apply is matched by id, and both the play button and
        // the texture fall through to the playback toggle.
        int id = v.getId();
        if (id == R.id.audio_cut_apply) {
            presenter.onApply();
        } else if (presenter.canPlay()) {
            presenter.togglePlayPause();
        }
    }

    @Override
    public void onLeftProgressChanged(OverlaySeekBar bar, float ratio) {
        presenter.onCutEndProgress(ratio);
    }

    @Override
    public void onRightProgressChanged(OverlaySeekBar bar, float ratio) {
        presenter.onCutStartTouch(ratio);
    }

    @Override
    public void onSeekProgressChanged(OverlaySeekBar bar, float ratio) {
        presenter.seekToProgress(ratio);
    }

    @Override
    public void onDragStateChanged(OverlaySeekBar bar, boolean isDraggingProgress) {
        // Only the start of a drag acts here; the release reaches the presenter through
        // onSeekProgress.
        if (isDraggingProgress) {
            presenter.pauseCut();
        }
    }

    @Override
    public void onSeekProgress(OverlaySeekBar bar, float ratio, int dragType) {
        // The ratio is not used; only the drag type reaches stopCut.
        presenter.stopCut(dragType);
    }

    @Override
    public void setPlayEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
    }

    @Override
    public void resetPlayer() {
        // Returns the seek bar to 0 and shows the play icon; the cut handles keep their positions.
        seekBar.setProgress(0);
        setPlaying(false);
    }

    @Override
    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        // The presenter's pixel size replaces the layout's width and height, and setting the
        // params back triggers a relayout.
        params.width = width;
        params.height = height;
        textureView.setLayoutParams(params);
    }

    @Override
    public void setCutStart(float position) {
        seekBar.setLeftProgress(position);
    }

    @Override
    public void setCutEnd(float position) {
        seekBar.setRightProgress(position);
    }

    @Override
    public void setAudioClip(VideoClip audioClip) {
        seekBar.setAudioClipInfo(audioClip);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        applyButton.setEnabled(enabled);
    }

    @Override
    public void setPositionUs(long playTime) {
        // playTime is in microseconds and is formatted by TimeUtils.
        timeView.setText(TimeUtils.formatMicrosAsTime(playTime));
    }

    @Override
    public void setPlaying(boolean playing) {
        this.playing = playing;
        playButton.setImageResource(playing ? R.drawable.btn_pause : R.drawable.btn_play);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void hideLoading() {
        setLoading(false);
    }

    @Override
    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSeekable(boolean seekable) {
        seekBar.setEnabled(seekable);
    }

    @Override
    public void setActive(boolean active) {
        // View.setEnabled does not change child views, so this leaves the buttons and seek bar
        // with their own enabled states.
        rootView.setEnabled(active);
    }

    @Override
    public TextureView getTextureView() {
        return textureView;
    }

    @Override
    public void showError(int code, String message) {
        setLoading(false);
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        // Each of these controls also has its own setter (setPlayEnabled, setSaveEnabled,
        // setSeekable, setSeeking), so whichever call comes last decides its state.
        seekBar.setEnabled(enabled);
        applyButton.setEnabled(enabled);
        playButton.setEnabled(enabled);
    }

    @Override
    public void seekTo(long position) {
        // Only the time label moves; the seek bar's progress is left as it is.
        setPositionUs(position);
    }

    @Override
    public View getContentView() {
        return previewView;
    }

    @Override
    public void setProgress(float progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public void setExtraOptionsVisible(boolean visible) {
        extractView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSeeking(boolean seeking) {
        // The flag is inverted, so the bar is disabled while a seek is in progress.
        seekBar.setEnabled(!seeking);
    }

    @Override
    public void showExtractProgress(boolean show) {
        extractProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isExtractMode() {
        // Both conditions are needed, so a checked box that setExtraOptionsVisible(false) has
        // hidden does not count as extract mode.
        return extractView.getVisibility() == View.VISIBLE && extractView.isChecked();
    }

    @Override
    public void onFinishEditing() {
        openActivity(VideoAudioCutFragment.class);
    }

    @Override
    public void setCutLabelsEnabled(boolean enabled) {
        durationView.setEnabled(enabled);
    }

    @Override
    public void setCutDuration(long duration) {
        // The duration is in microseconds and uses the same formatter as the position label.
        durationView.setText(TimeUtils.formatMicrosAsTime(duration));
    }

    @Override
    public void notifyAudioAdded() {
        openActivity(VideoAudioCutFragment.class);
    }
}

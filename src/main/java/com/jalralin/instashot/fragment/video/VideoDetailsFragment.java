/*
 * Implements CanvasView for VideoDetailsPresenter, which drives playback on the TextureView.
 * Tapping the play button toggles playback, and tapping the texture toggles the controls. Seek-bar
 * drags are sent as fractions of the bar's max, bracketed by beginSeeking and restoreSeekPos. The
 * presenter pushes back the play icon, time texts, seek position, canvas size and visibility, and
 * a loading percent that shows the spinner only below 100. getContainerSize falls back to the
 * preview size arguments until the container has a measured size.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.mvp.view2.CanvasView;

import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.mvp.presenter.VideoDetailsPresenter;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Full-screen page that plays one saved video in a loop, with a play button and a seek bar,
 * driven by VideoDetailsPresenter; the arguments hold the preview path and the largest size.
 */
public class VideoDetailsFragment extends BaseMvpFragment<CanvasView, VideoDetailsPresenter>
        implements CanvasView, View.OnClickListener {

    private View containerView;
    private TextureView textureView;
    private ProgressBar loadingView;
    private ImageView playButton;
    private View playBar;
    private SeekBar seekBar;
    private TextView currentText;
    private TextView durationText;
    private TextView detailText;
    private int canvasIndex;
    private int backgroundIndex;
    private boolean saveEnabled = true;
    private boolean clipEnabled = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_details_p20;
    }

    @Override
    protected VideoDetailsPresenter createPresenter(CanvasView view) {
        return new VideoDetailsPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerView = view.findViewById(R.id.video_details_container);
        textureView = view.findViewById(R.id.video_details_texture);
        loadingView = view.findViewById(R.id.video_details_loading);
        playButton = view.findViewById(R.id.video_details_play);
        playBar = view.findViewById(R.id.video_details_play_bar);
        seekBar = view.findViewById(R.id.video_details_seek);
        currentText = view.findViewById(R.id.video_details_current);
        durationText = view.findViewById(R.id.video_details_duration);
        playButton.setOnClickListener(this);
        textureView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The float cast avoids integer division, which would give 0 for every
                    // position short of the max; progress 250 on max 1000 gives 0.25.
                    presenter.seekByProgress(progress / (float) bar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                presenter.beginSeeking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                presenter.restoreSeekPos();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity: the play button toggles playback, and the only other
        // registered view, the texture, toggles the controls.
        if (v == playButton) {
            presenter.togglePlayPause();
        } else {
            presenter.toggleControls();
        }
    }

    public Rect getContainerSize() {
        Bundle args = getArguments();
        int width = containerView.getWidth();
        int height = containerView.getHeight();
        // Before the first layout the container measures 0; if either side is 0, both sides are
        // taken from the arguments. Container 0x0 with arguments 1080 and 1920 gives Rect(0, 0,
        // 1080, 1920), and a missing key keeps the measured value.
        if (args != null && (width <= 0 || height <= 0)) {
            width = args.getInt("Key.Preview.Max.Width", width);
            height = args.getInt("Key.Preview.Max.Height", height);
        }
        return new Rect(0, 0, width, height);
    }

    public TextureView getPreviewSurface() {
        return textureView;
    }

    public void setControlsVisible(boolean visible) {
        playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPlayBarVisible(boolean visible) {
        playBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isPlayBarVisible() {
        return playBar.getVisibility() == View.VISIBLE;
    }

    public void setSeekEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    public boolean isSeekEnabled() {
        return seekBar.isEnabled();
    }

    public void setSeekBarVisible(boolean visible) {
        // INVISIBLE keeps the bar's space, unlike the GONE used for the play button and play bar.
        seekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSeekProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setCurrentTime(String time) {
        currentText.setText(time);
    }

    public void setDurationText(String time) {
        durationText.setText(time);
    }

    public void setPlayButtonIcon(int resId) {
        playButton.setImageResource(resId);
    }

    public void showLoadingProgress(int progress) {
        // Values from 0 through 99 show the spinner; -1 or 100 hide it.
        loadingView.setVisibility(progress >= 0 && progress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCanvasIndex(int index) {
        canvasIndex = index;
    }

    @Override
    public void setBackgroundIndex(int index) {
        backgroundIndex = index;
    }

    @Override
    public void setTitle(String name) {
        if (activity != null) {
            activity.setTitle(name);
        }
    }

    @Override
    public boolean isRenderReady() {
        // TextureView.isAvailable is true only once its SurfaceTexture exists, so rendering has to
        // wait for that rather than just for the view.
        return textureView != null && textureView.isAvailable();
    }

    @Override
    public void setProgressValue(int progress) {
        showLoadingProgress(progress);
    }

    @Override
    public void setDetailText(String text) {
        // This writes into the same label as setCurrentTime, so whichever call comes later decides
        // the text.
        currentText.setText(text);
    }

    @Override
    public void setClipEnabled(boolean b) {
        clipEnabled = b;
    }

    @Override
    public void setSaveEnabled(boolean b) {
        saveEnabled = b;
    }

    @Override
    public Rect getCanvasRect() {
        // The rectangle uses the texture's layout bounds in its parent's coordinates, which are
        // all 0 before layout.
        return new Rect(textureView.getLeft(), textureView.getTop(), textureView.getRight(), textureView.getBottom());
    }

    @Override
    public void setCanvasSize(int width, int height) {
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        params.width = width;
        params.height = height;
        textureView.setLayoutParams(params);
    }

    @Override
    public void setCanvasVisible(boolean visible) {
        textureView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean isCanvasVisible() {
        return textureView.getVisibility() == View.VISIBLE;
    }

    @Override
    public TextureView getTextureView() {
        return textureView;
    }

    @Override
    public void setPlaying(boolean playing) {
        setPlayButtonIcon(playing ? R.drawable.btn_pause : R.drawable.btn_play);
    }

    @Override
    public boolean isLoading() {
        // loadingView is null before onViewCreated, and this then reports false instead of
        // throwing.
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isSaving() {
        return false;
    }

    @Override
    public Bundle getSavedState() {
        return getArguments();
    }
}

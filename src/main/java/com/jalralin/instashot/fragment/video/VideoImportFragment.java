/*
 * Binds the trim screen's views to VideoCutPresenter. The three seek bars report fractions from 0
 * to 1 to the presenter, and the presenter drives the bars, labels, play icon, spinner and preview
 * size back through the VideoCutView methods. Bar progress uses a 0..1000 scale, so the fractions
 * passed in and out are multiplied or divided by SEEK_MAX. Each drag on the play head or a trim
 * bar reaches the presenter as a start call, change calls, then a stop call. Apply closes the
 * screen only when the presenter confirms the cut, while cancel and back both discard the cut and
 * close.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.mvp.view2.VideoCutView;
import app.ui.util.FragmentUtils;
import app.util.TimeUtils;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.mvp.presenter.VideoCutPresenter;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Trims one selected video before it is imported: the preview plays the clip, two bars move the
 * trim start and end, a third moves the play head. Apply keeps the trim (VideoCutPresenter
 * hands it to the selection), cancel or back drops it.
 */
public class VideoImportFragment extends BaseMvpFragment<VideoCutView, VideoCutPresenter>
        implements VideoCutView, View.OnClickListener {

    /**
     * Scale of all three bars. A fraction of 0.25 of the clip is progress 250.
     */
    private static final int SEEK_MAX = 1000;

    private TextureView textureView;
    private ProgressBar loadingView;
    private ImageView playButton;
    private TextView timeView;
    private TextView durationView;
    private SeekBar seekBar;
    private SeekBar startBar;
    private SeekBar endBar;
    private View applyButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_import_g2;
    }

    @Override
    protected VideoCutPresenter createPresenter(VideoCutView view) {
        return new VideoCutPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views are looked up before super.onViewCreated, so they are already set if anything
        // run by the base setup calls back into this view.
        textureView = view.findViewById(R.id.video_import_texture);
        loadingView = view.findViewById(R.id.video_import_loading);
        playButton = view.findViewById(R.id.video_import_play);
        timeView = view.findViewById(R.id.video_import_time);
        durationView = view.findViewById(R.id.video_import_duration);
        seekBar = view.findViewById(R.id.video_import_seek);
        startBar = view.findViewById(R.id.video_import_start);
        endBar = view.findViewById(R.id.video_import_end);
        applyButton = view.findViewById(R.id.video_import_apply);
        super.onViewCreated(view, savedInstanceState);
        playButton.setOnClickListener(this);
        textureView.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        view.findViewById(R.id.video_import_cancel).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek. Progress set by setProgressValue arrives with fromUser
                // false and is not sent again. A drag to 400 seeks to fraction 0.4.
                if (fromUser) {
                    presenter.onCutProgress(progress / (float) SEEK_MAX);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                presenter.startSeek();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                presenter.stopSeek();
            }
        });
        // Both trim bars share one listener class, told apart only by the isStart flag.
        startBar.setOnSeekBarChangeListener(new TrimBarListener(true));
        endBar.setOnSeekBarChangeListener(new TrimBarListener(false));
    }

    /** Moves one trim handle: the start one when isStart, else the end one. */
    private class TrimBarListener implements SeekBar.OnSeekBarChangeListener {
        private final boolean isStart;

        TrimBarListener(boolean isStart) {
            this.isStart = isStart;
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                // Sends this handle's position as a fraction of the clip, and isStart tells the
                // presenter which handle moved.
                presenter.applyCutProgress(progress / (float) SEEK_MAX, isStart);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            presenter.startCut();
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            presenter.stopCut(isStart);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_import_apply) {
            // Taps are ignored while the presenter is busy or has no clip loaded.
            if (presenter.isBusy() || !presenter.hasMediaClip()) {
                return;
            }
            // When confirmCut returns false, the screen stays open.
            if (presenter.confirmCut()) {
                FragmentUtils.popFragment(activity, VideoImportFragment.class);
            }
        } else if (id == R.id.video_import_cancel) {
            presenter.discardCut();
            FragmentUtils.popFragment(activity, VideoImportFragment.class);
        } else {
            // Both the play button and a tap on the preview toggle playback.
            presenter.togglePlay();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back behaves like cancel, and returning true consumes the press here.
        presenter.discardCut();
        FragmentUtils.popFragment(activity, VideoImportFragment.class);
        return true;
    }

    @Override
    public void setCuttingEnabled(boolean enabled) {
        // Enables or disables both trim bars and apply together. The play-head bar is left as it
        // is.
        startBar.setEnabled(enabled);
        endBar.setEnabled(enabled);
        applyButton.setEnabled(enabled);
    }

    @Override
    public void seekTo(long position) {
        // Updates only the time label. The play-head bar is moved by setProgressValue.
        setCurrentPosition(position);
    }

    @Override
    public void setSelectionRange(int min, int max) {
        // Takes raw bar progress on the 0..1000 scale, not fractions.
        startBar.setProgress(min);
        endBar.setProgress(max);
    }

    @Override
    public void setProgressValue(float progress) {
        seekBar.setProgress(Math.round(progress * SEEK_MAX));
    }

    @Override
    public void setCurrentPosition(long position) {
        // The position is formatted as microseconds.
        timeView.setText(TimeUtils.formatMicrosAsTime(position));
    }

    @Override
    public void setZoomLevel(float zoom) {
        textureView.setScaleX(zoom);
        textureView.setScaleY(zoom);
    }

    @Override
    public void setReady(boolean ready) {
        // setCuttingEnabled and showClip also set apply's enabled state, so whichever call comes
        // last wins.
        applyButton.setEnabled(ready);
    }

    @Override
    public void setScaleValue(float scale) {
        setZoomLevel(scale);
    }

    @Override
    public void showClip(EditableClip videoClip) {
        setReady(videoClip != null);
    }

    @Override
    public void setLoading(boolean enabled) {
        loadingView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMarkerLabel(int progress, String label) {
        // Only the label is used; the progress argument is ignored.
        durationView.setText(label);
    }

    @Override
    public TextureView getTextureView() {
        return textureView;
    }

    @Override
    public void setPlaying(boolean playing) {
        playButton.setImageResource(playing ? R.drawable.btn_pause : R.drawable.btn_play);
    }

    @Override
    public void setSeeking(boolean seeking) {
        // Seeking reuses the loading spinner, so isLoading also answers true while a seek is
        // shown.
        setLoading(seeking);
    }

    @Override
    public void showError(int code, String message) {
        // Hides the spinner first. The toast is skipped once the fragment has no context.
        setLoading(false);
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // The given width and height replace the preview's layout size directly.
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        params.width = width;
        params.height = height;
        textureView.setLayoutParams(params);
    }

    @Override
    public void setStartProgress(float progress) {
        startBar.setProgress(Math.round(progress * SEEK_MAX));
    }

    @Override
    public void setEndProgress(float progress) {
        endBar.setProgress(Math.round(progress * SEEK_MAX));
    }

    @Override
    public void setDuration(long duration) {
        durationView.setText(TimeUtils.formatMicrosAsTime(duration));
    }

    @Override
    public boolean isLoading() {
        // Reads the spinner state, so it reflects the last setLoading or setSeeking call.
        return loadingView.getVisibility() == View.VISIBLE;
    }
}

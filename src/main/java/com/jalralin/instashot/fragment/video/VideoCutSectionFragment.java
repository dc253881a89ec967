/*
 * Shows a preview and a SeekBar whose progress from 0 to SEEK_MAX maps to the start of a
 * fixed-length section inside the clip's trimmed range. Drag start, drag moves and release go to
 * startCut, updateCutPosition and stopCut as positions in the clip's trim units. The presenter
 * calls showClip to set the clip and section length, which also places the bar. Apply and cancel
 * each call into the presenter and then pop this fragment; the optional finish callback receives
 * true only when deleteCurrentClip returns true.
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

import androidx.core.util.Consumer;

import app.mvp.view2.PreviewSurfaceView;
import app.ui.util.FragmentUtils;
import app.util.TimeUtils;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.mvp.presenter.VideoCutSectionPresenter;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Lets the user pick which section of a selected video, of the length the selection needs, is
 * taken: the seek bar moves the section over the clip, the preview plays it. Apply keeps the
 * section and tells the selection page through the finish callback.
 */
public class VideoCutSectionFragment extends BaseMvpFragment<PreviewSurfaceView, VideoCutSectionPresenter>
        implements PreviewSurfaceView, View.OnClickListener {

    /**
     * Both conversions treat progress as running from 0 to this value, so the bar's max in the
     * layout has to be the same.
     */
    private static final int SEEK_MAX = 1000;

    private View frameView;
    private TextureView textureView;
    private ProgressBar loadingView;
    private ImageView playButton;
    private TextView timeView;
    private SeekBar seekBar;
    private View applyButton;
    /**
     * Null until showClip; while it is null, progressToPosition returns 0 and positionToProgress
     * returns 0.
     */
    private EditableClip clip;
    /**
     * Length of the section to cut, in the same units as the clip's trim values; it is shown on
     * the time label through the microsecond formatter.
     */
    private long sectionDuration;
    /**
     * Optional; when it is null, apply still closes the fragment without reporting.
     */
    private Consumer<Boolean> onFinishCallback;

    public void setOnFinishCallback(Consumer<Boolean> callback) {
        onFinishCallback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_cut_section_p20;
    }

    @Override
    protected VideoCutSectionPresenter createPresenter(PreviewSurfaceView view) {
        return new VideoCutSectionPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        textureView = view.findViewById(R.id.cut_section_texture);
        // frameView is the texture itself, so setVideoSize resizes the texture.
        frameView = textureView;
        loadingView = view.findViewById(R.id.cut_section_loading);
        playButton = view.findViewById(R.id.cut_section_play);
        timeView = view.findViewById(R.id.cut_section_time);
        seekBar = view.findViewById(R.id.cut_section_seek);
        applyButton = view.findViewById(R.id.cut_section_apply);
        super.onViewCreated(view, savedInstanceState);
        playButton.setOnClickListener(this);
        textureView.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        view.findViewById(R.id.cut_section_cancel).setOnClickListener(this);
        // Apply stays disabled until the presenter calls setCutEnabled(true).
        applyButton.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags are forwarded; the setProgress in showClip reports fromUser
                // false and does not trigger an update.
                if (fromUser) {
                    presenter.updateCutPosition(progressToPosition(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                presenter.startCut();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                presenter.stopCut(progressToPosition(bar.getProgress()));
            }
        });
    }

    private long progressToPosition(int progress) {
        if (clip == null) {
            return 0;
        }
        // The last start that still fits the section bounds the range, for example trim
        // 0..10,000,000 with section 3,000,000 gives range 7,000,000, and progress 500 maps to
        // 3,500,000. A section longer than the trim clamps the range to 0, so every progress maps
        // to the trim start.
        long range = Math.max(0, clip.getTrimEnd() - clip.getTrimStart() - sectionDuration);
        return clip.getTrimStart() + range * progress / SEEK_MAX;
    }

    private int positionToProgress(long position) {
        long range = clip == null ? 0 : clip.getTrimEnd() - clip.getTrimStart() - sectionDuration;
        // A missing clip, or a section at least as long as the trim, gives a range of 0 or less
        // and progress 0, which also avoids dividing by zero. Otherwise, 3,500,000 over a range of
        // 7,000,000 gives 500; SeekBar clamps any result outside 0..max.
        if (range <= 0) {
            return 0;
        }
        return (int) (SEEK_MAX * (position - clip.getTrimStart()) / range);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cut_section_apply) {
            // While the presenter is busy or has no clip, apply does nothing and the fragment
            // stays open.
            if (presenter.isBusy() || !presenter.hasClip()) {
                return;
            }
            if (presenter.deleteCurrentClip() && onFinishCallback != null) {
                onFinishCallback.accept(true);
            }
            // The fragment is popped whatever deleteCurrentClip returned; only the callback
            // depends on the result.
            FragmentUtils.popFragment(activity, VideoCutSectionFragment.class);
        } else if (id == R.id.cut_section_cancel) {
            presenter.saveCutClip();
            FragmentUtils.popFragment(activity, VideoCutSectionFragment.class);
        } else {
            presenter.togglePlayPause();
        }
    }

    public void setClip(EditableClip clip, long duration) {
        showClip(clip, duration);
    }

    @Override
    public void showClip(EditableClip clip, long duration) {
        this.clip = clip;
        this.sectionDuration = duration;
        // clip and sectionDuration must be stored first because positionToProgress reads them;
        // clip must not be null here since getStartTime is called on it.
        seekBar.setProgress(positionToProgress(clip.getStartTime()));
        timeView.setText(TimeUtils.formatMicrosAsTime(duration));
    }

    public void setRectSize(int width, int height) {
        setVideoSize(width, height);
    }

    @Override
    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams params = frameView.getLayoutParams();
        params.width = width;
        params.height = height;
        frameView.setLayoutParams(params);
    }

    @Override
    public void setCutEnabled(boolean enabled) {
        applyButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    @Override
    public void setRangeVisible(boolean visible) {
        // INVISIBLE keeps the bar's space in the layout, so the preview does not shift.
        seekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPosition(long position) {
        setSeekPosition(position);
    }

    @Override
    public void setSeekPosition(long position) {
        timeView.setText(TimeUtils.formatMicrosAsTime(position));
    }

    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public TextureView getSurface() {
        return textureView;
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
    public void setPlaying(boolean playing) {
        playButton.setImageResource(playing ? R.drawable.btn_pause : R.drawable.btn_play);
    }

    @Override
    public boolean isLoading() {
        // Loading state is read from the spinner, so only setLoading and showError change what
        // this returns.
        return loadingView.getVisibility() == View.VISIBLE;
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

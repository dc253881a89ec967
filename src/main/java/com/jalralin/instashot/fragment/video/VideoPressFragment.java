/*
 * Binds the long-press preview's views and lets VideoPressPresenter reach the texture and preview
 * views through the FrameView getters. The presenter then reports readiness and the clip's frame
 * size, which this class reflects in the spinner and the frame's layout. The ready flag is the
 * shared state: setReady writes it, and isReady and isLoading read it as opposites.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.mvp.view2.FrameView;
import app.ui.util.FragmentUtils;

import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.mvp.presenter.VideoPressPresenter;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Preview that plays the long-pressed video of the selection wall in a loop, in a frame sized to
 * the clip; a tap anywhere closes it.
 */
public class VideoPressFragment extends BaseMvpFragment<FrameView, VideoPressPresenter>
        implements FrameView, View.OnClickListener {

    private View previewView;
    private View frameView;
    private TextureView textureView;
    private ProgressBar loadingView;
    private TextView labelView;
    /**
     * False until the presenter calls setReady(true); the spinner shows while it is false.
     */
    private boolean ready;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_press_p20;
    }

    @Override
    protected VideoPressPresenter createPresenter(FrameView view) {
        return new VideoPressPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The presenter takes the texture and preview views in its constructor, so they are bound
        // before super creates it.
        previewView = view.findViewById(R.id.video_press_preview);
        frameView = view.findViewById(R.id.video_press_frame);
        textureView = view.findViewById(R.id.video_press_texture);
        loadingView = view.findViewById(R.id.video_press_loading);
        labelView = view.findViewById(R.id.video_press_label);
        // A tap anywhere on the root pops this fragment.
        view.findViewById(R.id.video_press_root).setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        FragmentUtils.popFragment(activity, VideoPressFragment.class);
    }

    @Override
    public void setVisible(boolean visible) {
        // INVISIBLE keeps the frame's space in the layout, so the size from setFrameSize still
        // holds while it is hidden.
        frameView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
        loadingView.setVisibility(ready ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public TextureView getTextureView() {
        return textureView;
    }

    @Override
    public View getPreviewView() {
        return previewView;
    }

    @Override
    public void setFrameLabel(int progress, String label) {
        // The progress argument is not used; the label is made visible and shows only the text.
        labelView.setVisibility(View.VISIBLE);
        labelView.setText(label);
    }

    @Override
    public void setFrameSize(int width, int height) {
        // Width and height replace the frame's layout params, and setLayoutParams asks for a new
        // layout; changing the fields alone would not.
        ViewGroup.LayoutParams params = frameView.getLayoutParams();
        params.width = width;
        params.height = height;
        frameView.setLayoutParams(params);
    }

    @Override
    public boolean isLoading() {
        return !ready;
    }

    @Override
    public boolean isSaving() {
        return false;
    }

    @Override
    public Bundle getSavedState() {
        // The fragment's launch arguments serve as its saved state.
        return getArguments();
    }
}

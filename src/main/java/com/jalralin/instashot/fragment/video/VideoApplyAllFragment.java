/*
 * Shows a panel of up to six thumbnail ImageViews that VideoApplyAllPresenter fills by asking
 * getImageView for each index. The panel's bottom margin comes from the Key.Margin.Bottom argument
 * and is 0 when there are no arguments. A click anywhere on the root pops this fragment.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.mvp.view2.ImageCutoutView;
import app.ui.util.FragmentUtils;

import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.mvp.presenter.VideoApplyAllPresenter;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Panel over the editor that shows the first main-track clips as thumbnails, telling that a
 * setting can be applied to all clips; a tap anywhere closes it.
 */
public class VideoApplyAllFragment extends BaseMvpFragment<ImageCutoutView, VideoApplyAllPresenter>
        implements ImageCutoutView, View.OnClickListener {

    /**
     * The array order defines the slot index: presenter index i maps to the view with
     * THUMB_IDS[i], and the array length caps the number of thumbnails.
     */
    private static final int[] THUMB_IDS = {R.id.apply_all_thumb_0, R.id.apply_all_thumb_1,
            R.id.apply_all_thumb_2, R.id.apply_all_thumb_3, R.id.apply_all_thumb_4, R.id.apply_all_thumb_5};

    /**
     * Filled in onViewCreated; before that every slot is null.
     */
    private final ImageView[] thumbViews = new ImageView[THUMB_IDS.length];

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_apply_all_p20;
    }

    @Override
    protected VideoApplyAllPresenter createPresenter(ImageCutoutView view) {
        return new VideoApplyAllPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int i = 0; i < THUMB_IDS.length; i++) {
            thumbViews[i] = view.findViewById(THUMB_IDS[i]);
        }
        View panel = view.findViewById(R.id.apply_all_panel);
        int marginBottom = getArguments() != null ? getArguments().getInt("Key.Margin.Bottom", 0) : 0;
        // The cast holds only if the panel's parent gives it MarginLayoutParams; any other params
        // type throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) panel.getLayoutParams();
        params.bottomMargin = marginBottom;
        // Setting the params back is what requests a relayout with the new margin.
        panel.setLayoutParams(params);
        view.findViewById(R.id.apply_all_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FragmentUtils.popFragment(activity, VideoApplyAllFragment.class);
    }

    @Override
    public ImageView getImageView(int index) {
        // Out-of-range indexes return null instead of throwing, so index 6 or -1 yields null and
        // the caller has to treat null as no slot.
        return index >= 0 && index < thumbViews.length ? thumbViews[index] : null;
    }

    @Override
    public boolean isLoading() {
        return false;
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

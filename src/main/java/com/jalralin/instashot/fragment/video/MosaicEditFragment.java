/*
 * Lets the user pick a mosaic style and type and tune its strength and opacity, turning each touch
 * into a MosaicEditPresenter call. onViewCreated binds the views and wires the two seek bars and
 * the apply button. The presenter fills the style list through setFileInfos, which clears it
 * first, or appendFiles, which adds to it, and fills the type list through setItems. showLoading
 * and showEmpty each show one of the progress and empty views and hide the other. After every
 * fill, the empty view also follows the style list's child count.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;

import app.util.FragmentRevealUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.instashot.entity.FileInfo;
import com.jalralin.instashot.entity.ResourceItem;
import com.jalralin.mvp.presenter.MosaicEditPresenter;

import app.mvp.view.ColorListView;
import slideshow.videomaker.music.photoslideshow.R;

import java.util.List;

/**
 * The mosaic editor: the styles and types of the selected mosaic item, its strength and opacity,
 * driven by MosaicEditPresenter over the editor's timeline.
 */
public class MosaicEditFragment extends BaseTimelineFragment<ColorListView, MosaicEditPresenter>
        implements ColorListView {
    private static final String TAG = "MosaicEditFragment";

    private View progressView;
    private View emptyView;
    private LinearLayout styleList;
    private LinearLayout typeList;
    private SeekBar strengthSeekBar;
    private SeekBar opacitySeekBar;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mosaic_edit;
    }

    @Override
    protected MosaicEditPresenter createPresenter(ColorListView view) {
        return new MosaicEditPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = view.findViewById(R.id.mosaic_progress);
        emptyView = view.findViewById(R.id.mosaic_empty);
        styleList = view.findViewById(R.id.mosaic_style_list);
        typeList = view.findViewById(R.id.mosaic_type_list);
        strengthSeekBar = view.findViewById(R.id.mosaic_strength_seekbar);
        opacitySeekBar = view.findViewById(R.id.mosaic_opacity_seekbar);
        // Bar positions are divided by 100 before they reach the presenter, so a position of 40
        // becomes a strength of 0.4.
        strengthSeekBar.setOnSeekBarChangeListener(new ProgressListener() {
            @Override
            void onUserProgress(int progress) {
                presenter.setMosaicStrength(progress / 100.0f);
            }
        });
        opacitySeekBar.setOnSeekBarChangeListener(new ProgressListener() {
            @Override
            void onUserProgress(int progress) {
                presenter.setOpacity(progress / 100.0f);
            }
        });
        view.findViewById(R.id.mosaic_btn_apply).setOnClickListener(v -> presenter.applyChanges(false, true));
    }

    /**
     * Forwards only changes the user drags, so a progress set from code never loops back into the
     * presenter; both seek bars share this listener.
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
     * Builds one plain list entry with 8dp of padding on each side; at a density of 2.0 that is
     * Math.round(16.0) = 16 pixels.
     */
    private TextView newEntry(String text) {
        TextView entry = new TextView(requireContext());
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        entry.setPadding(padding, padding, padding, padding);
        entry.setText(text);
        return entry;
    }

    /**
     * Adds one entry per file to the style list, and a tap sends that file's kind to the
     * presenter. The empty view then shows only if the list still has no children. Appending an
     * empty batch to a filled list keeps it hidden, while an empty first batch shows it.
     */
    private void addFiles(List<FileInfo> files) {
        for (FileInfo file : files) {
            TextView entry = newEntry(file.title);
            entry.setOnClickListener(v -> presenter.applyMosaicStyle(file.kind));
            styleList.addView(entry);
        }
        emptyView.setVisibility(styleList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isViewReady() {
        return isAdded() && getView() != null;
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Replaces the whole style list, unlike appendFiles, which keeps the entries already shown.
     */
    @Override
    public void setFileInfos(List<FileInfo> files) {
        styleList.removeAllViews();
        addFiles(files);
    }

    @Override
    public void setItems(List<ResourceItem> items) {
        typeList.removeAllViews();
        for (ResourceItem item : items) {
            // Each type entry is labelled with the string value of its type, and a tap sends that
            // same type to the presenter.
            TextView entry = newEntry(String.valueOf(item.type));
            entry.setOnClickListener(v -> presenter.setMosaicType(item.type));
            typeList.addView(entry);
        }
    }

    @Override
    public void setEditEnabled(boolean enabled) {
        // Only the two seek bars are switched; the style and type entries and the apply button
        // stay tappable.
        strengthSeekBar.setEnabled(enabled);
        opacitySeekBar.setEnabled(enabled);
    }

    @Override
    public void appendFiles(List<FileInfo> files) {
        addFiles(files);
    }

    @Override
    public void showEmpty() {
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeFragment(Class<?> cls) {
        FragmentRevealUtils.removeFragment(hostActivity, cls);
    }

    /** Editing stops with the panel; the empty hint shows when no item existed before it opened. */
    @Override
    public void onFragmentClosed(boolean wasEmpty) {
        setEditEnabled(false);
        emptyView.setVisibility(wasEmpty ? View.VISIBLE : View.GONE);
    }
}

/*
 * Binds each output ratio choice to a list row: the icon view takes the item's width and height,
 * then its image and title, and both are marked selected when the row's adapter position equals
 * the stored selection. Changing the selection redraws every row, so the old mark clears and the
 * new one appears.
 */
package com.jalralin.instashot.adapter.videoadapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;

import app.ratio.FrameRatioItem;

import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Adapter for the output ratio choices: an icon sized to the ratio, its title, and the selected
 * one marked.
 */
public class VideoRatioAdapter extends BaseQuickAdapter<FrameRatioItem, XBaseViewHolder> {
    /**
     * -1 matches no adapter position, so no row starts selected.
     */
    private int selectedPosition = -1;

    public VideoRatioAdapter(List<FrameRatioItem> data) {
        super(R.layout.video_ratio_item, data);
    }

    @Override
    protected void convert(XBaseViewHolder helper, FrameRatioItem item) {
        // The size is written on every bind because rows are recycled; a reused row would
        // otherwise keep the previous ratio's size.
        ViewGroup.LayoutParams params = helper.getView(R.id.ratio_icon).getLayoutParams();
        params.width = item.getLabelWidthDp();
        params.height = item.getHeightDp();
        helper.getView(R.id.ratio_icon).setLayoutParams(params);
        helper.setImageResource(R.id.ratio_icon, item.getIconRes());
        helper.setText(R.id.ratio_title, item.getTitle());
        boolean selected = helper.getAdapterPosition() == selectedPosition;
        helper.setSelectedState(R.id.ratio_icon, selected);
        helper.setSelectedState(R.id.ratio_title, selected);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Both the old and the new selected row must rebind to update their state, so the whole
        // list is refreshed.
        notifyDataSetChanged();
    }
}

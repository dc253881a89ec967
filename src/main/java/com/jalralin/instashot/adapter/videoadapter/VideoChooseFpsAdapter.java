/*
 * Lists frame-rate options in one layout and highlights the option whose fps equals the selected
 * value. Each bind hides the wm view, enables the ahz view per item and shows the label there.
 * setSelectedFps stores the value and rebinds every row.
 */
package com.jalralin.instashot.adapter.videoadapter;

import android.content.Context;
import android.view.View;

import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Adapter for FPS (frame rate) selection.
 * 用于FPS（帧率）选择的适配器。
 */
public class VideoChooseFpsAdapter extends XBaseAdapter<VideoChooseFpsAdapter.FpsItem> {
    /**
     * Starts at 0, so no row is selected until setSelectedFps is called, unless an item has fps 0.
     */
    private int selectedFps;

    public VideoChooseFpsAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.i4;
    }

    @Override
    protected void convert(XBaseViewHolder helper, VideoChooseFpsAdapter.FpsItem item) {
        helper.getView(R.id.wm).setVisibility(View.GONE);
        helper.getView(R.id.ahz).setEnabled(item.enabled);
        helper.getView(R.id.ahz)
                .setSelected(selectedFps == item.fps);
        helper.setText(R.id.ahz, item.label);
    }

    public void setSelectedFps(int fps) {
        this.selectedFps = fps;
        notifyDataSetChanged();
    }

    /**
     * FPS item data class
     * 帧率项数据类
     */
    public static class FpsItem {
        /** Frame rate value / 帧率数值 */
        public int fps;

        /** Display label / 显示标签 */
        public String label;

        /** Whether this FPS option is available / 帧率是否可用 */
        public boolean enabled;
    }
}

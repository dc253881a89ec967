/*
 * Binds effect category tabs, each shown either as an icon or as text. A tab whose tabName equals
 * a decoded constant shows the R.id.f3 image, and every other tab shows its tabNameRes text.
 * isTabSelect chooses the icon drawable and sets the checked state on both views.
 */
package com.torsavia.slideshow.edit.adapter;

import android.content.Context;
import android.widget.CheckedTextView;

import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.torsavia.slideshow.edit.loaddata.data.TabData;
import com.torsavia.slideshow.utils.view.CheckableImageView;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoEffectTabAdapter extends XBaseAdapter<TabData> {

    public VideoEffectTabAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes(int itemType) {
        return R.layout.i3;
    }

    @Override
    protected void convert(XBaseViewHolder holder, TabData item) {
        // 设置标签文本
        holder.setText(R.id.ac4, item.tabNameRes)
                // 标签名与给定值相同时显示图标
                .setVisible(R.id.f3, StringDecoder.decode("", "").equals(item.tabName))
                // 设置图标资源（根据选中状态切换）
                .setImageResource(R.id.f3,
                        item.isTabSelect ? R.drawable.pd : R.drawable.pe)
                // 标签名与给定值不同时显示文本
                .setVisible(R.id.ac4, !StringDecoder.decode("", "").equals(item.tabName));

        // 获取文本标签和图标容器视图
        CheckedTextView checkedTextView = holder.getView(R.id.ac4);
        CheckableImageView checkableImageView = holder.getView(R.id.f3);

        // Both views receive isTabSelect whichever of them is visible, so a recycled row reused
        // for the other tab style already has the right checked state.
        checkedTextView.setChecked(item.isTabSelect);

        checkableImageView.setChecked(item.isTabSelect);
    }
}

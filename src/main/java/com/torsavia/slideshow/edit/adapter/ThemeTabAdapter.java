/*
 * Shows template group tabs as checkable labels and checks the row whose adapter position equals
 * selectedPosition. setSelectedPosition stores the index and rebinds every row, and convert
 * compares each holder's position against it.
 */
package com.torsavia.slideshow.edit.adapter;

import android.content.Context;
import android.widget.CheckedTextView;

import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.torsavia.slideshow.edit.loaddata.data.TemplateGroupData;
import com.torsavia.slideshow.utils.view.CheckableLayout;

import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * 主题标签适配器类，用于管理主题分组标签的显示
 */
public class ThemeTabAdapter extends XBaseAdapter<TemplateGroupData> {
    /**
     * Starts at 0, so the first tab shows as checked until setSelectedPosition is called; no
     * bounds check is made.
     */
    private int selectedPosition; // 当前选中的标签位置

    /**
     * 构造函数
     *
     * @param context 上下文对象
     * @param data    标签数据列表
     */
    public ThemeTabAdapter(Context context, List<TemplateGroupData> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutRes(int itemType) {
        return R.layout.hz;
    }

    /**
     * 数据绑定方法
     *
     * @param holder 视图持有者
     * @param data   当前绑定的数据
     */
    @Override
    protected void convert(XBaseViewHolder holder, TemplateGroupData data) {
        // 判断当前项是否为选中项
        boolean selected = selectedPosition == holder.getAdapterPosition();

        // 获取视图组件
        CheckableLayout frameLayout = holder.getView(R.id.va);
        CheckedTextView checkedTextView = holder.getView(R.id.agr);

        // 设置选中状态
        frameLayout.setChecked(selected);
        // The container and the text view both get the same checked flag, so their checked states
        // always agree.
        checkedTextView.setChecked(selected);

        // 设置标签文本
        int groupNameID = data.groupNameID;
        // A group name ID of 0 means no string resource, and the text is then left as whatever the
        // recycled view held.
        if (groupNameID != 0) {
            checkedTextView.setText(mContext.getString(groupNameID));
        }
    }

    /**
     * 获取当前选中的位置
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 设置选中位置并刷新数据
     */
    public void setSelectedPosition(int selectedPosition) {
        // A full notifyDataSetChanged rebinds every row, which repaints both the previously
        // selected and the newly selected tab.
        this.selectedPosition = selectedPosition;
        // 刷新数据适配器
        notifyDataSetChanged();
    }
}

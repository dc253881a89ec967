package app.gallery;

import java.util.List;

import model.MediaItem2;

/**
 * 选择监听器
 */
public interface SelectionListener {

    /**
     * 是否处于选择模式
     */
    boolean isSelectionMode();

    /**
     * 选择状态改变
     *
     * @param selectedItem 被选中的项目
     * @param selectedItems 当前所有选中的项目列表
     */
    void onSelectionChanged(MediaItem2 selectedItem, List<MediaItem2> selectedItems);
}

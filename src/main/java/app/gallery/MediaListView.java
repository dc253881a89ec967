package app.gallery;

import android.net.Uri;
import android.util.Size;

import com.jalralin.appwall.DirectoryListLayout;

import java.util.List;

import model.MediaItem2;

/**
 * 媒体浏览视图接口
 */
public interface MediaListView {
    
    /**
     * 显示文件夹列表
     */
    void showFolder(String path, boolean folderSelected, boolean loadThumbnail);
    
    /**
     * 显示图片
     */
    void showImage(Uri uri, int mediaType, boolean isSelected);
    
    /**
     * 选中项目改变
     */
    void onItemsSelected(MediaItem2 item, List<MediaItem2> selectedItems);
    
    /**
     * 获取当前显示的路径
     */
    String getCurrentPath();
    
    /**
     * 获取当前列数
     */
    int getSpanCount();
    
    /**
     * 显示标题
     */
    void showTitle(String path);
    
    /**
     * 获取导航栏布局
     */
    DirectoryListLayout getDirectoryList();
    
    /**
     * 切换路径
     */
    void navigateTo(String path);
    
    /**
     * 是否处于选择模式
     */
    boolean isSelectionMode();
    
    
    /**
     * 显示选择的大小
     */
    void showSize(String currentPath, boolean currentFolderSelected, Size selectedSize);
    
    /**
     * 刷新列表
     */
    void refresh();
}

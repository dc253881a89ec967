package app.gallery;

import android.net.Uri;

import com.jalralin.appwall.DirectoryListLayout;

import model.MediaItem2;

/**
 * 媒体浏览视图接口
 */
public interface MediaBrowserView {
    
    /**
     * 显示图片
     */
    void showImage(Uri uri, int mediaType, boolean isSelected);
    
    /**
     * 打开媒体
     */
    void openMedia(MediaItem2 item);
    
    
    /**
     * 显示标题
     */
    void showTitle(String path);
    
    /**
     * 获取导航栏布局
     */
    DirectoryListLayout getDirectoryList();
    
    /**
     * 切换到指定路径
     */
    void navigateTo(String path);
    
    /**
     * 获取当前显示的路径
     */
    String getCurrentPath();
    
    /**
     * 获取当前列数
     */
    int getSpanCount();
    
    /**
     * 刷新
     */
    void refresh();
    
    /**
     * 设置加载状态
     */
    void setLoading(boolean isLoading);
    
    /**
     * 打开预览视图
     */
    void openPreview(MediaItem2 mediaItem);
}

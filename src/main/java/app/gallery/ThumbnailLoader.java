package app.gallery;

import android.view.View;
import android.widget.ImageView;

import model.MediaItem2;

/**
 * 缩略图加载器接口
 * 
 * @param <T> MediaItem2 或其子类
 */
public interface ThumbnailLoader<T extends MediaItem2> {
    
    /**
     * 加载媒体项的缩略图到ImageView
     * 
     * @param mediaItem 媒体项
     * @param imageView 目标ImageView
     * @param placeholderResId 占位图资源ID
     * @param errorResId 错误占位图资源ID
     */
    void loadThumbnail(T mediaItem, ImageView imageView, int placeholderResId, int errorResId);
    
    /**
     * 取消指定View的加载任务
     * 
     * @param imageView 目标ImageView
     */
    default void clearThumbnailTask(View imageView) {
        // 默认实现为空
    }
}

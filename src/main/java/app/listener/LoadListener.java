package app.listener;

import com.bumptech.glide.load.engine.GlideException;

/**
 * 加载状态监听
 */
public interface LoadListener {
    
    /**
     * 开始加载
     */
    void onLoadStarted(String key);
    
    /**
     * 加载失败
     */
    void onLoadFailed(String key, GlideException error);
}

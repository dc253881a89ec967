package app.listener;

import load.LoadError;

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
    void onLoadFailed(String key, LoadError error);
}

package app.thumbnail.cache;

/**
 * 按键值执行任务的接口
 */
public interface KeyedExecutor {
    /**
     * 使用指定键执行任务
     */
    void execute(String key, Runnable task);
}

/*
 * Runs tasks on one single-thread pool per key, so tasks with the same key run in submission order
 * while tasks with different keys run side by side.
 */
package app.thumbnail.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 按键值使用线程池执行任务
 */
public class ThreadPoolKeyedExecutor implements KeyedExecutor {
    private Map<String, ThreadPoolExecutor> executors = new HashMap();
    private boolean shutdown;

    @Override
    public void execute(String key, Runnable task) {
        // While shutdown is set, tasks are dropped without notice.
        if (shutdown) {
            return;
        }

        ThreadPoolExecutor executor;
        if (!executors.containsKey(key)) {
            // A pool is created the first time a key is seen and is kept in the map; its queue is
            // unbounded.
            executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue());
            executors.put(key, executor);
        } else {
            executor = executors.get(key);
        }

        if (executor != null) {
            // submit wraps the task in a Future, so an exception the task throws is held there
            // rather than reaching the thread.
            executor.submit(task);
        }
    }
}

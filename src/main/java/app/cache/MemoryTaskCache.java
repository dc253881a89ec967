/*
 * Runs tasks on a single-threaded executor kept per cache name and created on first use, so tasks
 * under one name run one at a time in submission order while different names run in parallel. Each
 * queue is unbounded, and while stopped is true new submissions are dropped.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MemoryTaskCache implements TaskCache {
    private boolean stopped;

    private Map<String, ThreadPoolExecutor> executors = new HashMap<>();

    @Override
    public void submit(String cacheName, Runnable runnable) {
        if (stopped) return;

        ThreadPoolExecutor threadPoolExecutor;
        if (executors.containsKey(cacheName)) {
            threadPoolExecutor = executors.get(cacheName);
        } else {
            threadPoolExecutor = new ThreadPoolExecutor(
                    1, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>()
            );
            executors.put(cacheName, threadPoolExecutor);
        }

        if (threadPoolExecutor != null) {
            threadPoolExecutor.submit(runnable);
        }
    }
}

/*
 * Contract for running a task on a queue chosen by name, as MemoryTaskCache does.
 */
package app.cache;

public interface TaskCache {
    void submit(String cacheName, Runnable runnable);
}

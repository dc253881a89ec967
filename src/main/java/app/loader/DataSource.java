/*
 * Places where loaded data can come from: local, remote, disk or memory caches.
 */
package app.loader;

/**
 * 数据来源
 */
public enum DataSource {
    LOCAL,
    REMOTE,
    DATA_DISK_CACHE,
    RESOURCE_DISK_CACHE,
    MEMORY_CACHE
}

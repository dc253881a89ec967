/*
 * Three strategies that ResourceEncoder.getEncodeStrategy returns to choose how a resource is
 * encoded.
 */
package app.loader;

/**
 * 编码策略
 */
public enum EncodeStrategy {
    SOURCE,
    TRANSFORMED,
    NONE,
}

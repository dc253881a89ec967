/*
 * Named option whose identity is only its key string: equals and hashCode ignore the value and the
 * updater, so options with the same key replace each other in a map. The value acts as a default
 * when an Options set has no entry for it. The updater decides how a set value enters the
 * disk-cache digest and receives the key as UTF-8 bytes.
 */
package app.loader;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

/**
 * 选项
 */
public final class Option<T> {
    
    /**
     * Shared by keyOnly and keyWithValue, so those options never change the digest.
     */
    private static final CacheKeyUpdater<Object> NO_OP_UPDATER = new CacheKeyUpdater<Object>() {
        @Override
        public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
        }
    };

    private final T value;
    private final String key;
    private final CacheKeyUpdater<T> updater;
    /**
     * Encoded lazily. Two threads may both encode it, but they produce equal bytes, and volatile
     * makes the stored array visible to others.
     */
    private volatile byte[] keyBytes;
    
    public static <T> Option<T> of(String key, T value, CacheKeyUpdater<T> updater) {
        return new Option<>(key, value, updater);
    }
    
    public static <T> Option<T> keyOnly(String key) {
        return new Option<>(key, null, Option.<T>emptyUpdater());
    }
    
    public static <T> Option<T> keyWithValue(String key, T value) {
        return new Option<>(key, value, Option.<T>emptyUpdater());
    }
    
    private Option(String key, T value, CacheKeyUpdater<T> updater) {
        // Preconditions makes the constructor throw on an empty key or a null updater.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = Preconditions.checkNotNull(updater);
    }
    
    public T getValue() {
        return value;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Option) {
            Option<?> other = (Option<?>) obj;
            return key.equals(other.key);
        }
        return false;
    }
    
    public void updateDigest(T value, MessageDigest messageDigest) {
        updater.update(getKeyBytes(), value, messageDigest);
    }
    
    @Override
    public int hashCode() {
        return key.hashCode();
    }
    
    @Override
    public String toString() {
        return "Option{" +
                "key='" + key + '\'' +
                '}';
    }
    
    private static <T> CacheKeyUpdater<T> emptyUpdater() {
        // This unchecked cast is harmless because the no-op updater never reads its arguments.
        return (CacheKeyUpdater<T>) NO_OP_UPDATER;
    }
    
    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }
    
    /**
     * 缓存key更新器接口
     */
    public interface CacheKeyUpdater<T> {
        void update(byte[] keyBytes, T value, MessageDigest messageDigest);
    }
}

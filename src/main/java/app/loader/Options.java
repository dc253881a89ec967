/*
 * Cache Key built from a map of Option to value. get falls back to the option's own default,
 * updateDiskCacheKey passes each stored entry to its option's updater, and equality and hash come
 * from the map contents.
 */
package app.loader;

import java.security.MessageDigest;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

/**
 * 选项
 */
public final class Options implements Key {
    
    private final SimpleArrayMap<Option<?>, Object> values = new ArrayMap<>();
    
    public <T> Options set(Option<T> option, T value) {
        values.put(option, value);
        return this;
    }
    
    public <T> T get(Option<T> option) {
        // The containsKey check lets an explicitly stored null be returned instead of the option's
        // default.
        return values.containsKey(option) ? (T) values.get(option) : option.getValue();
    }
    
    public Options remove(Option<?> option) {
        values.remove(option);
        return this;
    }
    
    public void putAll(Options other) {
        // Entries from other overwrite entries here that have an equal option key.
        values.putAll(other.values);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Options) {
            Options other = (Options) obj;
            return values.equals(other.values);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return values.hashCode();
    }
    
    @Override
    public String toString() {
        return "Options{" +
                "values=" + values +
                '}';
    }
    
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Only values that were set explicitly feed the digest; defaults held by the options do
        // not. Entries are visited in the map's index order.
        for (int i = 0; i < values.size(); i++) {
            Option<?> option = values.keyAt(i);
            Object optionValue = values.valueAt(i);
            updateFromEntry(option, optionValue, messageDigest);
        }
    }
    
    private static <T> void updateFromEntry(Option<T> option, Object optionValue, MessageDigest messageDigest) {
        // This cast holds because set only stores a value of the option's own type T.
        T value = (T) optionValue;
        option.updateDigest(value, messageDigest);
    }
}

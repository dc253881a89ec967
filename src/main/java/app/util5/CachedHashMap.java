package app.util5;

import androidx.collection.SimpleArrayMap;
import androidx.collection.ArrayMap;

// A specialized version of ArrayMap that overrides hashCode() to cache the return value.
// Modifications cause the hash code to be recomputed.
public final class CachedHashMap<K, V> extends ArrayMap<K, V> {
    /**
     * Zero doubles as "not computed", so a map whose real hash is zero recomputes it on every
     * call.
     */
    private int cachedHashCode;

    @Override
    public void clear() {
        cachedHashCode = 0;
        super.clear();
    }

    @Override
    public int hashCode() {
        if (cachedHashCode == 0) {
            cachedHashCode = super.hashCode();
        }
        return cachedHashCode;
    }

    @Override
    public void putAll(SimpleArrayMap<? extends K, ? extends V> map) {
        cachedHashCode = 0;
        super.putAll(map);
    }

    @Override
    public V removeAt(int index) {
        cachedHashCode = 0;
        return super.removeAt(index);
    }

    @Override
    public V setValueAt(int index, V value) {
        cachedHashCode = 0;
        return super.setValueAt(index, value);
    }

    @Override
    public V put(K k, V v) {
        // Every mutator clears the cache before delegating, so the next hashCode call reflects the
        // change.
        cachedHashCode = 0;
        return super.put(k, v);
    }
}

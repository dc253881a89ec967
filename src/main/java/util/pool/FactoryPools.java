package util.pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

/**
 * Builds pools that create objects with a {@link Factory} when empty and reset them with a
 * {@link Resetter} when they are released.
 */

public final class FactoryPools {

    /**
     * One shared no-op instance serves every type through emptyResetter().
     */
    private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    /**
     * Returns a pool of the given size that uses the given factory to create objects if no cached
     * objects are available. Released objects are not reset.
     *
     * @see #createPool(Pool, Factory, Resetter)
     */
    public static <T extends Poolable> Pool<T> finitePool(int size, Factory<T> factory) {
        // Poolable objects are never reset here; release only changes their recycled flag.
        return createWithEmptyResetter(new SimplePool<>(size), factory);
    }

    /**
     * Returns a pool of lists with a size of 20.
     *
     * @see #listPool(int)
     */
    public static <T> Pool<List<T>> defaultListPool() {
        return listPool(20);
    }

    /**
     * Returns a pool of the given size that creates empty lists and clears lists when they are
     * released.
     */
    public static <T> Pool<List<T>> listPool(int size) {
        // Lists are cleared on release, so acquire() always yields an empty list, whether new or
        // reused.
        return createPool(new SimplePool<>(size), new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(List<T> list) {
                list.clear();
            }
        });
    }

    /**
     * Wraps the given backing pool so that the provided factory constructs new objects if no cached
     * objects are available, and the resetter resets an object before it becomes available again.
     */
    private static <T> Pool<T> createPool(
            Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Poolable> Pool<T> createWithEmptyResetter(
            Pool<T> pool, Factory<T> factory) {
        return createPool(pool, factory, FactoryPools.<T>emptyResetter());
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> emptyResetter() {
        // The unchecked cast holds because reset never reads its argument.
        return (Resetter<T>) EMPTY_RESETTER;
    }

    private static final class FactoryPool<T> implements Pool<T> {
        private final Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        FactoryPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // A null from the backing pool means it is empty, so the factory makes a new object.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                // Level 2 is Log.VERBOSE.
                if (Log.isLoggable("FactoryPools", 2)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // This runs for new and reused objects alike, so every acquired Poolable starts marked
            // as not recycled.
            if (result instanceof FactoryPools.Poolable) {
                ((FactoryPools.Poolable) result).getStateVerifier().setRecycled(false);
            }
            return result;
        }

        /**
         * @see Pool#release
         */
        @Override
        public boolean release(T instance) {
            // The object is marked recycled before it is reset and before the backing pool gets it
            // back.
            if (instance instanceof FactoryPools.Poolable) {
                ((FactoryPools.Poolable) instance)
                        .getStateVerifier()
                        .setRecycled(true);
            }
            // Reset runs whether or not the backing pool accepts the instance. A false return
            // means the instance was not kept.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    /**
     * Creates new instances of objects when needed.
     *
     * @param <T> The type of object that will be created.
     */
    public interface Factory<T> {
        T create();
    }

    /**
     * Optional interface allowing items to be reset before returning them to the pool.
     *
     * @param <T> The type of object that may be reset.
     */
    public interface Resetter<T> {
        void reset(T object);
    }

    /**
     * Objects implementing this interface have their {@link StateVerifier} marked as recycled when
     * released to the pool and as not recycled when acquired from it.
     */
    public interface Poolable {
        StateVerifier getStateVerifier();
    }

}

/*
 * Builds androidx Pool instances that create objects on demand and reset them on return. Each pool
 * is a FactoryPool around a SynchronizedPool of the given size. acquire takes a stored object or
 * makes a new one with the Factory, and release resets the object before storing it. Poolable
 * objects are marked in or out of the pool through their StateVerifier as they move. List pools
 * clear each list on release, while createPool uses a shared resetter that does nothing.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;

import java.util.ArrayList;
import java.util.List;

public final class ObjectPools {

    /**
     * One instance serves every element type, because reset ignores its argument.
     */
    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        public void reset(Object object) {
        }
    };

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(T t);
    }

    public interface Poolable {
        StateVerifier getStateVerifier();
    }

    // Creates new instances when the wrapped pool is empty and resets instances on release.
    private static final class FactoryPool<T> implements Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pool<T> pool;

        FactoryPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * A stored object is preferred; the factory runs only when the wrapped pool returns null,
         * for example the first time or once all stored objects are taken.
         */
        public T acquire() {
            T result = this.pool.acquire();
            if (result == null) {
                result = this.factory.create();
                // Creation is logged only when verbose logging is enabled for this tag.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setInPool(false);
            }
            return result;
        }

        /**
         * The object is marked and reset before it is offered to the wrapped pool. This happens
         * even when that pool turns it away, and the wrapped pool's boolean is returned as is.
         */
        public boolean release(T resource) {
            if (resource instanceof Poolable) {
                ((Poolable) resource).getStateVerifier().setInPool(true);
            }
            this.resetter.reset(resource);
            return this.pool.release(resource);
        }
    }

    public static <T extends Poolable> Pool<T> createPool(int maxPoolSize, Factory<T> factory) {
        return createPoolWithFactory(new androidx.core.util.Pools.SynchronizedPool<>(maxPoolSize), factory);
    }

    private static <T extends Poolable> Pool<T> createPoolWithFactory(Pool<T> pool, Factory<T> factory) {
        return wrapPool(pool, factory, ObjectPools.<T>noOpResetter());
    }

    /**
     * Gives each acquire an ArrayList, and release clears it, so a reused list always starts
     * empty.
     */
    public static <T> Pool<List<T>> createListPool(int maxPoolSize) {
        Factory<List<T>> factory = new Factory<List<T>>() {
            public List<T> create() {
                return new ArrayList<>();
            }
        };
        return wrapPool(new androidx.core.util.Pools.SynchronizedPool<>(maxPoolSize), factory, new Resetter<List<T>>() {
            public void reset(List<T> list) {
                list.clear();
            }
        });
    }

    private static <T> Pool<T> wrapPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    /**
     * Unchecked cast of the shared no-op resetter to the needed type.
     */
    private static <T> Resetter<T> noOpResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    /**
     * Uses a capacity of 20 lists.
     */
    public static <T> Pool<List<T>> createDefaultListPool() {
        return createListPool(20);
    }
}

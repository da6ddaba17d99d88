/*
 * Wraps a c so that b() falls back to a factory when the wrapped pool yields null, and a(instance)
 * runs a resetter before passing the instance on. For Poolable instances, a field on the holder is
 * set to false when handed out and true when returned. create builds an e of the given maximum
 * size and wraps it with a no-op resetter.
 */
package app.pool;

import android.util.Log;

import n.i.h.c;
import n.i.h.e;

public final class FactoryPools {
    public interface Factory<T> {
        T newInstance();
    }

    public interface Resetter<T> {
        void reset(T t);
    }

    public interface Poolable {
        g.e.a.r.k.d getHolder();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Poolable> c<T> create(int maxPoolSize, Factory<T> factory) {
        // The cast lets the Object resetter stand in for any T; its reset ignores the argument.
        return new ResettingPool<>(new e<T>(maxPoolSize), factory, (Resetter<T>) NO_OP_RESETTER);
    }

    public static final Resetter<Object> NO_OP_RESETTER =
        new Resetter<Object>() {
            @Override
            public void reset(Object instance) {
                // Do nothing.
            }
        };

    public static final class ResettingPool<T> implements c<T> {
        public final c<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public ResettingPool(c<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T b() {
            T result = pool.b();
            if (result == null) {
                result = factory.newInstance();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }

            if (result instanceof Poolable) {
                // flag the instance as handed out
                ((g.e.a.r.k.d.b) ((Poolable) result).getHolder()).a = false;
            }

            return result;
        }

        @Override
        public boolean a(T instance) {
            if (instance instanceof Poolable) {
                // flag the instance as back in the pool
                ((g.e.a.r.k.d.b) ((Poolable) instance).getHolder()).a = true;
            }

            // Reset runs before pool.a, so the instance is reset even if pool.a returns false.
            resetter.reset(instance);

            return pool.a(instance);
        }
    }
}

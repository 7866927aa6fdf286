/*
 * Stand-in for the Android support library's LruCache under its obfuscated name: a cache of at most maxSize
 * entries that drops the least recently used, handed on to android.util.LruCache.
 */
package a.b.b.b;

import android.util.LruCache;

public class f<K, V> {

    private final LruCache<K, V> cache;

    public f(int maxSize) {
        cache = new LruCache<>(maxSize);
    }

    /** The value for the key, or null; a hit makes it the most recently used. */
    public final V get(K key) {
        return cache.get(key);
    }

    /** Caches the value; returns the one it replaced, or null. */
    public final V put(K key, V value) {
        return cache.put(key, value);
    }

    /** Empties the cache. */
    public final void evictAll() {
        cache.evictAll();
    }
}

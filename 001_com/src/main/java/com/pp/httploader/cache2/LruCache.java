package com.pp.httploader.cache2;

/**
 * android.util.LruCache, sized by entry count, that can also tell whether it holds a key.
 */
public class LruCache extends android.util.LruCache<Object, Object> {
    public LruCache(int maxSize) {
        super(maxSize);
    }

    public boolean containsKey(Object key) {
        return snapshot().containsKey(key);
    }
}

/*
 * Process-wide LRU cache of AppAuthResponse objects keyed by String, reached only through the
 * lazily built instance from getInstance.
 */
package com.melnotro.sdk.android.model.data.cache;

import android.support.v4.util.LruCache;

import com.melnotro.sdk.android.model.data.AppAuthResponse;

public class LruCacheAppAuth extends LruCache<String, AppAuthResponse>{
    
    private static LruCacheAppAuth appAuthLruCache = null;

    private LruCacheAppAuth(int maxSize) {
        super(maxSize);
    }
    
    public static synchronized LruCacheAppAuth getInstance() {
        if (appAuthLruCache == null) {
            // sizeOf is not overridden, so LruCache counts each entry as 1 and this caps the cache
            // at 524288 entries.
            final int cacheSize = 512*1024;
            appAuthLruCache = new LruCacheAppAuth(cacheSize);
        }
        return appAuthLruCache;
    }
}

/*
 * Static helpers over the Spring CacheManager that store each entry under prefix plus key, for
 * example prefix param:value: and key x give entry param:value:x. Every method except getCache
 * first checks its arguments and does nothing or returns null when any of cache name, prefix or
 * key is empty.
 */
package org.dalsania.core.cache.utils;

import java.util.Objects;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.dalsania.core.tool.utils.SpringUtil;

public class CacheUtil {

    private static CacheManager cacheManager;

    private static CacheManager getCacheManager() {
        // The manager is looked up from the Spring context on first use and reused afterwards.
        if (cacheManager == null) {
            cacheManager = SpringUtil.getBean(CacheManager.class);
        }
        return cacheManager;
    }

    public static Cache getCache(String cacheName) {
        return getCacheManager().getCache(cacheName);
    }

    public static void put(String cacheName, String keyPrefix, String key, Object value) {
        if (StringUtils.isNoneEmpty(cacheName, keyPrefix, key)) {
            getCache(cacheName).put(keyPrefix.concat(key), value);
        }
    }

    public static Object get(String cacheName, String keyPrefix, String key) {
        if (StringUtils.isAnyEmpty(cacheName, keyPrefix, key)) {
            return null;
        }
        Cache.ValueWrapper valueWrapper = getCache(cacheName).get(keyPrefix.concat(key));
        // A cached null and a miss both come back as null from this overload.
        return Objects.isNull(valueWrapper) ? null : valueWrapper.get();
    }

    public static <T> T get(String cacheName, String keyPrefix, String key, Callable<T> valueLoader) {
        if (StringUtils.isAnyEmpty(cacheName, keyPrefix, key)) {
            return null;
        }
        try {
            Cache.ValueWrapper valueWrapper = getCache(cacheName).get(keyPrefix.concat(key));
            T value = null;
            // On a miss the loader runs and only a non-null result is stored, so a value the
            // loader returns as null is looked up again on every call.
            if (valueWrapper == null) {
                T call = valueLoader.call();
                if (Objects.nonNull(call)) {
                    getCache(cacheName).put(keyPrefix.concat(key), call);
                    value = call;
                }
            } else {
                // Unchecked cast; a stored value of another type fails only where the caller uses
                // it as T.
                value = (T) valueWrapper.get();
            }
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    public static void clear(String cacheName) {
        if (StringUtils.isNotEmpty(cacheName)) {
            // Clears every entry in the named cache, across all prefixes.
            getCache(cacheName).clear();
        }
    }

    public static void evictKey(String cacheName, String keyPrefix, String key) {
        if (StringUtils.isNoneEmpty(cacheName, keyPrefix, key)) {
            getCache(cacheName).evict(keyPrefix.concat(key));
        }
    }
}

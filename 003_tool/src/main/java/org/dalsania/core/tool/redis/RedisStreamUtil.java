/*
 * Static entry points that wrap a cache name and key, plus a value for updates, into an event and
 * hand it to the Spring-managed stream publisher. The publisher bean is looked up on first use and
 * kept in a static field for later calls.
 */
package org.dalsania.core.tool.redis;

import java.util.Objects;

import org.dalsania.core.tool.redis.stream.CacheEventStreamPublisher;
import org.dalsania.core.tool.redis.stream.CacheEvictEvent;
import org.dalsania.core.tool.redis.stream.CacheUpdateEvent;
import org.dalsania.core.tool.utils.SpringUtil;

/**
 * @see org.dalsania.core.tool.redis.stream.CacheEventStreamPublisher
 */
public class RedisStreamUtil {

    private static CacheEventStreamPublisher publisher;

    /**
     * Lazy lookup: a null result is not kept as found, so the next call asks the container again.
     */
    private static CacheEventStreamPublisher getPublisher() {
        if (null == publisher) {
            publisher = SpringUtil.getBean(CacheEventStreamPublisher.class);
        }
        return publisher;
    }

    /**
     * 发布EvictEvent事件
     *
     * @param cacheName
     * @param key
     */
    public static void publishEvictEvent(String cacheName, String key) {
        CacheEventStreamPublisher cachePublisher;
        // When no publisher is found, the event is dropped without an error or log entry.
        if (Objects.nonNull(cachePublisher = getPublisher())) {
            cachePublisher.publishEvent(new CacheEvictEvent(cacheName, key));
        }
    }

    /**
     * 发布UpdateEvent事件
     *
     * @param cacheName
     * @param key
     * @param value
     */
    public static void publishUpdateEvent(String cacheName, String key, Object value) {
        CacheEventStreamPublisher cachePublisher;
        if (Objects.nonNull(cachePublisher = getPublisher())) {
            cachePublisher.publishEvent(new CacheUpdateEvent(cacheName, key, value));
        }
    }
}

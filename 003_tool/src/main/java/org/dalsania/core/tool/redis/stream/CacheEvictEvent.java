/*
 * Event asking holders of the named cache to evict one key.
 */
package org.dalsania.core.tool.redis.stream;

public class CacheEvictEvent extends CacheEvent {

    public CacheEvictEvent(String cacheName, String key) {
        super(cacheName, key);
    }

}

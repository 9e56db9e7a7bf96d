/*
 * Shared base of cache events: cache name, key and a creation time in milliseconds that refresh
 * handlers receive.
 */
package org.dalsania.core.tool.redis.stream;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public abstract class CacheEvent {
    private String cacheName;
    private String key;
    private long timestamp = System.currentTimeMillis();

    public CacheEvent() {
    }

    public CacheEvent(String cacheName, String key) {
        this.cacheName = cacheName;
        this.key = key;
    }
}

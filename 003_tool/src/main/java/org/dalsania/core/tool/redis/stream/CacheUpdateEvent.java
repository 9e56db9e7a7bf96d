/*
 * Event carrying a new value that holders of the named cache receive through refresh.
 */
package org.dalsania.core.tool.redis.stream;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CacheUpdateEvent extends CacheEvent {

    private Object value;

    public CacheUpdateEvent(String cacheName, String key, Object value) {
        super(cacheName, key);
        this.value = value;
    }

}

/*
 * Named local cache that incoming cache events refresh by key; eviction does nothing unless an
 * implementation overrides it.
 */
package org.dalsania.core.tool.redis;

public interface LocalCacheHolder {

    /**
     * 缓存名字
     *
     * @return
     */
    String cacheName();

    /**
     * 刷新本地缓存中指定key的值
     */
    void refresh(String key, Object value, long timestamp);

    /*
     * 删除本地缓存中的key，默认不做处理
     *
     * @param key
     */
    default void evict(String key) {
    }
}

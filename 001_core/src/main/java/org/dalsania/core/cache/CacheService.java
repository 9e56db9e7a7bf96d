package org.dalsania.core.cache;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ValueOperations;

/**
 * Reads and writes plain string values through StringRedisTemplate. The set methods return true
 * whatever happens.
 */
public class CacheService {

    private final StringRedisTemplate redisTemplate;
    private final ValueOperations<String, String> valueOps;

    public CacheService(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
        this.valueOps = redisTemplate.opsForValue();
    }

    /**
     * 缓存基本对象
     *
     * @param key   key值
     * @param value value值
     * @return 始终为true
     */
    public boolean set(String key, String value) {
        valueOps.set(key, value);
        return true;
    }

    /**
     * 缓存基本对象
     *
     * @param key           key值
     * @param value         value值
     * @param expireSeconds 多少秒后消失
     * @return 始终为true
     */
    public boolean set(String key, String value, Long expireSeconds) {
        // A null expireSeconds fails when it is unboxed, before Redis is called.
        valueOps.set(key, value, expireSeconds, TimeUnit.SECONDS);
        return true;
    }

    /**
     * 设置key多少秒后消失
     *
     * @param key    key值
     * @param expire 多少秒
     * @return true = 设置成功；false = 设置失败；
     */
    public boolean expireSecond(String key, Long expire) {
        // A null reply from Redis is reported as false.
        return Boolean.TRUE.equals(redisTemplate.expire(key, expire, TimeUnit.SECONDS));
    }

    public String get(String key) {
        return valueOps.get(key);
    }

    public void delete(String key) {
        // Null or empty keys are skipped instead of being sent to Redis.
        if (StringUtils.isNotEmpty(key)) {
            redisTemplate.delete(key);
        }
    }
}

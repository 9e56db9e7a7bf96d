/*
 * Turns on Spring caching, exposes a CacheService over the Redis string template, and backs
 * Spring's CacheManager with Redisson; CacheUtil looks up that manager.
 */
package org.dalsania.core.cache.config;

import org.redisson.api.RedissonClient;
import org.redisson.spring.cache.RedissonSpringCacheManager;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.dalsania.core.cache.CacheService;

@EnableCaching
@AutoConfiguration
public class CacheConfiguration {

    @Bean
    public CacheService cacheService(StringRedisTemplate stringRedisTemplate) {
        return new CacheService(stringRedisTemplate);
    }

    @Bean
    public CacheManager cacheManager(RedissonClient redissonClient) {
        return new RedissonSpringCacheManager(redissonClient);
    }
}

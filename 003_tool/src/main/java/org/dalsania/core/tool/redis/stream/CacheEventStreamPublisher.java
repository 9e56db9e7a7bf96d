/*
 * Appends each cache event as an object record to the configured stream, then trims the stream to
 * its newest maxLength entries, 1000 by default.
 */
package org.dalsania.core.tool.redis.stream;

import lombok.AllArgsConstructor;

import org.springframework.data.redis.connection.stream.ObjectRecord;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.dalsania.core.tool.redis.RedisStreamProperties;

@Component
@AllArgsConstructor
public class CacheEventStreamPublisher {

    private final StringRedisTemplate redisTemplate;
    private final RedisStreamProperties properties;

    public void publishEvent(CacheEvent event) {
        ObjectRecord<String, CacheEvent> record = ObjectRecord.create(properties.getKey(), event);
        redisTemplate.opsForStream().add(record);
        // Trimming after every add keeps the stream bounded; with maxLength 1000 the 1001st event
        // pushes out the oldest one.
        redisTemplate.opsForStream().trim(properties.getKey(), properties.getMaxLength());
    }

}

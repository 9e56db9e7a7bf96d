/*
 * Consumes cache events from a Redis stream and applies them to every local cache holder whose
 * name equals the event's cache name: evict events remove a key, and update events pass key, value
 * and event time to refresh. Events of any other type are logged and otherwise ignored. If
 * handling throws, the original event is written to a separate stream whose key is the configured
 * key prefixed with dlq_.
 */
package org.dalsania.core.tool.redis.stream;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.redis.connection.stream.ObjectRecord;
import org.springframework.data.redis.connection.stream.StreamRecords;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.stream.StreamListener;
import org.springframework.stereotype.Component;
import org.dalsania.core.tool.redis.LocalCacheHolder;
import org.dalsania.core.tool.redis.RedisStreamProperties;

@Slf4j
@Component
@AllArgsConstructor
public class CacheEventStreamListener implements StreamListener<String, ObjectRecord<String, CacheEvent>> {

    private final StringRedisTemplate redisTemplate;
    private final RedisStreamProperties properties;
    private final List<LocalCacheHolder> localCacheHolders;

    @Override
    public void onMessage(ObjectRecord<String, CacheEvent> record) {
        // An exception from one holder ends the loop at that holder, so later holders skip this
        // event and the whole event goes to the dead letter stream.
        try {

            CacheEvent event = record.getValue();
            log.warn("Processing cache event: {}", event);
            if (event instanceof CacheEvictEvent) {
                handleEvictEvent((CacheEvictEvent) event);
            } else if (event instanceof CacheUpdateEvent) {
                handleUpdateEvent((CacheUpdateEvent) event);
            }
        } catch (Exception e) {
            log.error("Error processing cache event: {}", record, e);
            handleFailedMessage(record, e);
        }
    }

    /**
     * 处理KEY删除事件
     *
     * @param event
     */
    private void handleEvictEvent(CacheEvictEvent event) {
        for (LocalCacheHolder holder : localCacheHolders) {
            // The holder's name is the receiver of equals, so a holder returning a null name
            // throws here and sends the event to the dead letter stream.
            if (holder.cacheName().equals(event.getCacheName())) {
                holder.evict(event.getKey());
            }
        }
        log.warn("Evict cache '{}' key: {}", event.getCacheName(), event.getKey());
    }

    /**
     * 处理KEY更新事件
     *
     * @param event
     */
    private void handleUpdateEvent(CacheUpdateEvent event) {
        for (LocalCacheHolder holder : localCacheHolders) {
            if (holder.cacheName().equals(event.getCacheName())) {
                holder.refresh(event.getKey(), event.getValue(), event.getTimestamp());
            }
        }
        log.warn("Updated cache '{}' key: {}", event.getCacheName(), event.getKey());
    }

    /**
     * 处理失败的消息，转移到死信队列（dlq_前缀的stream）
     *
     * @param record
     * @param ex
     */
    private void handleFailedMessage(ObjectRecord<String, CacheEvent> record, Exception ex) {
        try {
            // With the default key app_cache_events the failed event lands in
            // dlq_app_cache_events; a failure of this write is only logged, so the event is not
            // retried.
            redisTemplate.opsForStream().add(
                    StreamRecords.newRecord()
                            .ofObject(record.getValue())
                            .withStreamKey("dlq_" + properties.getKey())
            );
            log.warn("Moved failed message to DLQ: {}", record.getId());
        } catch (Exception dlqEx) {
            log.error("Failed to move message to DLQ: {}", record, dlqEx);
        }
    }
}

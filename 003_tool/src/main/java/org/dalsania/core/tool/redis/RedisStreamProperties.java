/*
 * Settings bound from spring.cache.stream: the stream key events are written to, the consumer
 * group and name, the length the stream is trimmed to, and a poll timeout of 2000 by default.
 */
package org.dalsania.core.tool.redis;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Getter
@Setter
@ConfigurationProperties(prefix = "spring.cache.stream")
public class RedisStreamProperties {

    private String key = "app_cache_events";
    private String consumerGroup = "cache_consumers_1";
    private String consumerName = "cache_consumer_1";
    private long maxLength = 1000L;
    private long pollTimeout = 2 * 1000;
}

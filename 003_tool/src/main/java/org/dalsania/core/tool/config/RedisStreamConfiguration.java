/*
 * Wires a Redis Stream consumer for cache events. The container bean builds a listener container
 * that polls the configured stream and deserializes each record into a CacheEvent. It makes sure
 * the consumer group exists, then subscribes the imported CacheEventStreamListener under the
 * configured group and consumer name and starts the container. The publisher and listener are
 * pulled in through Import, and every setting comes from RedisStreamProperties.
 */
package org.dalsania.core.tool.config;

import java.time.Duration;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.stream.Consumer;
import org.springframework.data.redis.connection.stream.ObjectRecord;
import org.springframework.data.redis.connection.stream.ReadOffset;
import org.springframework.data.redis.connection.stream.StreamOffset;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.stream.StreamMessageListenerContainer;
import org.dalsania.core.tool.redis.RedisStreamProperties;
import org.dalsania.core.tool.redis.stream.CacheEvent;
import org.dalsania.core.tool.redis.stream.CacheEventStreamListener;
import org.dalsania.core.tool.redis.stream.CacheEventStreamPublisher;

/**
 * RedisStreamConfiguration
 */
@EnableConfigurationProperties(RedisStreamProperties.class)
@Import({CacheEventStreamPublisher.class, CacheEventStreamListener.class})
public class RedisStreamConfiguration {

  /**
   * 创建并启动 Stream 消息监听容器，以自动确认方式把消息交给 CacheEventStreamListener 处理
   */
  @Bean
	public StreamMessageListenerContainer<String, ObjectRecord<String, CacheEvent>> streamMessageListenerContainer(
			RedisConnectionFactory connectionFactory,StringRedisTemplate stringRedisTemplate, RedisStreamProperties properties,CacheEventStreamListener cacheEventStreamListener) {

		// The poll timeout property is read as milliseconds.
		StreamMessageListenerContainer.StreamMessageListenerContainerOptions<String, ObjectRecord<String, CacheEvent>> options = StreamMessageListenerContainer.StreamMessageListenerContainerOptions.builder()
				.pollTimeout(Duration.ofMillis(properties.getPollTimeout()))
				.targetType(CacheEvent.class)// 传输消息的类型
				.build();

		StreamMessageListenerContainer<String, ObjectRecord<String, CacheEvent>> container = StreamMessageListenerContainer.create(connectionFactory,options);

		// The group must exist before the group read is registered, since Redis rejects group
		// reads on a missing group.
		this.initConsumerGroup(stringRedisTemplate, properties);

		// Auto-ack acknowledges each message as it is delivered, so a listener failure does not
		// leave it pending for redelivery.
		container.receiveAutoAck(
				Consumer.from(properties.getConsumerGroup(), properties.getConsumerName()), // 这里使用一个消费者,
				StreamOffset.create(properties.getKey(), ReadOffset.lastConsumed()), // 从消费者组最后消费的位置继续读取
				cacheEventStreamListener// 注册Stream监听器
		);

		// Started here, so the bean is already consuming by the time it is injected anywhere.
		container.start();
		return container;
	}

  /**
   * 初始消费组
   */
  private void initConsumerGroup(StringRedisTemplate stringRedisTemplate, RedisStreamProperties properties) {
		try {
			String group = properties.getConsumerGroup();
			String key = properties.getKey();
			stringRedisTemplate.opsForStream().createGroup(key,group);
		} catch (Exception e) {
			// 消费者组 已经存在则忽略
			if (e.getCause() == null || !StringUtils.contains(e.getCause().getMessage(), "BUSYGROUP")) {
				throw e;
			}
		}
	}

}

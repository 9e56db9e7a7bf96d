/*
 * Turned on only when station.schedule.enabled is "true", it enables @Scheduled processing. When
 * the context closes, it shuts down every ThreadPoolTaskScheduler and ThreadPoolTaskExecutor bean
 * through ThreadPoolExecutorUtil.gracefulShutdown, passing each bean name and 30.
 * ContextClosedEvent is published before singletons are destroyed, so the pools are still live
 * when they are drained.
 */
package org.dalsania.core.config;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.dalsania.core.tool.thread.ThreadPoolExecutorUtil;

@Configuration
@EnableScheduling
@ConfigurationProperties(prefix = "station.schedule")
@ConditionalOnProperty(prefix = "station.schedule", name = "enabled", havingValue = "true")
@Slf4j
public class ScheduleConfig implements ApplicationListener<ContextClosedEvent> {


    public ScheduleConfig() {
        log.info("启用Spring定时任务调度支持");
    }



    @Override
    public void onApplicationEvent(ContextClosedEvent event) {
        Map<String, ThreadPoolTaskScheduler> schedulers =
                event.getApplicationContext().getBeansOfType(ThreadPoolTaskScheduler.class);
        // Schedulers are drained first, so their triggers stop before the executors they may hand
        // work to are shut down.
        schedulers.forEach((beanName, scheduler) ->
                ThreadPoolExecutorUtil.gracefulShutdown(
                        scheduler.getScheduledThreadPoolExecutor(),
                        beanName, 30
                )
        );

        // This lookup also picks up defaultStationTaskExecutor from BasicConfig, so the primary
        // async pool is drained here as well.
        Map<String, ThreadPoolTaskExecutor> executors =
                event.getApplicationContext().getBeansOfType(ThreadPoolTaskExecutor.class);
        executors.forEach((beanName, executor) ->
                ThreadPoolExecutorUtil.gracefulShutdown(
                        executor.getThreadPoolExecutor(),
                        beanName, 30
                )
        );
    }

}

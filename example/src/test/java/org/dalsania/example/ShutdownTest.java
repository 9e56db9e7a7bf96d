/*
 * Boots the whole example on a random port, gives its task executor a half-second job, then closes
 * the context. It checks that closing waited for that job and then terminated both the executor
 * pool and the scheduler pool. Closing also takes the starter's static holders with it, which is
 * why the class is ordered last.
 */
package org.dalsania.example;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Starts and closes an example of its own, which takes the starter's static holders with it, so it
 * runs after every other test class.
 */
@Order(Integer.MAX_VALUE)
class ShutdownTest {

    @Test
    void closingTheContextLetsRunningTasksFinishThenStopsThePools() throws Exception {
        // Port 0 makes the server bind to any free port, so it cannot collide with a context that
        // is already running.
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, "--server.port=0");
        ThreadPoolTaskExecutor executor = context.getBean("defaultStationTaskExecutor", ThreadPoolTaskExecutor.class);
        ThreadPoolTaskScheduler scheduler = context.getBean(ThreadPoolTaskScheduler.class);
        AtomicBoolean finished = new AtomicBoolean();
        executor.execute(() -> {
            try {
                Thread.sleep(500);
                finished.set(true);
            } catch (InterruptedException ignored) {
            }
        });
        // The 100 ms pause lets the pool start the task, so close() is called while the task is
        // still sleeping and must wait about 400 ms more.
        Thread.sleep(100);
        context.close();
        // If close() had interrupted the worker instead of waiting, the empty catch would leave
        // finished false.
        assertThat(finished).isTrue();
        assertThat(executor.getThreadPoolExecutor().isTerminated()).isTrue();
        assertThat(scheduler.getScheduledThreadPoolExecutor().isTerminated()).isTrue();
    }
}

/*
 * Shuts a thread pool down in stages: shutdown stops new tasks, a bounded wait follows, then
 * shutdownNow with a second bounded wait, and each stage is logged under the caller's prefix.
 */
package org.dalsania.core.tool.thread;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

/**
 * TheadPoolExecutor的扩展工具类
 */
@Slf4j
public class ThreadPoolExecutorUtil {

    /**
     * Default wait in seconds; one gracefulShutdown call can block up to twice this, 180 + 180 =
     * 360 s, when both waits time out.
     */
    private static final int TIMEOUT = 180;

    /**
     * 线程池优雅关闭, 默认超时时间为{@link ThreadPoolExecutorUtil#TIMEOUT}s
     *
     * @param threadPoolExecutor 线程池
     * @param prefix             日志前缀
     */
    public static void gracefulShutdown(ThreadPoolExecutor threadPoolExecutor, String prefix) {
        gracefulShutdown(threadPoolExecutor, prefix, TIMEOUT);
    }

    /**
     * 线程池优雅关闭
     *
     * @param threadPoolExecutor 线程池
     * @param prefix             日志前缀
     * @param timeout            超时时间(秒)
     */
    public static void gracefulShutdown(ThreadPoolExecutor threadPoolExecutor, String prefix, int timeout) {
        try {
            // The active count is read before shutdown; if it was 0, tasks still queued are not
            // waited for and shutdownNow returns them unrun.
            int activeCount = threadPoolExecutor.getActiveCount();
            log.info(prefix + " shutdown starting active " + activeCount);
            // 停止接收
            threadPoolExecutor.shutdown();
            log.info(prefix + " shutdown ending");
            if (activeCount > 0) {
                // 如果任务没执行完，等待结束或者超过超时时间
                if (!threadPoolExecutor.awaitTermination(timeout, TimeUnit.SECONDS)) {
                    shutdownNow(threadPoolExecutor, prefix, timeout);
                }
            } else {
                shutdownNow(threadPoolExecutor, prefix, timeout);
            }
            log.info(prefix + " shutdown finished");
        } catch (InterruptedException ex) {
            // An interrupt while waiting forces shutdownNow instead of a further graceful wait; the
            // interrupt status is then restored for the caller.
            shutdownNow(threadPoolExecutor, prefix, timeout);
            Thread.currentThread().interrupt();
        }
    }

    private static void shutdownNow(ThreadPoolExecutor executor, String prefix, int timeout) {
        log.info(prefix + " shutdownNow start");
        try {
            // shutdownNow interrupts running workers and returns queued tasks that never started;
            // they are only counted in the log, not run.
            List<Runnable> runnables = executor.shutdownNow();
            log.debug("已加入任务调度队列，但未开始执行的任务数量 = " + runnables.size());
            if (!executor.awaitTermination(timeout, TimeUnit.SECONDS)) {
                log.warn("Timed out while waiting for executor" + prefix + " to terminate");
            }
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        log.info(prefix + " shutdownNow end");
    }
}

/*
 * Binds the station.basic properties, builds the file directory layout at startup and registers
 * beans shared by the framework. After binding, the @PostConstruct init derives the tmp, output
 * and localfile directories under fileBasePath. It creates any that are missing and stops startup
 * with an IllegalArgumentException from Assert when one can be neither found nor made, then logs
 * the result. The primary executor is sized from poolSize, and debounceAspect needs a
 * StringRedisTemplate bean to exist.
 */
package org.dalsania.core.config;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.nio.file.Paths;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.Assert;
import org.dalsania.core.aop.DebounceAspect;
import org.dalsania.core.oss.OssUtil;

@AutoConfiguration
@ConfigurationProperties(prefix = "station.basic")
@Slf4j
public class BasicConfig {

    @Getter
    @Setter
    private String siteName = "数据工作站";

    @Getter
    @Setter
    private String env = "dev";

    @Getter
    @Setter
    private Boolean dropIndexEnable = false;

    @Getter
    @Setter
    private Long loginExpireSeconds = 86400L;

    @Getter
    @Setter
    private Integer maxLoginErrorTimes = 5;

    @Getter
    @Setter
    private Boolean enableActionAccessControl = true;

    @Getter
    @Setter
    private String defaultJobGroup = "station-main-job";

    @Getter
    @Setter
    private String fileBasePath = "/tmp/files";

    /**
     * 临时文件目录
     */
    @Getter
    private String templatePath;

    /**
     * 导出文件目录
     */
    @Getter
    @Setter
    private String outputPath;

    /*静态资源处理*/
    @Getter
    @Setter
    private String localPath;

    /*通用异步线程池配置*/
    @Getter
    @Setter
    private Integer poolSize = 8;

    @Getter
    @Setter
    private String prefix = "station-";

    public void setTemplatePath(String templatePath) {

    }

    private void createFileDirs() {

        // A null or blank base path fails here, before any directory is touched.
        Assert.isTrue(StringUtils.isNotBlank(fileBasePath), "文件目录参数为空");

        File baseFileDir = Paths.get(fileBasePath).toFile();
        // exists() is checked first because mkdirs() returns false for a directory that is already
        // there, so an existing folder would otherwise fail the check.
        Assert.isTrue(baseFileDir.exists() || baseFileDir.mkdirs(),
                String.format("导出目录创建失败，请先手动创建目录【{%s}】", fileBasePath));

        File tempDir = Paths.get(fileBasePath, "tmp").toFile();
        // The derived path replaces whatever was bound, so with the default base /tmp/files this
        // becomes /tmp/files/tmp; the same holds for outputPath and localPath below.
        templatePath = tempDir.getPath();
        Assert.isTrue(tempDir.exists() || tempDir.mkdirs(),
                String.format("临时文件目录创建失败，请先手动创建目录【{%s}】", templatePath));

        File outputDir = Paths.get(fileBasePath, "output").toFile();
        outputPath = outputDir.getPath();
        Assert.isTrue(outputDir.exists() || outputDir.mkdirs(),
                String.format("导出文件目录创建失败，请先手动创建目录【{%s}】", outputPath));

        File localDir = Paths.get(fileBasePath, "localfile").toFile();
        localPath = localDir.getPath();
        Assert.isTrue(localDir.exists() || localDir.mkdirs(),
                String.format("本地静态资源目录创建失败，请先手动创建目录【{%s}】", localPath));
    }
    /* 默认线程池 */

    @Primary
    @Bean(value = "defaultStationTaskExecutor")
    public ThreadPoolTaskExecutor defaultStationTaskExecutor() {
        log.info("默认异步任务线程池");
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(this.poolSize);
        // With the default poolSize of 8 this allows 16 threads, but the pool only grows past the
        // core size once the 10000-slot queue is full.
        executor.setMaxPoolSize(this.poolSize * 2);
        executor.setQueueCapacity(10000);
        executor.setThreadNamePrefix(prefix);
        executor.setKeepAliveSeconds(60);
        // On shutdown, queued tasks are allowed to finish, waiting at most 30 seconds.
        executor.setWaitForTasksToCompleteOnShutdown(true);
        executor.setAwaitTerminationSeconds(30);
        return executor;
    }

    @PostConstruct
    public void init() {
        // 创建文件目录
        createFileDirs();
        // Runs after createFileDirs, so the three derived paths logged below are their final
        // values.
        log.info("登录用户过期时间: {} 秒", loginExpireSeconds);
        log.info("是否开启行为权限控制拦截: {}", enableActionAccessControl ? "是" : "否");
        log.info("通用文件存储路径: {}", fileBasePath);
        log.info("通用文件临时目录: {}", templatePath);
        log.info("通用文件导出目录: {}", outputPath);
        log.info("本地静态资源目录: {}", localPath);
    }

    /* 框架内部使用Bean */

    @Bean
    public OssUtil ossUtil() {
        return new OssUtil();
    }

    @Bean
    public DebounceAspect debounceAspect(StringRedisTemplate redisTemplate) {
        return new DebounceAspect(redisTemplate);
    }

}

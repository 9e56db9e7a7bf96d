/*
 * Registers ApiLogAspect as a Spring bean through Spring Boot auto-configuration, and only when
 * the application runs as a web application.
 */
package org.dalsania.core.log.config;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.dalsania.core.log.aspect.ApiLogAspect;

/**
 * 日志记录自动配置类
 */
@AutoConfiguration
@ConditionalOnWebApplication
public class LogAutoConfiguration {


    @Bean
    public ApiLogAspect apiLogAspect() {
        return new ApiLogAspect();
    }
}

/*
 * Boots the example and connects it to the starter. Mappers extending EmMapper in this package are
 * scanned, and an alias lets the primary session factory be found under a second name.
 * EmApiInterceptor guards the user, admin and project paths. Two listeners log the API and
 * user-operation events the starter publishes.
 */
package org.dalsania.example;

import lombok.extern.slf4j.Slf4j;

import org.dalsania.core.log.event.ApiLogEvent;
import org.dalsania.core.log.event.UserOperationEvent;
import org.dalsania.core.mysql.mybatis.EmMapper;
import org.dalsania.core.security.EmApiInterceptor;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.event.EventListener;
import org.springframework.lang.NonNull;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import tk.mybatis.spring.annotation.MapperScan;

/**
 * A host of the starter: hands in what the starter asks for and protects its own paths.
 */
@Slf4j
@SpringBootApplication
@MapperScan(basePackages = "org.dalsania.example", markerInterface = EmMapper.class)
public class ExampleApplication implements WebMvcConfigurer {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * The actable mappers are scanned with the factory named primarySqlSessionFactory.
     */
    @Bean
    public static BeanFactoryPostProcessor primarySqlSessionFactoryAlias() {
        // registerAlias(name, alias) makes the name primarySqlSessionFactory resolve to the bean
        // sqlSessionFactory. The method is static so that the post-processor can be created before
        // the other beans.
        return beanFactory -> beanFactory.registerAlias("sqlSessionFactory", "primarySqlSessionFactory");
    }

    @Override
    public void addInterceptors(@NonNull InterceptorRegistry registry) {
        // SecurityWebConfiguration has the highest precedence, so this interceptor is added after
        // the starter's and runs once the current user has been set.
        registry.addInterceptor(new EmApiInterceptor()).addPathPatterns("/user/**", "/admin/**", "/project/**");
    }

    @EventListener
    public void onApiLog(ApiLogEvent event) {
        var logApi = event.getLogApi();
        // The time field is the millisecond count that ApiLogAspect stores as text.
        log.info("API log: {} {} {} by '{}' in {}ms", logApi.getTitle(), logApi.getMethod(), logApi.getRequestUri(),
                logApi.getCreateBy(), logApi.getTime());
    }

    @EventListener
    public void onUserOperation(UserOperationEvent event) {
        log.info("User operation: {}", event.getUserOperation());
    }
}

/*
 * Registers a single StationPluginContext bean, named stationPluginContext, but only in a web
 * application. SecurityInterceptor injects this bean to look up modules by id.
 */
package org.dalsania.core.plugin.config;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.dalsania.core.plugin.StationPluginContext;

/**
 * 平台自动启动配置类
 */
@AutoConfiguration
@ConditionalOnWebApplication
public class StationPluginConfiguration {

    /**
     * 平台上下文
     */
    @Bean("stationPluginContext")
    public StationPluginContext pluginContext() {
        return new StationPluginContext();
    }
}

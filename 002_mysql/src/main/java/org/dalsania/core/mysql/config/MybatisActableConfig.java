/*
 * Activates the actable table library only under the dev and test profiles. It registers the
 * library's MyBatis mappers against the primarySqlSessionFactory bean and scans its manager
 * components. Once the application context has started, it hands control to the library's startup
 * handler.
 */
package org.dalsania.core.mysql.config;

import com.gitee.sunchenbin.mybatis.actable.manager.handler.StartUpHandler;

import jakarta.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Profile;

import tk.mybatis.spring.annotation.MapperScan;

/**
 * Mybatis ORM 高度自定义插件
 *
 */
@Slf4j
@AutoConfiguration
@Profile({"dev", "test"})
@MapperScan(basePackages = {
    "com.gitee.sunchenbin.mybatis.actable.dao.common",
    "com.gitee.sunchenbin.mybatis.actable.dao.system"}, sqlSessionFactoryRef = "primarySqlSessionFactory")
@ComponentScan(basePackages = "com.gitee.sunchenbin.mybatis.actable.manager.*")
public class MybatisActableConfig implements ApplicationRunner {

    @Resource
    private StartUpHandler startUpHandler;

    public MybatisActableConfig() {
        log.info("dev: 加载 actable 插件");
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // Runs once per startup after all beans exist, so the injected handler and
        // primarySqlSessionFactory are already available.
        startUpHandler.startHandler();
    }

}

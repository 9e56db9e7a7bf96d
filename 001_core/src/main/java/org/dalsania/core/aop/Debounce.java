package org.dalsania.core.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 防抖注解
 * 用于防止方法在指定时间内被重复调用
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Debounce {
    
    /**
     * 防抖时间间隔
     * 默认1000毫秒（1秒）
     * 
     * @return 时间间隔
     */
    long interval() default 1000L;
    
    /**
     * 时间单位
     * 默认毫秒
     * 
     * @return 时间单位
     */
    TimeUnit timeUnit() default TimeUnit.MILLISECONDS;
    
    /**
     * 防抖key前缀
     * 用于区分不同的防抖场景
     * 如果不指定，默认使用方法名
     * 
     * @return key前缀
     */
    String key() default "";
    
    /**
     * 防抖提示信息
     * 
     * @return 提示信息
     */
    String message() default "操作过于频繁，请稍后再试";
    
    /**
     * 是否按用户隔离
     * 如果为true，则每个用户独立计数
     * 如果为false，则所有用户共享计数
     * 默认true
     * 
     * @return 是否按用户隔离
     */
    boolean userIsolation() default true;
}

package org.dalsania.core.open;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口开放注解
 * 用来标注方法被第三方调用
 */
@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OpenApi {

    /**
     * 接口分组，默认default
     * 同一appid下同分组的接口共用调用间隔限制
     *
     * @return 接口分组名
     */
    String group() default "default";

    /**
     * 设置调用此接口的最短间隔。为0时表示无限制。默认为0。
     * 单位：毫秒。
     * 例如：interval = 100 表示每调用一次接口后，必须间隔100毫秒才能再次调用。
     *
     * @return 接口调用最短间隔时间（毫秒）
     */
    int interval() default 0;


    /**
     * 设置接口签名的有效时长。为0时不校验时间戳。
     *
     * @return 签名的有效时长（秒）
     */
    int timeout() default 0;

    /**
     * 是否启用RESTful风格
     *
     * @return true-启用 默认false
     */
    boolean restful() default false;

}

/*
 * Marks a controller method with a permission code, a display name, an order and a module id.
 * SecurityInterceptor reads the method's value and module, matching the module through
 * StationPluginContext.findModuleById.
 */
package org.dalsania.core.security;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ActionAccessControl {
    /**
     * 功能点对应的权限编码
     */
    String value();

    /**
     * 功能点名称
     */
    String name();

    /**
     * 控制顺序
     */
    int order() default 0;

    String module(); //对应模块

    /**
     * 默认可访问的用户
     */
    @Deprecated
    AppUserType[] users() default {};
}

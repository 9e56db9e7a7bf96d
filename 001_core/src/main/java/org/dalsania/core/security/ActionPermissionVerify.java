/*
 * SecurityInterceptor calls these checks: one scoped to a project for project modules, one by
 * action alone for admin modules.
 */
package org.dalsania.core.security;

/**
 * 接口权限校验
 */
public interface ActionPermissionVerify {

    boolean checkByActionAndProject(String userId, String action, Integer projectId);

    /**
     * 按权限代码校验
     */
    boolean checkByAction(String userId, String action);
}

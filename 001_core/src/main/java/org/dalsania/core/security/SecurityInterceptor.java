/*
 * Enforces ActionAccessControl on controller methods, using the user and project already held in
 * CurrentUser and CurrentProject. It lets through non-method handlers, every request when
 * BasicConfig turns the feature off, and unannotated methods. Otherwise it requires a logged-in
 * user, lets system accounts pass, and decides by the type of the module that the annotation
 * names, found through StationPluginContext.
 */
package org.dalsania.core.security;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.lang.NonNull;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.dalsania.core.auth.AppUserInfo;
import org.dalsania.core.auth.CurrentProject;
import org.dalsania.core.auth.CurrentUser;
import org.dalsania.core.config.BasicConfig;
import org.dalsania.core.plugin.Module;
import org.dalsania.core.plugin.StationPluginContext;
import org.dalsania.core.tool.api.R;
import org.dalsania.core.tool.utils.ResponseUtils;

public class SecurityInterceptor implements HandlerInterceptor {

    @Autowired
    BasicConfig basicConfig;
    /**
     * Optional bean, read only for non-client users on project modules and for ADMIN users on
     * admin modules.
     */
    @Autowired(required = false)
    ActionPermissionVerify permissionVerify;
    @Autowired
    StationPluginContext pluginContext;

    @Override
    public boolean preHandle(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, Object handler) throws Exception {
        if (!handler.getClass().isAssignableFrom(HandlerMethod.class)) {
            return true;
        }
        if (!basicConfig.getEnableActionAccessControl()) {
            return true; // 不启用权限控制直接跳过
        }
        ActionAccessControl aac = ((HandlerMethod) handler).getMethod().getAnnotation(ActionAccessControl.class);
        if (aac == null) {
            return true; // 未设置权限，直接跳过
        }

        AppUserInfo userInfo = CurrentUser.getAccount();
        // A missing login gives code 403, while a failed permission decision below gives 401.
        if (Objects.isNull(userInfo)) {
            ResponseUtils.forbidden(response, new R<>(HttpStatus.FORBIDDEN.value(), "用户未登录，请重新登录"));
            return false;
        }
        if (CurrentUser.isSysAccount()) {
            return true; // 系统账号，直接跳过
        }
        boolean hasPermission = false;
        String userId = userInfo.getId();
        String action = aac.value();

        Module module = pluginContext.findModuleById(aac.module());
        if (Objects.nonNull(module)) {
            // Project modules: client accounts pass without a lookup. Other users are checked for
            // this action in the current project, which is null if none was sent.
            if (Objects.equals(Module.ModuleType.PROJECT.getIndex(), module.getModuleType())) {
                Integer projectId = CurrentProject.projectId();
                if (CurrentUser.isClientAccount()) {
                    hasPermission = true;
                } else {
                    hasPermission = permissionVerify.checkByActionAndProject(userId, action, projectId);
                }
            } else if (Objects.equals(Module.ModuleType.ADMIN.getIndex(), module.getModuleType())) {
                // Admin modules: only users whose type equals ADMIN's value, 2, are checked, by
                // action alone. Clients and all other types are refused.
                if (CurrentUser.isClientAccount()) {
                    hasPermission = false;
                } else {
                    if (Objects.equals(AppUserType.ADMIN.value(), userInfo.getUserType())) {
                        hasPermission = permissionVerify.checkByAction(userId, action);
                    } else {
                        hasPermission = false;
                    }
                }
            } else {
                hasPermission = false;
            }
        } // 功能模块不存在，不允许访问
        if (!hasPermission) {
            ResponseUtils.forbidden(response, new R<>(HttpStatus.UNAUTHORIZED.value(), "无操作权限，请联系系统管理员进行配置"));
            return false;
        }
        return true;
    }
}

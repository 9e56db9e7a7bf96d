/*
 * After each request, turns the UserOperation that OperationMethodArgumentResolver stored in the
 * request into a published UserOperationEvent. A missing actor is filled from CurrentUser. Only if
 * the operation validates are the time and a fallback project id set before publishing. Requests
 * without that attribute do nothing.
 */
package org.dalsania.core.security;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Date;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.NonNull;
import org.springframework.web.servlet.HandlerInterceptor;
import org.dalsania.core.auth.AppUserInfo;
import org.dalsania.core.auth.CurrentUser;
import org.dalsania.core.log.UserOperation;
import org.dalsania.core.log.event.UserOperationEvent;
import org.dalsania.core.tool.utils.SpringUtil;

@Slf4j
public class OperationInterceptor implements HandlerInterceptor {

    public void afterCompletion(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull Object handler, Exception ex) throws Exception {
        UserOperation userOperation = (UserOperation) request.getAttribute(Constant.OPERATION_ATTR);
        if (Objects.isNull(userOperation)) {
            return;
        }
        // 获取操作人信息
        if (Objects.isNull(userOperation.getActor())) {
            // CurrentUser must still be set here, so this must run before
            // EmCommonInterceptor.afterCompletion clears it. With no user, the actor stays empty.
            AppUserInfo userInfo = CurrentUser.getAccount();
            if (Objects.nonNull(userInfo)) {
                userOperation.setActorId(userInfo.getId());
                userOperation.setActor(userInfo.getUserName());
            }
        }
        if (userOperation.validate()) {
            // 如果有效，记录操作日志
            log.debug("用户动态记录：{}", userOperation);
            userOperation.setActedAt(new Date());
            if (Objects.isNull(userOperation.getProjectId())) {
                // The fallback reads cookie, header, then parameter, not CurrentProject.
                userOperation.setProjectId(RequestHelper.projectIdFromRequest(request));
            }
            SpringUtil.publishEvent(new UserOperationEvent(this, userOperation));
        }
    }
}

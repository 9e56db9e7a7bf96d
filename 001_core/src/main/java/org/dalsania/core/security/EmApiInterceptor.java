/*
 * Rejects a request that has no current user or whose user has expired. It relies on CurrentUser
 * having been filled earlier in the same request, as EmCommonInterceptor does.
 */
package org.dalsania.core.security;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.lang.NonNull;
import org.springframework.web.servlet.HandlerInterceptor;
import org.dalsania.core.auth.AppUserInfo;
import org.dalsania.core.auth.CurrentUser;
import org.dalsania.core.tool.api.R;
import org.dalsania.core.tool.api.ResultCode;
import org.dalsania.core.tool.utils.ResponseUtils;

@Slf4j
public class EmApiInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(@NonNull HttpServletRequest httpServletRequest, @NonNull HttpServletResponse httpServletResponse,
                             @NonNull Object handler) throws Exception {
        AppUserInfo user = CurrentUser.getAccount();
        if (user == null) {
            // With no user, it writes a NOT_LOGIN result and stops the chain.
            R<String> result = new R<>(ResultCode.NOT_LOGIN, null);
            ResponseUtils.outData(httpServletResponse, result);
            return false;
        }

        // expiredAt is compared with the clock in milliseconds. A value of 0 or less means no
        // expiry, so a user stored with -1 passes this check.
        long expiredAt = user.getExpiredAt();
        if (expiredAt > 0 && expiredAt < System.currentTimeMillis()) {
            ResponseUtils.forbidden(httpServletResponse, new R<>(HttpStatus.FORBIDDEN.value(), "用户授权已过期，请联系管理员重新授权"));
            return false;
        }

        return true;
    }
}

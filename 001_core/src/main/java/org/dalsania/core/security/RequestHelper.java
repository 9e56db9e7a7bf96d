/*
 * Reads positive integer ids, mainly project and hospital ids, from a request by checking the
 * cookie, then the header, then the query or form parameter with the same name. The no-argument
 * variants take the current request from RequestContextHolder, so they work only while a request
 * is bound.
 */
package org.dalsania.core.security;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.lang.NonNull;
import org.springframework.util.Assert;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Slf4j
public class RequestHelper {

    public static final String PROJECT_ID_PARAM = "X-Project-Id";
    public static final String HOSPITAL_ID_PARAM = "X-Hospital-Id";

    /**
     * The first non-blank value wins even if it is not a number: cookie x with header 5 gives
     * null, not 5. Parsed values must be above zero: 12 gives 12, while 0, -3, abc or " 12" give
     * null.
     */
    public static Integer integerParamFromRequest(@NonNull HttpServletRequest request, String paramName) {
        String paramValue = null;
        Cookie[] cookies = request.getCookies();

        if (Objects.nonNull(cookies)) {
            Optional<Cookie> paramCookie = Arrays.stream(cookies).filter(i -> StringUtils.equals(i.getName(), paramName)).findFirst();
            if (paramCookie.isPresent()) {
                paramValue = paramCookie.get().getValue();
                log.debug("从 cookie 取参数 {} 值为 {}", paramName, paramValue);
            }
        }
        if (StringUtils.isBlank(paramValue)) {
            paramValue = request.getHeader(paramName);
            log.debug("从 header 取参数 {} 值为 {}", paramName, paramValue);
        }
        if (StringUtils.isBlank(paramValue)) {
            paramValue = request.getParameter(paramName);
            log.debug("从 parameter 取参数 {} 值为 {}", paramName, paramValue);
        }

        if (StringUtils.isNotBlank(paramValue)) {
            try {
                int value = Integer.parseInt(paramValue);
                return   value > 0 ? value : null;
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static Integer projectIdFromRequest(@NonNull HttpServletRequest request) {
        return integerParamFromRequest(request, PROJECT_ID_PARAM);
    }

    public static Integer hospitalIdFromRequest(@NonNull HttpServletRequest request) {
        return integerParamFromRequest(request, HOSPITAL_ID_PARAM);
    }

    /**
     * Throws IllegalArgumentException when no request is bound, and NullPointerException when the
     * request has no positive project id.
     */
    public static Integer projectIdFromRequestNonNull() {
        ServletRequestAttributes attributes = (ServletRequestAttributes)
                RequestContextHolder.getRequestAttributes();
        Assert.notNull(attributes, "内部框架错误");
        Integer projectId = RequestHelper.projectIdFromRequest(attributes.getRequest());
        return Objects.requireNonNull(projectId, "项目ID未设置");
    }

    /**
     * Unlike the project variant, this returns null when no valid hospital id is found.
     */
    public static Integer hospitalIdFromRequest() {
        ServletRequestAttributes attributes = (ServletRequestAttributes)
                RequestContextHolder.getRequestAttributes();
        Assert.notNull(attributes, "内部框架错误");
        return RequestHelper.hospitalIdFromRequest(attributes.getRequest());
    }
}

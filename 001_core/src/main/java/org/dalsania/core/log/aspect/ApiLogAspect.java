/*
 * Runs each method annotated with ApiLog first and builds the log record only after the method
 * returns, so a method that throws produces no event. The record gets the annotation's title, the
 * declaring class, the method name and the elapsed time. LogUtil then adds request details and the
 * configured basic and server information. The record is handed to listeners as an ApiLogEvent
 * through SpringUtil.
 */
package org.dalsania.core.log.aspect;

import jakarta.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.dalsania.core.config.BasicConfig;
import org.dalsania.core.config.ServerInfo;
import org.dalsania.core.log.ApiLog;
import org.dalsania.core.log.LogApi;
import org.dalsania.core.log.LogUtil;
import org.dalsania.core.log.event.ApiLogEvent;
import org.dalsania.core.tool.utils.SpringUtil;

/**
 * Publishes an ApiLogEvent for each call of a handler marked {@link ApiLog}, after it returns.
 */
@Aspect
public class ApiLogAspect {

    @Autowired
    BasicConfig basicConfig;
    @Autowired
    ServerInfo serverInfo;

    @Around("@annotation(apiLog)")
    public Object around(ProceedingJoinPoint point, ApiLog apiLog) throws Throwable {
        long start = System.currentTimeMillis();
        Object result = point.proceed();
        LogApi logApi = new LogApi();
        logApi.setTitle(apiLog.value());
        logApi.setMethodClass(point.getSignature().getDeclaringTypeName());
        logApi.setMethodName(point.getSignature().getName());
        // Elapsed milliseconds as text: a start of 1000 and an end of 1042 give "42". The time
        // covers the handler alone, not the LogUtil work that follows.
        logApi.setTime(String.valueOf(System.currentTimeMillis() - start));
        // Outside a servlet request, with no attributes or attributes of another kind, the request
        // passed to LogUtil is null.
        HttpServletRequest request = RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes attributes
                ? attributes.getRequest() : null;
        LogUtil.addRequestInfoToLog(request, logApi);
        LogUtil.addOtherInfoToLog(logApi, basicConfig, serverInfo);
        // SpringUtil drops the event silently when it has no application context yet.
        SpringUtil.publishEvent(new ApiLogEvent(this, logApi));
        return result;
    }
}

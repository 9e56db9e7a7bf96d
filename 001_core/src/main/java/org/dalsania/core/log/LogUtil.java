/*
 * Static helpers that fill a LogApi before it is saved. Call addRequestInfoToLog first:
 * addOtherInfoToLog replaces a null params with an empty string, and a later request call could
 * overwrite that with null again.
 */
package org.dalsania.core.log;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;
import java.util.Objects;

import org.dalsania.core.auth.CurrentUser;
import org.dalsania.core.config.BasicConfig;
import org.dalsania.core.config.ServerInfo;
import org.dalsania.core.tool.utils.RequestUtils;

public class LogUtil {

    public static void addRequestInfoToLog(HttpServletRequest request, LogApi logApi) {
        // A null request leaves the client fields, params and createBy unset.
        if (Objects.nonNull(request)) {
            logApi.setRemoteIp(RequestUtils.getIP(request)); //记录客户端IP
            logApi.setUserAgent(request.getHeader("user-agent")); // 设置用户代理
            logApi.setRequestUri(RequestUtils.getPath(request.getRequestURI()));
            logApi.setMethod(request.getMethod());

            // 记录请求参数
            logApi.setParams(RequestUtils.getRequestParams(request));
            // The user comes from CurrentUser, not from the request.
            logApi.setCreateBy(CurrentUser.getUserId());
        }
    }

    public static void addOtherInfoToLog(LogApi logApi, BasicConfig basicConfig, ServerInfo serverInfo) {
        logApi.setServiceId(basicConfig.getSiteName()); // 服务标识
        logApi.setServerIp(serverInfo.getIpWithPort()); //服务器IP+端口
        logApi.setEnv(basicConfig.getEnv());
        logApi.setCreateTime(new Date());
        if (logApi.getParams() == null) {
            logApi.setParams("");
        }
    }

}

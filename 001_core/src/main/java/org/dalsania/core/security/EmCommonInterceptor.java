/*
 * Authenticates each request by one of two paths and fills CurrentUser and CurrentProject for
 * later interceptors and handlers. If an AppAuthorizeVerify bean exists and the request carries
 * X-App-Code, the caller must send a signed, recent timestamp built with the app's secret and be
 * granted the X-Project-Id it names; it then becomes a CLIENT-type user. Every other request loads
 * a cached user by token and refreshes that user's expiry; this path never rejects, so a missing
 * login is left to later checks. afterCompletion clears both holders.
 */
package org.dalsania.core.security;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.util.Assert;
import org.springframework.web.servlet.HandlerInterceptor;
import org.dalsania.core.auth.AppUserInfo;
import org.dalsania.core.auth.CurrentProject;
import org.dalsania.core.auth.CurrentUser;
import org.dalsania.core.cache.CacheService;
import org.dalsania.core.config.BasicConfig;
import org.dalsania.core.tool.api.R;
import org.dalsania.core.tool.utils.JsonUtil;
import org.dalsania.core.tool.utils.RequestUtils;
import org.dalsania.core.tool.utils.ResponseUtils;

public class EmCommonInterceptor implements HandlerInterceptor {

    /**
     * These header names are also part of the signed text in generateSign, so renaming one changes
     * every signature.
     */
    public static final String HEADER_CALLER_TIMESTAMP = "X-Caller-Timestamp";
    public static final String HEADER_APP_CODE = "X-App-Code";
    public static final String HEADER_PROJECT_ID = "X-Project-Id";
    public static final String HEADER_HOSPITAL_ID = "X-Hospital-Id";
    public static final String HEADER_CALLER_SIGN = "X-Caller-Sign";
    public static final String HEADER_CLIENT_USER_ID = "X-User-Id";
    public static final String HEADER_CLIENT_USER_NAME = "X-User-Name";
    public static final String METHOD_OPTIONS = "OPTIONS";
    /**
     * When this parameter is exactly "no", a cached login's expiry is not extended; any other
     * value, or none, extends it.
     */
    private static final String FRESH_PARAM = "_F";
    private static final String FRESH_VAL_NO = "no";

    /**
     * Optional: without this bean, every request takes the token path, even one that has
     * X-App-Code.
     */
    @Autowired(required = false)
    AppAuthorizeVerify appAuthorizeVerify;
    @Autowired
    CacheService cacheService;
    @Autowired
    BasicConfig basicConfig;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (METHOD_OPTIONS.equals(request.getMethod())) {
            return true;
        }
        String appCode = request.getHeader(HEADER_APP_CODE);
        if (appAuthorizeVerify == null || StringUtils.isBlank(appCode)) {
            // 公共访问
            return handleCommonUser(request, response);
        } else {
            // CLIENT
            return handleClientUser(request, response);
        }
    }

    @Override
    public void afterCompletion(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler, Exception e) throws Exception {
        // Clears the user and project set by either path, whether or not the handler threw.
        CurrentUser.clear();
        CurrentProject.clear();
    }

    /**
     * Sets the project id from cookie, header or parameter, then takes the first non-blank token
     * from, in order, the Authorization header, an Authorization parameter, a _token parameter and
     * an Authorization cookie. Returns true even when no account is found.
     */
    private boolean handleCommonUser(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // 项目id
        Integer projectId = RequestHelper.projectIdFromRequest(request);
        CurrentProject.setProjectId(projectId);

        // 获取token
        String token = request.getHeader(Constant.TOKEN_HEADER_STRING);
        if (StringUtils.isBlank(token)) {
            token = RequestUtils.getParameter(request, Constant.TOKEN_HEADER_STRING);
        }
        if (StringUtils.isBlank(token)) {
            token = RequestUtils.getParameter(request, "_token");
        }
        if (StringUtils.isBlank(token)) {
            token = RequestUtils.getCookieValue(request, Constant.TOKEN_HEADER_STRING);
        }

        AppUserInfo account = null;
        if (StringUtils.isNotBlank(token)) {
            // The key is the prefix plus the raw token, so token abc gives APP_USER:abc. A missing
            // or blank entry leaves account null.
            String redisKey = Constant.CACHE_USER_PREFIX + token;
            String userStr = cacheService.get(redisKey);
            if (StringUtils.isNotBlank(userStr)) {
                account = JsonUtil.parseObject(userStr, AppUserInfo.class);
            }

            if (account != null) {
                String freshVal = request.getParameter(FRESH_PARAM);
                if (!Objects.equals(FRESH_VAL_NO, freshVal)) {
                    cacheService.expireSecond(redisKey, basicConfig.getLoginExpireSeconds());
                }
                CurrentUser.setAccount(account);
            }
        }

        return true;
    }

    /**
     * Checks run in order: required headers, timestamp window, known app, signature, project
     * grant. A missing header or an unparseable timestamp throws IllegalArgumentException from
     * Assert. An unknown app, a wrong signature or an ungranted project gets a
     * ResponseUtils.forbidden reply carrying code 401.
     */
    private boolean handleClientUser(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String err = "签名错误";
        String callerTimestampStr = request.getHeader(HEADER_CALLER_TIMESTAMP);
        String appCode = request.getHeader(HEADER_APP_CODE);
        String callerSign = request.getHeader(HEADER_CALLER_SIGN);
        String projectId = request.getHeader(HEADER_PROJECT_ID);
        String hospitalId = request.getHeader(HEADER_HOSPITAL_ID);
        String userId = request.getHeader(HEADER_CLIENT_USER_ID);
        String userName = request.getHeader(HEADER_CLIENT_USER_NAME);

        Assert.notNull(projectId, err);
        Assert.notNull(callerTimestampStr, err);
        Assert.notNull(appCode, err);
        Assert.notNull(callerSign, err);
        Long callerTimestamp = null;
        try {
            callerTimestamp = Long.parseLong(callerTimestampStr);
        } catch (Exception e) {
        }
        // A timestamp that failed to parse is still null here, so it is rejected like a missing
        // one.
        Assert.notNull(callerTimestamp, err);

        // The caller's timestamp is in seconds, and the gap must be under 60 in either direction:
        // 59 seconds off passes, 60 fails. A millisecond value is far outside the window.
        long now = System.currentTimeMillis() / 1000;
        Assert.isTrue(Math.abs(now - callerTimestamp) < 60, err);

        AppAuthorize appAuthorize = appAuthorizeVerify.findByAppCode(appCode);
        if (Objects.isNull(appAuthorize)) {
            ResponseUtils.forbidden(response, new R<>(HttpStatus.UNAUTHORIZED.value(), err));
            return false;
        }
        String appSecret = appAuthorize.getAppSecret();

        String generatedSign = generateSign(callerTimestamp, projectId, appCode, appSecret);
        // MessageDigest.isEqual compares the whole arrays. The sent sign must match exactly,
        // including its uppercase hex.
        if (!MessageDigest.isEqual(callerSign.getBytes(StandardCharsets.UTF_8),
                generatedSign.getBytes(StandardCharsets.UTF_8))) {
            ResponseUtils.forbidden(response, new R<>(HttpStatus.UNAUTHORIZED.value(), err));
            return false;
        }

        // Ids are compared as strings, so "07" does not match a granted "7".
        if (!appAuthorize.getProjectIds().contains(projectId)) {
            ResponseUtils.forbidden(response, new R<>(HttpStatus.UNAUTHORIZED.value(), "无权访问该项目，请联系系统管理员进行配置"));
            return false;
        }

        CurrentProject.setProjectId(Integer.valueOf(projectId));
        CurrentProject.setHospitalId(hospitalId);

        // A non-blank X-User-Id of 42 becomes C42; without one, the app code is used as the user
        // id. The name is URL-decoded as UTF-8, so a+b becomes "a b", and it defaults to CLIENT.
        userId = StringUtils.isNotBlank(userId) ? "C" + userId : appCode;
        userName = StringUtils.isNotBlank(userName) ? URLDecoder.decode(userName, StandardCharsets.UTF_8) : "CLIENT";
        AppUserInfo account = new AppUserInfo(
                userId,
                userName,
                userName,
                AppUserType.CLIENT.value(),
                null,
                -1L); // 外调 app 无效期限制
        CurrentUser.setAccount(account);
        return true;
    }

    /**
     * Builds secret + X-App-Code + appCode + X-Caller-Timestamp + timestamp + X-Project-Id +
     * projectId + secret. For example, app A, timestamp 100 and project 7 give secret, then
     * X-App-CodeAX-Caller-Timestamp100X-Project-Id7, then secret. It hashes the UTF-8 bytes with
     * MD5 and returns 32 uppercase hex digits.
     */
    private static String generateSign(Long timestamp, String projectId, String appCode, String appSecret) {
        // 按固定顺序拼接密钥、APP CODE、时间戳和项目ID
        StringBuilder sb = new StringBuilder(appSecret);
        sb.append(HEADER_APP_CODE).append(appCode);
        sb.append(HEADER_CALLER_TIMESTAMP).append(timestamp);
        sb.append(HEADER_PROJECT_ID).append(projectId);
        sb.append(appSecret);

        // 使用MD5算法 生成 签名
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                String hex = Integer.toHexString(0xFF & b);
                // Pads a single-digit byte so each byte yields two digits: 0x0A gives "a", which
                // is written as "0a" and later "0A".
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected in practice.
            throw new RuntimeException(e);
        }
    }
}

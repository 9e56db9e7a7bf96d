/*
 * Checks signed request headers before any controller method marked with OpenApi runs. preHandle
 * reads the annotation settings and passes them to handleSignCheck. That method checks the headers
 * and timestamp, looks up the app, recovers the AES key by RSA, checks the decrypted signature and
 * applies the Redis debounce last. A failure becomes a raw status response or an OpenApiResponse,
 * and preHandle returns false. On success the result is stored in CurrentOpenApiInfo until
 * afterCompletion clears it.
 */
package org.dalsania.core.open;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.Method;
import java.time.Instant;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.lang.NonNull;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.dalsania.core.tool.utils.ResponseUtils;
import org.dalsania.core.tool.utils.SignUtil;

/**
 * 接口签名拦截器
 */
public class OpenApiInterceptor implements HandlerInterceptor {
    @Autowired
    SignInfoVerify signInfoVerify;
    @Autowired
    StringRedisTemplate redisTemplate;
    private static final String OPENAPI_LOCK = "OPENAPI_LOCK";

    @Override
    public boolean preHandle(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, Object handler) throws Exception {
        if (!handler.getClass().isAssignableFrom(HandlerMethod.class)) {
            //非控制器方法 不拦截
            return true;
        }
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        Method method = handlerMethod.getMethod();
        // Only the annotation on the resolved method itself is read; methods without it pass
        // through unchecked.
        OpenApi openApi = method.getAnnotation(OpenApi.class);
        if (openApi == null) {
            //非开放接口 不拦截
            return true;
        }
        boolean restful = openApi.restful();
        int interval = openApi.interval();
        String group = openApi.group();
        int timeout = openApi.timeout();

        OpenApiInfo openApiInfo;
        // Check failures carry their own HTTP code, while any other exception, such as a lookup or
        // Redis error, is reported as 500.
        try {
            openApiInfo = handleSignCheck(request, interval, timeout, group);
        } catch (OpenSignCheckException e) {
            //RESTful 返回对应状态码，否则通过 forbidden 返回
            if (restful) {
                response.setStatus(e.code);
                ResponseUtils.outString(response, e.getMessage());
            } else {
                ResponseUtils.forbidden(response, new OpenApiResponse<>(e.code, e.getMessage(), null, null));
            }
            return false;
        } catch (Exception e) {
            //RESTful 返回500状态码，否则通过 forbidden 返回
            if (restful) {
                response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
                ResponseUtils.outString(response, "服务内部错误");
            } else {
                ResponseUtils.forbidden(response, new OpenApiResponse<>(HttpStatus.INTERNAL_SERVER_ERROR.value(), "服务内部错误", null, null));
            }
            return false;
        }
        // Set only after every check passes, so handlers can read it through
        // CurrentOpenApiInfo.info().
        CurrentOpenApiInfo.setInfo(openApiInfo);
        return true;
    }

    @Override
    public void afterCompletion(@NonNull HttpServletRequest httpServletRequest, @NonNull HttpServletResponse httpServletResponse, @NonNull Object handler, Exception ex) throws Exception {
        // Spring calls afterCompletion only for interceptors whose preHandle returned true, which
        // is the same case in which setInfo ran.
        CurrentOpenApiInfo.clear();
    }

    private OpenApiInfo handleSignCheck(@NonNull HttpServletRequest request, int interval, int timeout, String group) {
        String appid = request.getHeader("appid");
        String timestamp = request.getHeader("timestamp");
        String nonce = request.getHeader("nonce");
        String sign = request.getHeader("sign");
        String key = request.getHeader("key");
        // All five headers are required; an empty or missing one fails with 400 before any lookup
        // or decryption.
        if (StringUtils.isAnyEmpty(appid, timestamp, nonce, sign, key)) {
            throw new OpenSignCheckException(HttpStatus.BAD_REQUEST.value(), "请求参数不完整");
        }
        // With a timeout of 0 the window is not checked, but the timestamp is still part of the
        // signed text.
        if (timeout > 0) {
            validateTimestamp(timestamp, timeout);
        }
        // The nonce is later passed to aesDecrypt and is returned as the iv of OpenApiInfo.
        if (nonce.length() != 16) {
            throw new OpenSignCheckException(HttpStatus.BAD_REQUEST.value(), "参数错误：nonce必须16位");
        }

        SignInfo signInfo = signInfoVerify.findByAppid(appid);
        if (Objects.isNull(signInfo) || !signInfo.actived()) {
            throw new OpenSignCheckException(HttpStatus.UNAUTHORIZED.value(), "未授权的访问");
        }
        if (signInfo.expired()) {
            throw new OpenSignCheckException(HttpStatus.UNAUTHORIZED.value(), "授权已过期");
        }
        // The stored secret key RSA-decrypts the key header into the per-request AES key.
        String secretkey = signInfo.secretKey();
        String aesKey;
        try {
            aesKey = SignUtil.rsaDecryptWithPrivateKey(secretkey, key);
        } catch (Exception e) {
            throw new OpenSignCheckException(HttpStatus.BAD_REQUEST.value(), "参数错误：aesKey不合法");
        }
        String source;
        try {
            source = SignUtil.aesDecrypt(aesKey, nonce, sign);
        } catch (Exception e) {
            throw new OpenSignCheckException(HttpStatus.BAD_REQUEST.value(), "参数错误：签名验证失败");
        }
        // For example, nonce abcdefghijklmnop with timestamp 1000 must decrypt to
        // abcdefghijklmnop1000.
        if (!source.equals(nonce.concat(timestamp))) {
            throw new OpenSignCheckException(HttpStatus.BAD_REQUEST.value(), "参数错误：签名验证失败");
        }
        // Because the debounce runs last, requests that fail an earlier check never take the
        // rate-limit slot.
        if (interval > 0) {
            debounce(appid, group, interval);
        }
        SignData signData = new SignData(appid, timestamp, nonce, sign, key);
        return new OpenApiInfo(signInfo, signData, aesKey, nonce);
    }

    /**
     * 验证时间戳是否在有效期内。
     * 该方法通过比较给定的时间戳与当前时间的差异，来确定时间戳是否在允许的超时时间内。
     * 如果时间戳无效或者已经过期，则抛出异常。
     *
     * @param timestamp 待验证的时间戳字符串，表示一个Unix时间戳（秒）。
     * @param timeout   允许的最大超时时间（秒）。
     * @throws OpenSignCheckException 如果时间戳格式不正确或者已经超过了超时时间，则抛出此异常。
     */
    private void validateTimestamp(String timestamp, int timeout) {
        // 获取当前时间的秒数表示，用于与时间戳进行比较。
        long now = Instant.now().getEpochSecond();
        // With timeout 300 and now 1000, t=700 passes because the difference is exactly 300, while
        // t=699 or t=1301 fails.
        long t;
        try {
            // 尝试将字符串形式的时间戳转换为长整型，以便进行数值比较。
            t = Long.parseLong(timestamp);
        } catch (Exception e) {
            // 如果时间戳格式不正确，抛出异常。
            throw new OpenSignCheckException(HttpStatus.BAD_REQUEST.value(), "参数错误：时间戳不合法");
        }

        // 检查时间戳与当前时间之差（前后均计）是否超过了允许的最大超时时间。
        if (Math.abs(now - t) > timeout) {
            // 如果时间戳超过了超时时间，抛出异常。
            throw new OpenSignCheckException(HttpStatus.BAD_REQUEST.value(), "请求过期");
        }
    }

    /**
     * For appid a1 and group default the key is OPENAPI_LOCK:a1:default, stored with a TTL of
     * interval milliseconds. A later call before the key expires gets FALSE and is rejected, while
     * a null result is not treated as a rejection.
     */
    private void debounce(String appid, String group, int interval) {
        String key = OPENAPI_LOCK + ":" + appid + ":" + group;
        Boolean set = redisTemplate.opsForValue().setIfAbsent(key, "1", interval, TimeUnit.MILLISECONDS);
        if (Objects.equals(Boolean.FALSE, set)) {
            throw new OpenSignCheckException(HttpStatus.BAD_REQUEST.value(), "参数错误：请求频率超过限制" + interval + "毫秒/次");
        }
    }
}

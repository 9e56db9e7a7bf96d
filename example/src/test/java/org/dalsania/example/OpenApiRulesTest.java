/*
 * Drives OpenApiInterceptor through the /open/plain and /open/restful example endpoints with
 * requests signed by Signs, checking each refusal code and message. Every app is seeded as a
 * sign_info parameter under a fresh appid, so the interval state of one case cannot reach another.
 * The plain endpoint answers 403 with code and msg in JSON, and the restful endpoint answers the
 * matching HTTP status with the message as text.
 */
package org.dalsania.example;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.Instant;
import java.time.LocalDateTime;

import org.dalsania.core.tool.utils.JsonUtil;
import org.junit.jupiter.api.Test;

/**
 * OpenApiInterceptor's refusals: as JSON with status 403 when plain, as status and text when restful.
 */
class OpenApiRulesTest extends ExampleTestBase {

    /**
     * Seconds since the epoch, taken when the test instance is made and used as the request
     * timestamp.
     */
    private final long now = Instant.now().getEpochSecond();

    private String app(String name, LocalDateTime expireTime, Boolean actived) {
        // System.nanoTime makes each call unique, so two apps with the same name in one test get
        // separate records.
        String appid = name + "-" + RUN + "-" + System.nanoTime();
        // A null expireTime is accepted as a working app below, while a null actived is the case
        // answered with 500.
        param("sign_info:" + appid, JsonUtil.toJsonString(Signs.signInfo(appid, expireTime, actived)));
        return appid;
    }

    private void plainRefuses(String appid, Object timestamp, String nonce, String key, String sign, int code, String msg) throws Exception {
        mvc.perform(Signs.openApi(post("/open/plain"), appid, timestamp, nonce, key, sign)).andExpect(status().isForbidden())
                .andExpect(jsonPath("$.code").value(code)).andExpect(jsonPath("$.msg").value(msg));
    }

    @Test
    void plainAnswersEachRefusalAsJson() throws Exception {
        String appid = app("plain", null, true);
        // Each call breaks one input and keeps the rest valid: empty key, short nonce, unknown
        // app, inactive app, expired app, undecodable key, bad sign, then a null active flag.
        plainRefuses(appid, now, Signs.NONCE, "", Signs.sign(now), 400, "请求参数不完整");
        plainRefuses(appid, now, "short", Signs.wrappedKey(), Signs.sign(now), 400, "参数错误：nonce必须16位");
        plainRefuses("unknown-" + RUN, now, Signs.NONCE, Signs.wrappedKey(), Signs.sign(now), 401, "未授权的访问");
        plainRefuses(app("inactive", null, false), now, Signs.NONCE, Signs.wrappedKey(), Signs.sign(now), 401, "未授权的访问");
        // Expired one day ago gives 401 with its own message, distinct from the unknown and
        // inactive cases.
        plainRefuses(app("expired", LocalDateTime.now().minusDays(1), true), now, Signs.NONCE, Signs.wrappedKey(), Signs.sign(now), 401, "授权已过期");
        plainRefuses(appid, now, Signs.NONCE, "bm90IHJzYQ==", Signs.sign(now), 400, "参数错误：aesKey不合法");
        plainRefuses(appid, now, Signs.NONCE, Signs.wrappedKey(), "bad", 400, "参数错误：签名验证失败");
        plainRefuses(app("broken", null, null), now, Signs.NONCE, Signs.wrappedKey(), Signs.sign(now), 500, "服务内部错误");
    }

    @Test
    void restfulAnswersWithStatusAndText() throws Exception {
        String appid = app("restful", LocalDateTime.now().plusDays(1), true);
        // A non-numeric timestamp is refused as 400, with the message as plain text.
        mvc.perform(Signs.openApi(post("/open/restful"), appid, "yesterday", Signs.NONCE, Signs.wrappedKey(), Signs.sign(now)))
                .andExpect(status().isBadRequest()).andExpect(content().string("参数错误：时间戳不合法"));
        // A timestamp 301 seconds ahead of now is answered as expired.
        mvc.perform(Signs.openApi(post("/open/restful"), appid, now + 301)).andExpect(status().isBadRequest())
                .andExpect(content().string("请求过期"));
        // An unknown app on the restful endpoint maps to HTTP 401.
        mvc.perform(Signs.openApi(post("/open/restful"), "unknown-" + RUN, now)).andExpect(status().isUnauthorized());
        mvc.perform(Signs.openApi(post("/open/restful"), app("broken", null, null), now))
                .andExpect(status().isInternalServerError()).andExpect(content().string("服务内部错误"));
    }

    @Test
    void intervalIsKeptPerAppAndGroup() throws Exception {
        String appid = app("interval", null, true);
        // Refused first for a bad sign; the next call still succeeds, so the failed request did
        // not start the interval.
        mvc.perform(Signs.openApi(post("/open/restful"), appid, now, Signs.NONCE, Signs.wrappedKey(), "bad")).andExpect(status().isBadRequest());
        mvc.perform(Signs.openApi(post("/open/restful"), appid, now)).andExpect(jsonPath("$.data").value(appid));
        // A second success within the interval is refused with the 1000 ms limit in the message.
        mvc.perform(Signs.openApi(post("/open/restful"), appid, now)).andExpect(status().isBadRequest())
                .andExpect(content().string("参数错误：请求频率超过限制1000毫秒/次"));
        // The same app on the plain endpoint succeeds at once, so the interval is kept per
        // endpoint group.
        mvc.perform(Signs.openApi(post("/open/plain"), appid, now)).andExpect(jsonPath("$.data").value(appid));
    }
}

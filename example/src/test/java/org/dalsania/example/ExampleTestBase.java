/*
 * Shared base for the example's Spring Boot tests. It loads the full context with MockMvc and
 * recorded application events, and gives helpers that write sessions into Redis and rows into the
 * parameter table. RUN is fixed once per JVM and mixed into the codes, user ids and tokens the
 * tests make, so rows left by earlier runs in the same database do not collide.
 */
package org.dalsania.example;

import java.time.Duration;

import org.dalsania.core.auth.AppUserInfo;
import org.dalsania.core.cache.constant.CacheConstant;
import org.dalsania.core.cache.utils.CacheUtil;
import org.dalsania.core.tool.utils.JsonUtil;
import org.dalsania.example.param.ExampleParam;
import org.dalsania.example.param.ParamService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.event.RecordApplicationEvents;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The example's context, shared by all test classes; names made per run keep runs apart.
 */
@SpringBootTest
@AutoConfigureMockMvc
@RecordApplicationEvents
public abstract class ExampleTestBase {

    /**
     * Base 36 of the nanosecond clock; for example, 1000000 becomes "lfls".
     */
    protected static final String RUN = Long.toString(System.nanoTime(), 36);

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected StringRedisTemplate redis;
    @Autowired
    protected ParamService paramService;

    /**
     * Stores a session as a host does and gives its token.
     */
    protected String session(String userId, int userType, long expiredAt) {
        // The same user id within one run always gets the same token.
        String token = RUN + "-" + userId;
        AppUserInfo user = new AppUserInfo(userId, "name-" + userId, "Real " + userId, userType, token, expiredAt);
        // Stored under the user's cacheKey for five minutes, so requests can present the token
        // without a login.
        redis.opsForValue().set(user.cacheKey(), JsonUtil.toJsonString(user), Duration.ofMinutes(5));
        return token;
    }

    protected ExampleParam param(String code, String value) {
        ExampleParam param = new ExampleParam();
        param.setCode(code);
        param.setValue(value);
        // Older rows with the same code stay in place; getValue then returns the newest one.
        paramService.insertOne(param);
        return param;
    }

    /**
     * Makes value the only live parameter under code (none when null), for codes the starter names.
     */
    protected void replaceParam(String code, String value) {
        ExampleParam probe = new ExampleParam();
        probe.setCode(code);
        // Every row with this code is soft-deleted first, so the new row is the only live one,
        // whatever was inserted before.
        paramService.select(probe).forEach(p -> paramService.logicDelete(p.getId(), "test"));
        if (value != null) {
            param(code, value);
        }
        // Cleared last, so ParamCache reloads and sees the replacement rather than an older cached
        // value.
        CacheUtil.clear(CacheConstant.PARAM_CACHE);
    }
}

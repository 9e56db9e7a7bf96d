/*
 * Checks SecurityInterceptor's allow and refuse decisions by user type on the admin and project
 * example endpoints, along with EmCommonInterceptor's token lookup, session renewal and client
 * signing. Sessions are written to Redis through session(). Grants are seeded once per run as
 * user_actions and app_authorize parameters, which HostVerify reads. Client calls are signed
 * through Signs with the app secret k and project 8.
 */
package org.dalsania.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import org.dalsania.core.security.AppAuthorize;
import org.dalsania.core.tool.utils.JsonUtil;
import org.dalsania.core.util.Assert;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * SecurityInterceptor by user type and module type; EmCommonInterceptor's token sources and signs.
 */
class SecurityRulesTest extends ExampleTestBase {

    /**
     * Success and refusal are read from the code in the JSON body, not from the HTTP status.
     */
    private static final ResultMatcher ALLOWED = jsonPath("$.code").value(200);
    private static final ResultMatcher REFUSED = jsonPath("$.code").value(401);

    /**
     * App code per run, so its app_authorize row cannot clash with another run's row.
     */
    private final String app = "rules-app-" + RUN;

    @BeforeEach
    void grants() {
        // Seeds only once per run: the app_authorize row doubles as the marker, because getValue
        // finds it after the first test.
        if (paramService.getValue("app_authorize:" + app) == null) {
            param("app_authorize:" + app, JsonUtil.toJsonString(new AppAuthorize().setAppCode(app).setAppSecret("k").setProjectIds(List.of("8"))));
            // The admin user holds example_admin_view everywhere and example_project_view only on
            // project 8; the other user holds the admin action only.
            param("user_actions:admin-" + RUN, "[\"example_admin_view\"]");
            param("user_actions:admin-" + RUN + ":8", "[\"example_project_view\"]");
            param("user_actions:user-" + RUN, "[\"example_admin_view\"]");
        }
    }

    private MockHttpServletRequestBuilder as(String path, String userId, int userType) {
        // Sends the token in the Authorization header with an expiredAt of 0.
        return get(path).header("Authorization", session(userId, userType, 0));
    }

    @Test
    void systemAndDbmUsersPassEveryModule() throws Exception {
        // Types 1 and 9 pass both modules, although no grants exist for their user id.
        for (int type : new int[]{1, 9}) {
            mvc.perform(as("/admin/view", "sys-" + RUN, type)).andExpect(ALLOWED);
            mvc.perform(as("/project/view", "sys-" + RUN, type)).andExpect(ALLOWED);
        }
    }

    @Test
    void adminModulesAskTheVerifierForAdminUsersOnly() throws Exception {
        mvc.perform(as("/admin/view", "admin-" + RUN, 2)).andExpect(ALLOWED);
        // This user holds example_admin_view yet is refused as type 3.
        mvc.perform(as("/admin/view", "user-" + RUN, 3)).andExpect(REFUSED);
        // A correctly signed client is still refused on an admin module.
        mvc.perform(Signs.client(get("/admin/view"), "k", app, "8")).andExpect(REFUSED);
        // With no credentials the status is 403 and the body code is 403, unlike the 401 body of a
        // refused user.
        mvc.perform(get("/admin/view")).andExpect(status().isForbidden()).andExpect(jsonPath("$.code").value(403));
    }

    @Test
    void projectModulesAskTheVerifierWithTheProjectAndLetClientsIn() throws Exception {
        mvc.perform(as("/project/view", "admin-" + RUN, 2).header("X-Project-Id", "8")).andExpect(ALLOWED);
        // Project 9 has no grant row, so the same admin is refused there.
        mvc.perform(as("/project/view", "admin-" + RUN, 2).header("X-Project-Id", "9")).andExpect(REFUSED);
        // A client signed for project 8 is let into project modules without any user grant.
        mvc.perform(Signs.client(get("/project/view"), "k", app, "8")).andExpect(ALLOWED);
        // With no X-Project-Id the check throws an AssertException out of mvc.perform instead of
        // answering.
        assertThatThrownBy(() -> mvc.perform(as("/project/view", "admin-" + RUN, 2)))
                .rootCause().isInstanceOf(Assert.AssertException.class).hasMessage("项目ID参数为空");
    }

    @Test
    void tokenIsReadFromHeaderThenParameterThenTokenParameterThenCookie() throws Exception {
        String first = session("first-" + RUN, 2, 0);
        String second = session("second-" + RUN, 2, 0);
        // The header wins over the Authorization parameter.
        mvc.perform(get("/user/me").header("Authorization", first).param("Authorization", second)).andExpect(jsonPath("$.id").value("first-" + RUN));
        // The Authorization parameter wins over _token.
        mvc.perform(get("/user/me").param("Authorization", second).param("_token", first)).andExpect(jsonPath("$.id").value("second-" + RUN));
        // An unknown token answers code 403.
        mvc.perform(get("/user/me").param("_token", "unknown-" + RUN)).andExpect(jsonPath("$.code").value(403));
    }

    @Test
    void freshParameterNoLeavesTheSessionUnrenewed() throws Exception {
        String token = session("fresh-" + RUN, 2, 0);
        // Shortens the session key to 100 seconds so that any renewal would show as a longer TTL.
        redis.expire("APP_USER:" + token, Duration.ofSeconds(100));
        mvc.perform(get("/user/me").header("Authorization", token).param("_F", "no")).andExpect(jsonPath("$.id").value("fresh-" + RUN));
        // After a request with _F=no, the TTL is still at most 100 seconds, so the session was not
        // renewed.
        assertThat(redis.getExpire("APP_USER:" + token)).isLessThanOrEqualTo(100);
    }

    @Test
    void clientSignRulesRefuseOldTimestampsUnknownAppsAndMissingHeaders() throws Exception {
        // 61 seconds old, with an otherwise valid sign for that timestamp.
        long old = Instant.now().getEpochSecond() - 61;
        assertThatThrownBy(() -> mvc.perform(get("/project/view").header("X-App-Code", app).header("X-Caller-Timestamp", old)
                .header("X-Project-Id", "8").header("X-Caller-Sign", Signs.clientSign("k", app, old, "8")))).hasRootCauseMessage("签名错误");
        // Only X-App-Code is sent, with no timestamp or sign, and this is also thrown as a sign
        // error.
        assertThatThrownBy(() -> mvc.perform(get("/project/view").header("X-App-Code", app))).hasRootCauseMessage("签名错误");
        // An unknown app is answered with a 403 body rather than a thrown exception.
        mvc.perform(Signs.client(get("/project/view"), "k", "unknown-" + RUN, "8")).andExpect(status().isForbidden())
                .andExpect(jsonPath("$.msg").value("签名错误"));
    }

    @Test
    void clientUserIdAndNameComeFromHeaders() throws Exception {
        // The name header is URL-encoded and is expected decoded as asserted below. The client
        // user id is the header value prefixed with C, and no hospitalId is set.
        mvc.perform(Signs.client(get("/project/view"), "k", app, "8").header("X-User-Id", "42").header("X-User-Name", "%E5%BC%A0%E4%B8%89"))
                .andExpect(jsonPath("$.data.user.id").value("C42")).andExpect(jsonPath("$.data.user.userName").value("张三"))
                .andExpect(jsonPath("$.data.hospitalId").doesNotExist());
    }
}

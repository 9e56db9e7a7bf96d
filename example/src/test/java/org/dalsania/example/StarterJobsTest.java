/*
 * Drives each feature of the starter through the running example with MockMvc, one test per job.
 * It uses mvc, redis, paramService, RUN and the param and session helpers from ExampleTestBase,
 * and appends RUN to the codes and ids it creates. ApplicationEvents holds the events published
 * during the current test, and the log tests read those back. Tests that change the shared
 * BasicConfig put it back in a finally block.
 */
package org.dalsania.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import jakarta.servlet.http.Cookie;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.dalsania.core.config.BasicConfig;
import org.dalsania.core.log.LogApi;
import org.dalsania.core.log.UserOperation;
import org.dalsania.core.log.event.ApiLogEvent;
import org.dalsania.core.log.event.UserOperationEvent;
import org.dalsania.core.plugin.Module;
import org.dalsania.core.plugin.StationPluginContext;
import org.dalsania.core.security.AppAuthorize;
import org.dalsania.core.tool.utils.JsonUtil;
import org.dalsania.core.tool.utils.SpringUtil;
import org.junit.jupiter.api.Test;
import org.redisson.spring.cache.RedissonSpringCacheManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.data.redis.stream.StreamMessageListenerContainer;
import org.springframework.test.context.event.ApplicationEvents;

/**
 * One short test a job, through the example as it runs.
 */
class StarterJobsTest extends ExampleTestBase {

    @Autowired
    ApplicationContext context;
    /**
     * The log tests take the first recorded event of a given type, so each of those tests triggers
     * one request.
     */
    @Autowired
    ApplicationEvents events;

    @Test
    void startLoadsEveryAutoConfiguration(@Autowired BasicConfig basic, @Autowired JdbcTemplate jdbc) {
        // The three configured paths must exist as directories once startup is done.
        assertThat(Path.of(basic.getTemplatePath())).isDirectory();
        assertThat(Path.of(basic.getOutputPath())).isDirectory();
        assertThat(Path.of(basic.getLocalPath())).isDirectory();
        assertThat(context.getBean("defaultStationTaskExecutor")).isNotNull();
        assertThat(context.getBean(CacheManager.class)).isInstanceOf(RedissonSpringCacheManager.class);
        // containsExactly also checks the order: the admin module first, then the project module.
        assertThat(context.getBean(StationPluginContext.class).getModules()).extracting(Module::getId)
                .containsExactly(ExamplePlugin.ADMIN_MODULE, ExamplePlugin.PROJECT_MODULE);
        // database() limits the count to the connected schema, so a count of 1 means example_param
        // was created there.
        assertThat(jdbc.queryForObject("select count(*) from information_schema.tables where table_schema = database() and table_name = ?",
                Integer.class, "example_param")).isEqualTo(1);
        assertThat(context.getBean(StreamMessageListenerContainer.class).isRunning()).isTrue();
        // The static holder must point at this very context, not at another one.
        assertThat(SpringUtil.getContext()).isSameAs(context);
    }

    @Test
    void tableServiceCreatesReadsUpdatesPagesAndDeletes() throws Exception {
        // Creating a row answers with the stored row at status 1; its id is read from the body for
        // the later calls.
        String body = mvc.perform(post("/params").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"code\":\"job3-" + RUN + "\",\"value\":\"a\"}"))
                .andExpect(jsonPath("$.status").value(1)).andReturn().getResponse().getContentAsString();
        String id = JsonUtil.readValueToMap(body).get("id").toString();
        mvc.perform(put("/params/" + id).contentType(MediaType.APPLICATION_JSON).content("{\"value\":\"b\"}"))
                .andExpect(jsonPath("$.value").value("b"));
        // The filter uses this run's code, so exactly one row matches.
        String page = "{\"page\":1,\"pageSize\":5,\"query\":{\"code\":\"job3-" + RUN + "\"}}";
        mvc.perform(post("/params/page").contentType(MediaType.APPLICATION_JSON).content(page))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.items[0].id").value(id));
        // Delete answers 1. Afterwards GET still finds the row at status 0, but paging by code
        // counts none, so the delete is logical.
        mvc.perform(delete("/params/" + id)).andExpect(jsonPath("$").value(1));
        mvc.perform(get("/params/" + id)).andExpect(jsonPath("$.status").value(0));
        mvc.perform(post("/params/page").contentType(MediaType.APPLICATION_JSON).content(page))
                .andExpect(jsonPath("$.total").value(0));
    }

    @Test
    void parametersAreTypedAndCached() throws Exception {
        String code = "job4-" + RUN;
        var param = param(code, "30");
        mvc.perform(get("/params/typed/" + code)).andExpect(jsonPath("$.asInt").value(30)).andExpect(jsonPath("$.value").value("30"));
        param.setValue("31");
        // Updates the row through the service directly, not through the endpoint.
        paramService.update(param);
        // Still 30: the typed lookup answers from its cache, not from the updated row.
        mvc.perform(get("/params/typed/" + code)).andExpect(jsonPath("$.asInt").value(30));
        // An unknown code falls back to the def request parameter.
        mvc.perform(get("/params/typed/none-" + RUN).param("def", "7")).andExpect(jsonPath("$.asInt").value(7));
    }

    @Test
    void sessionTokenFindsAndRenewsTheUser() throws Exception {
        // With 0 as the third argument the session is valid; the expired case below passes a past
        // time in milliseconds.
        String token = session("job5", 2, 0);
        // The TTL is cut to 10 s, so a TTL above 86000 s after the request shows the lookup
        // renewed it to about a day.
        redis.expire("APP_USER:" + token, java.time.Duration.ofSeconds(10));
        mvc.perform(get("/user/me").header("Authorization", token)).andExpect(jsonPath("$.id").value("job5"));
        assertThat(redis.getExpire("APP_USER:" + token)).isGreaterThan(86000);
        mvc.perform(get("/user/me").cookie(new Cookie("Authorization", token))).andExpect(jsonPath("$.id").value("job5"));
        // With no token the body carries code 403. An expired token sent as the _token parameter
        // gets HTTP 403.
        mvc.perform(get("/user/me")).andExpect(jsonPath("$.code").value(403));
        String expired = session("job5-old", 2, System.currentTimeMillis() - 1000);
        mvc.perform(get("/user/me").param("_token", expired)).andExpect(status().isForbidden());
    }

    @Test
    void clientAppBecomesClientUserWithProject() throws Exception {
        String app = "job6-" + RUN;
        // The app's authorization is stored as a JSON parameter keyed by the app code, and it
        // allows only project 12.
        param("app_authorize:" + app, JsonUtil.toJsonString(new AppAuthorize().setAppCode(app).setAppSecret("s3cret").setProjectIds(List.of("12"))));
        // A valid sign makes the caller a user of type 5 whose id is the app code. Project and
        // hospital ids come from the request headers.
        mvc.perform(Signs.client(get("/project/view"), "s3cret", app, "12").header("X-Hospital-Id", "34"))
                .andExpect(jsonPath("$.data.user.userType").value(5)).andExpect(jsonPath("$.data.user.id").value(app))
                .andExpect(jsonPath("$.data.projectId").value(12)).andExpect(jsonPath("$.data.hospitalId").value(34));
        // The wrong secret breaks the sign, and project 13 is not in the app's list; both are
        // forbidden.
        mvc.perform(Signs.client(get("/project/view"), "wrong", app, "12")).andExpect(status().isForbidden());
        mvc.perform(Signs.client(get("/project/view"), "s3cret", app, "13")).andExpect(status().isForbidden());
    }

    @Test
    void actionAccessControlAsksTheVerifier(@Autowired BasicConfig basic) throws Exception {
        String user = "job7-" + RUN;
        String admin = session(user, 2, 0);
        // A type-2 user with no granted actions gets code 401; granting example_admin_view through
        // the user_actions parameter turns it into 200.
        mvc.perform(get("/admin/view").header("Authorization", admin)).andExpect(jsonPath("$.code").value(401));
        param("user_actions:" + user, "[\"example_admin_view\"]");
        mvc.perform(get("/admin/view").header("Authorization", admin)).andExpect(jsonPath("$.code").value(200));
        // A type-1 user passes without any grant.
        mvc.perform(get("/admin/view").header("Authorization", session("job7-sys", 1, 0))).andExpect(jsonPath("$.code").value(200));
        // BasicConfig is the shared bean, so the finally block restores the flag for the tests
        // that run after this one.
        basic.setEnableActionAccessControl(false);
        try {
            mvc.perform(get("/admin/view").header("Authorization", session("job7-other", 2, 0))).andExpect(jsonPath("$.code").value(200));
        } finally {
            basic.setEnableActionAccessControl(true);
        }
    }

    @Test
    void menuTreeIsFilteredByTypeAndGrants() throws Exception {
        // The type-1 tree has one child under the root, and its first grandchild is the admin view
        // action.
        mvc.perform(get("/menu").param("type", "1")).andExpect(jsonPath("$[0].childrenList.length()").value(1))
                .andExpect(jsonPath("$[0].childrenList[0].childrenList[0].id").value("example_admin_view"));
        // With actions set to none, the granted project module is listed but has no action
        // children.
        mvc.perform(get("/menu/granted").param("type", "3").param("modules", ExamplePlugin.PROJECT_MODULE).param("actions", "none"))
                .andExpect(jsonPath("$[0].childrenList[0].id").value(ExamplePlugin.PROJECT_MODULE))
                .andExpect(jsonPath("$[0].childrenList[0].childrenList.length()").value(0));
    }

    @Test
    void apiLogPublishesAFilledLog() throws Exception {
        // The response is not checked; only the ApiLogEvent it publishes matters.
        mvc.perform(get("/api-log").param("word", "hi").header("Authorization", session("job9", 2, 0)));
        LogApi log = events.stream(ApiLogEvent.class).findFirst().orElseThrow().getLogApi();
        assertThat(log.getTitle()).isEqualTo("示例接口");
        assertThat(log.getMethodName()).isEqualTo("apiLog");
        assertThat(log.getRequestUri()).isEqualTo("/api-log");
        // The parameters are recorded in query-string form.
        assertThat(log.getParams()).isEqualTo("word=hi");
        assertThat(log.getCreateBy()).isEqualTo("job9");
        assertThat(log.getCreateTime()).isNotNull();
    }

    @Test
    void operationParameterPublishesAfterTheCall() throws Exception {
        var param = param("job10-" + RUN, "a");
        mvc.perform(put("/params/" + param.getId()).header("Authorization", session("job10", 2, 0)).header("X-Project-Id", "8")
                .contentType(MediaType.APPLICATION_JSON).content("{\"value\":\"b\"}"));
        // The actor comes from the session, and the project comes from the X-Project-Id header.
        UserOperation operation = events.stream(UserOperationEvent.class).findFirst().orElseThrow().getUserOperation();
        assertThat(operation.getActorId()).isEqualTo("job10");
        assertThat(operation.getOperation()).isEqualTo("update");
        assertThat(operation.getTargetId()).isEqualTo(param.getId());
        assertThat(operation.getProjectId()).isEqualTo(8);
    }

    @Test
    void debounceRefusesARepeatPerUserOrShared() throws Exception {
        String first = session("job11-a", 2, 0);
        mvc.perform(post("/debounce/user").header("Authorization", first)).andExpect(status().isOk());
        // The refusal comes out of perform as an exception, not as an HTTP status, so it is
        // matched by its root-cause message.
        assertThatThrownBy(() -> mvc.perform(post("/debounce/user").header("Authorization", first))).hasRootCauseMessage("操作过于频繁，请稍后再试");
        // A different user is not refused, which shows the user route keys by user.
        mvc.perform(post("/debounce/user").header("Authorization", session("job11-b", 2, 0))).andExpect(status().isOk());
        // The shared key is deleted before each shared phase, so that phase starts with no earlier
        // call recorded.
        redis.delete("debounce:example_shared");
        mvc.perform(post("/debounce/shared").header("Authorization", first)).andExpect(status().isOk());
        // Under the shared key a second caller is refused too.
        assertThatThrownBy(() -> mvc.perform(post("/debounce/shared").header("Authorization", session("job11-c", 2, 0))))
                .hasRootCauseMessage("操作过于频繁，请稍后再试");
        redis.delete("debounce:example_shared");
        // The barrier releases eight threads at once. The test expects exactly one call to pass
        // and the others to throw and return false.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        CyclicBarrier together = new CyclicBarrier(8);
        List<Future<Boolean>> calls = pool.invokeAll(Collections.<Callable<Boolean>>nCopies(8, () -> {
            together.await();
            try {
                mvc.perform(post("/debounce/shared").header("Authorization", first));
                return true;
            } catch (Exception refused) {
                return false;
            }
        }));
        // invokeAll has already waited for every call, so shutdown only frees the threads.
        pool.shutdown();
        int passed = 0;
        for (Future<Boolean> call : calls) {
            // get rethrows a failure from await, which lies outside the try, as an
            // ExecutionException.
            passed += call.get() ? 1 : 0;
        }
        assertThat(passed).isEqualTo(1);
    }

    @Test
    void openApiChecksTheSignedHeaders() throws Exception {
        String appid = "job12-" + RUN;
        // The SignInfo is stored with no expiry and active set to true.
        param("sign_info:" + appid, JsonUtil.toJsonString(Signs.signInfo(appid, null, true)));
        long now = Instant.now().getEpochSecond();
        mvc.perform(Signs.openApi(post("/open/plain"), appid, now)).andExpect(jsonPath("$.data").value(appid));
        // The sign encrypts now + 1 while the header says now, which gives HTTP 403 with body code
        // 400.
        mvc.perform(Signs.openApi(post("/open/plain"), appid, now, Signs.NONCE, Signs.wrappedKey(), Signs.sign(now + 1)))
                .andExpect(status().isForbidden()).andExpect(jsonPath("$.code").value(400));
        // A timestamp 301 seconds old is rejected with HTTP 400.
        mvc.perform(Signs.openApi(post("/open/restful"), appid, now - 301)).andExpect(status().isBadRequest());
    }

    @Test
    void requestHelperReadsCookieHeaderOrParameter() throws Exception {
        // The cookie's project id 5 wins over the header's 6, and the hospital id is read from the
        // request parameter.
        mvc.perform(get("/request/ids").cookie(new Cookie("X-Project-Id", "5")).header("X-Project-Id", "6").param("X-Hospital-Id", "7"))
                .andExpect(jsonPath("$.projectId").value(5)).andExpect(jsonPath("$.hospitalId").value(7));
    }
}

/*
 * Example handlers, one per starter feature: current user and project lookups, menu trees from the
 * plugin context, action access control, API logging, debounce, open API, file upload and SMS.
 * Each handler is a single call into the starter, so most behaviour comes from the annotations.
 * The login check on the user, admin and project paths is registered by ExampleApplication, not
 * here.
 */
package org.dalsania.example;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;

import org.dalsania.core.aop.Debounce;
import org.dalsania.core.auth.AppUserInfo;
import org.dalsania.core.auth.CurrentProject;
import org.dalsania.core.auth.CurrentUser;
import org.dalsania.core.log.ApiLog;
import org.dalsania.core.open.CurrentOpenApiInfo;
import org.dalsania.core.open.OpenApi;
import org.dalsania.core.open.OpenApiResponse;
import org.dalsania.core.oss.FileUpload;
import org.dalsania.core.oss.OssUtil;
import org.dalsania.core.plugin.StationPluginContext;
import org.dalsania.core.plugin.TreeNode;
import org.dalsania.core.security.ActionAccessControl;
import org.dalsania.core.security.RequestHelper;
import org.dalsania.core.sms.SmsUtil;
import org.dalsania.core.tool.api.R;
import org.dalsania.core.tool.api.ResultCode;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * One short handler for each of the starter's web features.
 */
@RestController
@RequiredArgsConstructor
public class DemoController {

    /**
     * Injected through the constructor that Lombok generates for final fields.
     */
    private final StationPluginContext pluginContext;

    /** The session's user; EmApiInterceptor protects /user/**. */
    @GetMapping("/user/me")
    public AppUserInfo me() {
        return CurrentUser.getAccountNonNull();
    }

    @GetMapping("/request/ids")
    public Map<String, Integer> requestIds(HttpServletRequest request) {
        // A HashMap because it accepts null values, which Map.of would reject.
        Map<String, Integer> ids = new HashMap<>();
        ids.put("projectId", RequestHelper.projectIdFromRequest(request));
        ids.put("hospitalId", RequestHelper.hospitalIdFromRequest(request));
        return ids;
    }

    @GetMapping("/menu")
    public List<TreeNode> menu(@RequestParam int type) {
        return pluginContext.buildPlugins(type);
    }

    @GetMapping("/menu/granted")
    public List<TreeNode> grantedMenu(@RequestParam int type,
                                      @RequestParam(defaultValue = "") List<String> plugins,
                                      @RequestParam(defaultValue = "") List<String> modules,
                                      @RequestParam(defaultValue = "") List<String> actions) {
        // The three lists are passed as given; when a parameter is absent, its list is empty
        // rather than null.
        return pluginContext.buildPlugins(type, plugins, modules, actions);
    }

    /**
     * module refers to ExamplePlugin's constant, so the module id lives in one place for both
     * classes.
     */
    @ActionAccessControl(value = "example_admin_view", name = "后台查看", module = ExamplePlugin.ADMIN_MODULE)
    @GetMapping("/admin/view")
    public R<String> adminView() {
        return new R<>(ResultCode.SUCCESS, CurrentUser.getUserId());
    }

    @ActionAccessControl(value = "example_project_view", name = "项目查看", module = ExamplePlugin.PROJECT_MODULE)
    @GetMapping("/project/view")
    public R<Map<String, Object>> projectView() {
        Map<String, Object> data = new HashMap<>();
        data.put("user", CurrentUser.getAccount());
        // orNull turns a RuntimeException from CurrentProject into a null entry instead of an
        // error response.
        data.put("projectId", orNull(CurrentProject::projectId));
        data.put("hospitalId", orNull(CurrentProject::hospitalId));
        return new R<>(ResultCode.SUCCESS, data);
    }

    /**
     * ApiLogAspect publishes an ApiLogEvent after this returns, and ExampleApplication logs it.
     */
    @ApiLog("示例接口")
    @GetMapping("/api-log")
    public R<String> apiLog(@RequestParam(defaultValue = "") String word) {
        return new R<>(ResultCode.SUCCESS, word);
    }

    /**
     * Same interval as the next handler, but without a fixed key and with the default user
     * isolation.
     */
    @Debounce(interval = 2000)
    @PostMapping("/debounce/user")
    public R<String> debouncePerUser() {
        return new R<>(ResultCode.SUCCESS, CurrentUser.getUserId());
    }

    @Debounce(key = "example_shared", interval = 2000, userIsolation = false)
    @PostMapping("/debounce/shared")
    public R<String> debounceShared() {
        return new R<>(ResultCode.SUCCESS, CurrentUser.getUserId());
    }

    @OpenApi(group = "plain")
    @PostMapping("/open/plain")
    public OpenApiResponse<String> openPlain() {
        return OpenApiResponse.SUCCESS(CurrentOpenApiInfo.info().signInfo().appid());
    }

    /**
     * Differs from the plain handler only in its annotation settings: group, plus interval,
     * timeout and restful.
     */
    @OpenApi(group = "restful", interval = 1000, timeout = 300, restful = true)
    @PostMapping("/open/restful")
    public OpenApiResponse<String> openRestful() {
        return OpenApiResponse.SUCCESS(CurrentOpenApiInfo.info().signInfo().appid());
    }

    /** Upload to OSS, configured by the parameter ali_oss_config. */
    @PostMapping("/files")
    public FileUpload upload(@RequestParam MultipartFile file) throws IOException {
        // getOriginalFilename may return null, and the value is passed through to OssUtil
        // unchanged.
        return OssUtil.upload(file.getOriginalFilename(), file.getInputStream());
    }

    /** SMS through the gateway configured by the parameter ziyun_sms_config. */
    @PostMapping("/sms")
    public boolean sms(@RequestParam String mobile, @RequestParam String content) {
        return SmsUtil.send(mobile, content);
    }

    /**
     * Catches RuntimeException only, so an Error still propagates.
     */
    private static Object orNull(Supplier<?> supplier) {
        try {
            return supplier.get();
        } catch (RuntimeException e) {
            return null;
        }
    }
}

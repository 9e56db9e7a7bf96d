/*
 * Answers the permission, app-authorization and sign-info lookups from JSON kept in the parameter
 * table, always through ParamService.getValue. The two action checks build a key from the user id,
 * with the project id appended for the project check, then test whether the stored list holds the
 * action. The two app lookups parse the whole stored value into the requested type. A missing
 * parameter gives false for an action check and null for a lookup.
 */
package org.dalsania.example;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.dalsania.core.open.SignInfo;
import org.dalsania.core.open.SignInfoVerify;
import org.dalsania.core.security.ActionPermissionVerify;
import org.dalsania.core.security.AppAuthorize;
import org.dalsania.core.security.AppAuthorizeVerify;
import org.dalsania.core.tool.utils.JsonUtil;
import org.dalsania.example.param.ParamService;
import org.springframework.stereotype.Component;

/**
 * Reads grants and app keys as JSON from the parameter table:
 * {@code user_actions:<userId>} and {@code user_actions:<userId>:<projectId>} a list of action ids,
 * {@code app_authorize:<appCode>} an AppAuthorize, {@code sign_info:<appid>} a SignInfo.
 */
@Component
@RequiredArgsConstructor
public class HostVerify implements ActionPermissionVerify, AppAuthorizeVerify, SignInfoVerify {

    private final ParamService paramService;

    @Override
    public boolean checkByActionAndProject(String userId, String action, Integer projectId) {
        // For example, user 7 and project 8 give the key user_actions:7:8, separate from the
        // user-wide list under user_actions:7.
        return granted("user_actions:" + userId + ":" + projectId, action);
    }

    @Override
    public boolean checkByAction(String userId, String action) {
        return granted("user_actions:" + userId, action);
    }

    @Override
    public AppAuthorize findByAppCode(String code) {
        return read("app_authorize:" + code, AppAuthorize.class);
    }

    @Override
    public SignInfo findByAppid(String appid) {
        return read("sign_info:" + appid, SignInfo.class);
    }

    private boolean granted(String code, String action) {
        List<?> actions = read(code, List.class);
        // Membership uses equals, so the action must match an element exactly; a missing list
        // counts as no grant rather than an error.
        return actions != null && actions.contains(action);
    }

    private <T> T read(String code, Class<T> cls) {
        String value = paramService.getValue(code);
        // A null value returns before parsing, which is how an absent parameter becomes null for
        // the callers above.
        return value == null ? null : JsonUtil.parseObject(value, cls);
    }
}

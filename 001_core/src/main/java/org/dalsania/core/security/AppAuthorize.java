/*
 * Holds a calling app's code, the secret that EmCommonInterceptor uses to recompute its request
 * signature, and the project ids it may reach. These ids are compared as strings with the
 * X-Project-Id header. Setters return this for chaining.
 */
package org.dalsania.core.security;

import java.util.List;

public class AppAuthorize {
    private String appCode;
    private String appSecret;
    private List<String> projectIds;

    public String getAppCode() {
        return appCode;
    }

    public AppAuthorize setAppCode(String appCode) {
        this.appCode = appCode;
        return this;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public AppAuthorize setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public List<String> getProjectIds() {
        return projectIds;
    }

    public AppAuthorize setProjectIds(List<String> projectIds) {
        this.projectIds = projectIds;
        return this;
    }
}

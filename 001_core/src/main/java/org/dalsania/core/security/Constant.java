/*
 * Shared keys for the login token, the cached-user key prefix and the operation attribute.
 */
package org.dalsania.core.security;

public interface Constant {
    String TOKEN_HEADER_STRING = "Authorization";
    String CACHE_USER_PREFIX = "APP_USER:";
    String OPERATION_ATTR = "_user_operation_attr";
}

/*
 * Finds a caller app by code; EmCommonInterceptor rejects a null result.
 */
package org.dalsania.core.security;

public interface AppAuthorizeVerify {
    AppAuthorize findByAppCode(String code);
}

/*
 * Looks up stored credentials by appid; the interceptor rejects a null result as unauthorized.
 */
package org.dalsania.core.open;

public interface SignInfoVerify {

    SignInfo findByAppid(String appid);


}

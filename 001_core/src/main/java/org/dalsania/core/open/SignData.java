/*
 * Raw values of the five signature headers of one request.
 */
package org.dalsania.core.open;

public record SignData(String appid, String timestamp, String nonce, String sign, String key) {
}

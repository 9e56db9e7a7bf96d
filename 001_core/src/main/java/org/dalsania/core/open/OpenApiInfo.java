/*
 * Result of a passed signature check, with the recovered AES key and iv.
 */
package org.dalsania.core.open;

public record OpenApiInfo(SignInfo signInfo, SignData signData, String aesKey, String iv) {
}

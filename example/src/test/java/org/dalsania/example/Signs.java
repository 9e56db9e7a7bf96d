/*
 * Computes the headers a calling client sends, for the two schemes the tests use. clientSign and
 * client build the X-App-Code MD5 sign over a fixed concatenation. signInfo publishes one RSA key
 * pair, and openApi sends a fixed AES key wrapped with that pair's public key plus nonce and
 * timestamp encrypted under AES-CBC. RSA is generated once per JVM, so the SignInfo a test stores
 * and the keys it wraps always come from the same pair.
 */
package org.dalsania.example;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.dalsania.core.open.SignInfo;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.DigestUtils;

/**
 * What a calling client computes: the X-App-Code MD5 sign and the open-API headers.
 */
final class Signs {

    /**
     * 2048-bit pair made at class load; both the stored SignInfo and every wrapped key use it.
     */
    static final KeyPair RSA = rsa();

    static String clientSign(String secret, String appCode, long timestamp, String projectId) {
        // The secret brackets header names and values in a fixed order. For example, secret s, app
        // a, timestamp 100 and project 12 give "sX-App-CodeaX-Caller-Timestamp100X-Project-Id12s".
        // Its MD5 is sent as 32 upper-case hex digits.
        String source = secret + "X-App-Code" + appCode + "X-Caller-Timestamp" + timestamp + "X-Project-Id" + projectId + secret;
        return DigestUtils.md5DigestAsHex(source.getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }

    static MockHttpServletRequestBuilder client(MockHttpServletRequestBuilder request, String secret, String appCode, String projectId) {
        // Read once in epoch seconds, so the header value and the signed value are the same
        // number.
        long now = Instant.now().getEpochSecond();
        return request.header("X-App-Code", appCode).header("X-Caller-Timestamp", now).header("X-Project-Id", projectId)
                .header("X-Caller-Sign", clientSign(secret, appCode, now, projectId));
    }

    /**
     * Only appid, expiry and the active flag vary; the other values are fixed. Both keys go in as
     * Base64 of their standard encodings.
     */
    static SignInfo signInfo(String appid, LocalDateTime expireTime, Boolean actived) {
        return new SignInfo(9, 1, 2, Set.of(2), appid, base64(RSA.getPublic().getEncoded()),
                base64(RSA.getPrivate().getEncoded()), "open-user", expireTime, actived);
    }

    /**
     * Each string is 16 bytes in UTF-8, which AES-128 needs for the key and CBC needs for the IV.
     */
    static final String NONCE = "n0nce-16-chars!!";
    static final String AES_KEY = "aes-key-16-chars";

    /** The AES key wrapped with the app's RSA public key. */
    static String wrappedKey() throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, RSA.getPublic());
        return base64(rsa.doFinal(AES_KEY.getBytes(StandardCharsets.UTF_8)));
    }

    /** nonce + timestamp under the AES key, the nonce as IV. */
    static String sign(long timestamp) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(NONCE.getBytes(StandardCharsets.UTF_8)));
        // The plaintext is the nonce followed by the decimal timestamp; timestamp 100 gives
        // "n0nce-16-chars!!100".
        return base64(aes.doFinal((NONCE + timestamp).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Sends every value as given, so a test can pair a timestamp with a sign made for a different
     * one.
     */
    static MockHttpServletRequestBuilder openApi(MockHttpServletRequestBuilder request, String appid, Object timestamp,
                                                 String nonce, String key, String sign) {
        return request.header("appid", appid).header("timestamp", timestamp).header("nonce", nonce)
                .header("key", key).header("sign", sign);
    }

    static MockHttpServletRequestBuilder openApi(MockHttpServletRequestBuilder request, String appid, long timestamp) throws Exception {
        // A consistent set: the sign encrypts the same timestamp the header carries, with the
        // fixed nonce and a freshly wrapped key.
        return openApi(request, appid, timestamp, NONCE, wrappedKey(), sign(timestamp));
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static KeyPair rsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide RSA key generation, so this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}

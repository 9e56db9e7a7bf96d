/*
 * Unchecked signature-check failure whose public code becomes the HTTP or response code.
 */
package org.dalsania.core.open;

public class OpenSignCheckException extends RuntimeException {

    public final int code;

    public OpenSignCheckException(int code, String message) {
        super(message);
        this.code = code;
    }
}

/*
 * Fixed set of result statuses, each an HTTP-like code with a user-facing message, plus a reverse
 * lookup by code.
 */
package org.dalsania.core.tool.api;

public enum ResultCode implements IResultCode{
    SUCCESS(200, "OK"),
    NOT_LOGIN(403, "您的登录状态已失效，请重新登录！"),
    TOEKN_EXPIRED(402, "TOKEN 已经失效！"),
    ERROR(500, "服务器返回异常，请稍后再试!"),
    SERVER_ERROR(505, "网络出错，请重新操作！"),
    PERMISSION_DENIED(401,"对不起，您没有执行该操作的权限");

    final int code;
    final String message;

    ResultCode(int code, String message) {
        this.message = message;
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getValue() {
        return this.name();
    }

    /**
     * Linear scan over all constants that returns the first whose code matches; an unknown code
     * such as 404 yields null, so callers must null-check.
     */
    public static ResultCode fromCode(int code) {
        ResultCode[] states = values();
        for (ResultCode state : states) {
            if (state.getCode() == code) {
                return state;
            }
        }
        return null;
    }

    /**
     * Prints the message rather than the constant name; use getValue for the name.
     */
    @Override
    public String toString() {
        return this.message;
    }
}

/*
 * Uniform response body for open API calls, holding code, msg, errors and data. FAIL uses 500 with
 * a message, and ERROR uses 500 with a fixed message and the detail in errors. SUCCESS uses 200
 * and carries data. The interceptor also builds it directly with a check failure's code.
 */
package org.dalsania.core.open;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OpenApiResponse<T> {
    private Integer code;
    private String msg;
    private String errors;
    private T data;

    public OpenApiResponse() {
    }

    public OpenApiResponse(Integer code, String msg, String errors, T data) {
        this.code = code;
        this.msg = msg;
        this.errors = errors;
        this.data = data;
    }

    public static <T> OpenApiResponse<T> FAIL() {
        return FAIL("服务内部错误");
    }

    public static <T> OpenApiResponse<T> FAIL(String msg) {
        return new OpenApiResponse<>(500, msg, null, null);
    }

    public static <T> OpenApiResponse<T> ERROR(String errors) {
        return new OpenApiResponse<>(500, "请求失败", errors, null);
    }

    public static <T> OpenApiResponse<T> SUCCESS(T data) {
        return new OpenApiResponse<>(200, "成功", null, data);
    }
}

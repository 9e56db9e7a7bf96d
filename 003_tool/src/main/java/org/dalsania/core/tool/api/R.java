package org.dalsania.core.tool.api;

import lombok.Getter;
import lombok.Setter;

/**
 * JSON answer body: code, message and data.
 */
@Getter
@Setter
public class R<T> {

    private int code;

    private String msg;

    private T data;

    public R(IResultCode resultCode, T data) {
        this(resultCode.getCode(), resultCode.getMessage());
        this.data = data;
    }

    public R(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}

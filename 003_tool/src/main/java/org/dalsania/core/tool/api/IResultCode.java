/*
 * Contract for a serializable result status that pairs an integer code with a message.
 */
package org.dalsania.core.tool.api;

import java.io.Serializable;

public interface IResultCode  extends Serializable {
    /**
     * 获取信息
     * @return
     */
    String getMessage();

    /**
     * 返回状态码
     * @return
     */
    int getCode();
}

package org.dalsania.core.tool.utils;

import cn.hutool.core.util.IdUtil;

public class GlobeIdUtil {

    /**
     * A new unique numeric id (snowflake), at most 19 digits.
     */
    public static Long generateId() {
        return IdUtil.getSnowflakeNextId();
    }
}

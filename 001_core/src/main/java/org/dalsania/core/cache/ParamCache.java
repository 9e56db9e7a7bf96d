/*
 * Reads parameter values by code through the param cache, loading from IParamService on a miss,
 * and converts them to other types by JSON parsing. The service bean is fetched once during class
 * initialisation, so the Spring context must be ready before first use.
 */
package org.dalsania.core.cache;

import org.apache.commons.lang3.StringUtils;
import org.dalsania.core.cache.constant.CacheConstant;
import org.dalsania.core.cache.utils.CacheUtil;
import org.dalsania.core.tool.utils.JsonUtil;
import org.dalsania.core.tool.utils.SpringUtil;

public class ParamCache {
    private static final String PARAM_VALUE = "param:value:";
    private static final IParamService paramService = SpringUtil.getBean(IParamService.class);

    public static String getValue(String code) {
        return CacheUtil.get(CacheConstant.PARAM_CACHE, PARAM_VALUE, code, () -> paramService.getValue(code));
    }

    public static String getValue(String code, String def) {
        // Null here stands for an empty code, a missing value or a loader failure alike, since
        // CacheUtil.get returns null for each.
        String value = CacheUtil.get(CacheConstant.PARAM_CACHE, PARAM_VALUE, code, () -> paramService.getValue(code));
        return value == null ? def : value;
    }

    public static Integer getValueAsInt(String code) {
        return getValue(code, Integer.class);
    }

    public static Integer getValueAsInt(String code, Integer def) {
        Integer value = getValue(code, Integer.class);
        return value == null ? def : value;
    }

    public static Boolean getValueAsBoolean(String code) {
        return getValue(code, Boolean.class);
    }

    public static <T> T getValue(String code, Class<T> cls) {
        String val = getValue(code);
        if (StringUtils.isNoneBlank(val)) {
            try {
                // A value that does not parse, such as "abc" as Integer, gives null, so the
                // overloads with a default fall back to it.
                return JsonUtil.parseObject(val, cls);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}

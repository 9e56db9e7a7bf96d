/*
 * Holds one configured Jackson mapper that three static methods share. Two of them read JSON, into
 * a given class or into a generic map, and one writes any object as JSON text.
 */
package org.dalsania.core.tool.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.util.Map;

/**
 * Jackson helpers; parse errors surface as IllegalArgumentException.
 */
public class JsonUtil {

    /**
     * Built once and shared by every call. findAndAddModules registers the Jackson modules found
     * on the classpath. Unknown JSON fields are ignored instead of failing, and dates are written
     * as text rather than numeric timestamps.
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .findAndAddModules()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .build();

    public static <T> T parseObject(String json, Class<T> cls) {
        try {
            return MAPPER.readValue(json, cls);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Map<String, Object> readValueToMap(String json) {
        try {
            // The anonymous TypeReference keeps the generic Map<String, Object> type, which a
            // Class argument cannot express. Nested JSON objects come back as maps and arrays as
            // lists.
            return MAPPER.readValue(json, new TypeReference<>() {
            });
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String toJsonString(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

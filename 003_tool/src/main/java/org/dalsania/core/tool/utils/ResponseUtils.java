/*
 * forbidden sets status 403 and delegates to outData, which serializes through JsonUtil and writes
 * JSON. outString writes plain text. Both go through write, which sets the charset and content
 * type before the writer is first used.
 */
package org.dalsania.core.tool.utils;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

/**
 * Writes an answer straight to the response, for interceptors that stop a request.
 */
public class ResponseUtils {

    /**
     * UTF-8 text with whatever status the caller has set.
     */
    public static void outString(HttpServletResponse response, String text) throws IOException {
        write(response, MediaType.TEXT_PLAIN_VALUE, text);
    }

    public static void outData(HttpServletResponse response, Object data) throws IOException {
        write(response, MediaType.APPLICATION_JSON_VALUE, JsonUtil.toJsonString(data));
    }

    public static void forbidden(HttpServletResponse response, Object data) throws IOException {
        response.setStatus(HttpStatus.FORBIDDEN.value());
        outData(response, data);
    }

    private static void write(HttpServletResponse response, String contentType, String body) throws IOException {
        // The encoding has to be set before getWriter is called; otherwise the writer uses the
        // container's default charset.
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.setContentType(contentType);
        response.getWriter().write(body);
        // Flushing commits the response, so its status and headers can no longer change
        // afterwards.
        response.getWriter().flush();
    }
}

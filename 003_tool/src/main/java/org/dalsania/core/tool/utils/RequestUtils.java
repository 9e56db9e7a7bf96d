/*
 * Stateless static helpers over a servlet request. They give the client address, the path without
 * query or path parameters, all parameters flattened into one string, and single lookups of a
 * parameter or a cookie.
 */
package org.dalsania.core.tool.utils;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class RequestUtils {

    /**
     * The first X-Forwarded-For entry, else the remote address.
     */
    public static String getIP(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(forwarded)) {
            // For the header "a , b" this yields "a", the text before the first comma, trimmed. A
            // header without a comma is returned whole after trimming.
            return StringUtils.substringBefore(forwarded, ",").trim();
        }
        return request.getRemoteAddr();
    }

    /**
     * The path without query string or path parameters.
     */
    public static String getPath(String uri) {
        // The query is cut first and then the ';' parameters: "/x;s=1?a=b" becomes "/x;s=1" and
        // then "/x". A null uri gives null.
        return StringUtils.substringBefore(StringUtils.substringBefore(uri, "?"), ";");
    }

    /**
     * All parameters as name=value pairs joined by '&', several values of one name joined by ','.
     */
    public static String getRequestParams(HttpServletRequest request) {
        // Query a=1&a=2&b=3 becomes "a=1,2&b=3". Names and values are not URL-encoded, and the
        // pairs follow the parameter map's order.
        return request.getParameterMap().entrySet().stream()
                .map(e -> e.getKey() + "=" + String.join(",", e.getValue()))
                .collect(Collectors.joining("&"));
    }

    public static String getParameter(HttpServletRequest request, String name) {
        return request.getParameter(name);
    }

    public static String getCookieValue(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return null;
        }
        // The first cookie whose name matches exactly and case-sensitively; null when none match.
        return Arrays.stream(cookies).filter(c -> c.getName().equals(name)).map(Cookie::getValue)
                .findFirst().orElse(null);
    }
}

/* Stand-in for the joneying web library, written from its callers in this project. */
package com.joneying.web.util;

import javax.servlet.http.HttpServletRequest;

public final class IPUtil {

    private IPUtil() {
    }

    /**
     * 客户端 IP：X-Forwarded-For 的第一个，其次 X-Real-IP，最后 remoteAddr
     */
    public static String getIP(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (ip != null && !ip.trim().isEmpty()) {
            return ip.split(",")[0].trim();
        }
        ip = request.getHeader("X-Real-IP");
        if (ip != null && !ip.trim().isEmpty()) {
            return ip.trim();
        }
        return request.getRemoteAddr();
    }
}

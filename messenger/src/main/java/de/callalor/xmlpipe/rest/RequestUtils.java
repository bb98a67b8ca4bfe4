/*
 * Reads the client and server IP addresses of the HTTP request bound to the current thread. Both
 * methods return "[unknown]" when no request is bound.
 */
package de.callalor.xmlpipe.rest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class RequestUtils {
    public static String getRemoteAddress() {
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
        // RequestContextHolder gives null outside a request-bound thread, such as a scheduled job.
        if (requestAttributes != null) {
            return requestAttributes.getRequest().getRemoteAddr();
        }
        return "[unknown]";
    }

    public static String getLocalAddress() {
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
        if (requestAttributes != null) {
            return requestAttributes.getRequest().getLocalAddr();
        }
        return "[unknown]";
    }
}

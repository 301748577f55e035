package com.pelnenix.bearing.net.httpclient;

import java.util.Map;
import java.util.TreeMap;

/**
 * The headers of an answer, looked up by name without regard to case.
 */
public class HttpHeaders extends TreeMap<String, String> {

    public HttpHeaders(Map<String, String> headers) {
        super(String.CASE_INSENSITIVE_ORDER);
        if (headers != null) {
            putAll(headers);
        }
    }
}

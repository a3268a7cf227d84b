package com.bradero.ghsdk;

import java.util.List;
import java.util.Map;

/**
 * The result of Util.sendHttpRequest, read field by field by the native side.
 */
public class HttpResponse {
    /**
     * The constructor keeps the given map and array as they are; it does not copy them.
     */
    public final int code;
    public final Map<String, List<String>> headers;
    public final byte[] data;

    public HttpResponse(int code, Map<String, List<String>> headers, byte[] data) {
        this.code = code;
        this.headers = headers;
        this.data = data;
    }
}

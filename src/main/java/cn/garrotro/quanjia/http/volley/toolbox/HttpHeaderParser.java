package cn.garrotro.quanjia.http.volley.toolbox;

import cn.garrotro.quanjia.http.volley.Cache;
import cn.garrotro.quanjia.http.volley.NetworkResponse;

import java.util.Map;

/**
 * Reads the charset and the cache lifetime from reply headers.
 */
public class HttpHeaderParser {

    /** The charset of the Content-Type header, or ISO-8859-1 when it names none. */
    public static String parseCharset(Map<String, String> headers) {
        // With BasicNetwork's case-insensitive map, "content-type" matches here too.
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                // For example, "text/html; charset=utf-8" yields "utf-8", returned as written.
                String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return "ISO-8859-1";
    }

    /** A cache entry that lives for the reply's Cache-Control max-age (0 when it has none). */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        long maxAge = 0;
        String cacheControl = response.headers.get("Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.startsWith("max-age=")) {
                    try {
                        // "max-age=60" gives 60. A non-number gives 0, and a later max-age
                        // replaces an earlier one.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (NumberFormatException e) {
                        maxAge = 0;
                    }
                }
            }
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = response.headers.get("ETag");
        entry.serverDate = now;
        // The ttl is in ms: max-age 60 gives now + 60000. Without max-age the entry expires at
        // once.
        entry.ttl = now + maxAge * 1000;
        entry.softTtl = entry.ttl;
        entry.responseHeaders = response.headers;
        return entry;
    }
}

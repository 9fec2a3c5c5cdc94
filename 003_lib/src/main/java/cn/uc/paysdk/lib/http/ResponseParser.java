package cn.uc.paysdk.lib.http;

import org.apache.http.HttpResponse;

/**
 * Reads a GET answer. The page's text is what the caller gets back, and for a chained GET it
 * holds the next URL to fetch.
 */
public class ResponseParser {
    public static String parseNextUrl(String body, HttpResponse response, String url) {
        return body == null ? "" : body.trim();
    }
}

package com.common.wx;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtils {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * The url, its scheme and host replaced by the setting "host." + that host when it is set,
     * e.g. -Dhost.nwdn.bigwinepot.com=http://127.0.0.1:8080.
     */
    public static String url(String url) {
        String named = url.replaceFirst("^https?://([^/]+).*$", "$1");
        String host = System.getProperty("host." + named);
        return host == null ? url : host + url.substring(url.indexOf(named) + named.length());
    }

    /**
     * Posts the params (files as multipart) to the url.
     */
    public static void postUpload(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(url(url), params, handler);
    }
}

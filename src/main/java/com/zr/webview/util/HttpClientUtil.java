/*
 * Sends a form POST synchronously and returns the reply as text. The shared client allows 10 s to
 * connect and 30 s per read. The call blocks, so on Android it must run off the main thread.
 */
package com.zr.webview.util;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientUtil {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    /**
     * Synchronous form POST of params, encoded in charset; the reply body read in charset, or
     * null when the request fails.
     */
    public static String sendHttpClientPost(String url, Map<String, String> params, String charset) {
        // An unknown charset name throws here, before the try, rather than returning null.
        FormBody.Builder form = new FormBody.Builder(Charset.forName(charset));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            // The status code is not checked, so an error page's body is returned like a normal
            // reply. Only network or read failures give null.
            return new String(response.body().bytes(), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

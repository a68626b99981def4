/*
 * Lazily creates one shared instance holding a single OkHttpClient and sends asynchronous GET
 * requests through it; each response or failure goes to the caller's Callback on OkHttp's own
 * worker thread, not the main thread.
 */
package cn.sn.myapp.zhubao.c;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpHelper {

    private static HttpHelper instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    /**
     * 异步GET请求
     */
    public void get(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * 带请求头的异步GET请求
     */
    public void getWithHeaders(String url, Headers.Builder headers, Callback callback) {
        // headers() replaces every header on the request with the built set.
        client.newCall(new Request.Builder().url(url).headers(headers.build()).build()).enqueue(callback);
    }
}

/*
 * Keeps one shared OkHttpClient behind a lazily created singleton and issues asynchronous GET and
 * POST requests with it. Both request methods build an OkHttp Request and pass it to execute,
 * which enqueues it and returns at once, so results arrive only through the supplied Callback.
 */
package com.cyvovia.lib.url;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequester {
    static final String TAG = HttpRequester.class.getSimpleName();



    /**
     * Reused for every request so that calls share one client's connection pool and dispatcher.
     */
    private final OkHttpClient client;

    private static HttpRequester instance = null;

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static HttpRequester getInstance(){
        if (instance == null){
            instance = new HttpRequester();
        }
        return instance;
    }

    private HttpRequester(){
        this.client = new OkHttpClient();
    }

    void post(String url, String content, String contentType, Callback callback){
        // MediaType.parse returns null for a malformed contentType, and the body is then sent
        // without a media type.
        final RequestBody body = RequestBody.create(content, MediaType.parse(contentType));

        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        execute(request, callback);
    }

    void get(String url, Callback callback){
        final Request request = new Request.Builder()
                .url(url)
                .build();

        execute(request, callback);
    }


    /**
     * enqueue does not block; OkHttp later runs callback.onFailure or onResponse on its own worker
     * thread.
     */
    void execute(Request r, Callback callback){
        final Call call = client.newCall(r);
        call.enqueue(callback);
    }
}

package com.valdeza.ehealth.network.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP GET downloads on OkHttp: HttpClient.get().url(url).build().execute(callback).
 */
public class HttpClient {

    private static HttpClient instance;

    private final OkHttpClient okHttpClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClient() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** Starts a GET request. */
    public static GetBuilder get() {
        return new GetBuilder(getInstance());
    }

    void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static class GetBuilder {
        private final HttpClient client;
        private String url;

        GetBuilder(HttpClient client) {
            this.client = client;
        }

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(client, new Request.Builder().url(url).get().build(), 0);
        }
    }

    public static class RequestCall {
        private final HttpClient client;
        private final Request request;
        private final int id;

        RequestCall(HttpClient client, Request request, int id) {
            this.client = client;
            this.request = request;
            this.id = id;
        }

        /** Runs the download in the background; the callback hears about it on the main thread. */
        public void execute(final DownloadCallback callback) {
            client.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onBefore(request, id);
                }
            });
            client.okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    client.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, id);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " for " + request.url());
                        }
                        final File file = callback.saveFile(response, id, client);
                        client.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(file, id);
                            }
                        });
                    } catch (final IOException e) {
                        client.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(call, e, id);
                            }
                        });
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}

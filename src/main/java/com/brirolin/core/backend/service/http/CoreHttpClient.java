/*
 * Builds one OkHttpClient on first use, with a 15 s connect timeout, 30 s read and write timeouts
 * and the logging interceptor, and returns that same instance afterwards.
 */
package com.brirolin.core.backend.service.http;

import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient of the core: Retrofit, Http and the other callers share it.
 */
public class CoreHttpClient {
    private static volatile OkHttpClient client;

    public static OkHttpClient getOkHttpClient() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check stops two threads that both saw null from building two clients.
        if (client == null) {
            synchronized (CoreHttpClient.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(new HttpLoggingInterceptor())
                            .build();
                }
            }
        }
        return client;
    }
}

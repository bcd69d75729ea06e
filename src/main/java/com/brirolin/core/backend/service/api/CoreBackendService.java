/*
 * Lazily builds a single Retrofit and API proxy on first use and shares them. The base URL is
 * whatever CoreApiUrl.TG_HOST holds at that moment. reset drops both, so the next api() call
 * rebuilds from the current host. Each request passes through an interceptor that adds global
 * query parameters and the user token.
 */
package com.brirolin.core.backend.service.api;

import com.brirolin.core.backend.service.http.CoreHttpClient;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.appcommon.android.TGLog;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client Api
 */
public class CoreBackendService {
    public final static String TAG = "TGHttp#Core";
    public static volatile TGCoreServiceApi api;
    public static volatile Retrofit retrofit;


    /**
     * Double-checked locking on the volatile field. The local copy means the common path reads the
     * field only once.
     */
    public static TGCoreServiceApi api() {
        TGCoreServiceApi result = api;
        if (result == null) {
            synchronized (CoreBackendService.class) {
                result = api;
                if (result == null) {
                    TGLog.i(TAG, "init core api");

                    // retrofit() locks the same class monitor. Java locks are reentrant, so
                    // calling it while holding that lock is allowed.
                    result = retrofit().create(TGCoreServiceApi.class);
                    api = result;
                }
            }
        }

        return result;
    }


    public static synchronized Retrofit retrofit() {
        // TG_HOST is read only here, so a later host change needs reset().
        // Retrofit.Builder.baseUrl throws for an empty or unparsable URL, so TG_HOST must be set
        // before first use.
        if (retrofit == null) {
            TGLog.i(TAG, "[init-retrofit] baseUrl = " + CoreApiUrl.TG_HOST);
            TGLog.i(TAG, "[init-retrofit] baseOpenApiUrl = " + CoreApiUrl.TG_OPEN_API_HOST);
            retrofit = new Retrofit.Builder()
                       .baseUrl(CoreApiUrl.TG_HOST)
                       .addConverterFactory(GsonConverterFactory.create())
                       .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                       // The legacy API takes the global parameters and the user token in the query.
                       .client(CoreHttpClient.getOkHttpClient().newBuilder().addInterceptor(chain -> {
                           HttpConfigurations c = HttpConfigurations.getInstance();
                           // The token is fetched on every request, so a new token applies without
                           // a rebuild.
                           String url = c.builderWithQueryParameter(chain.request().url().toString(), c.getUserToken()).build().toString();
                           return chain.proceed(chain.request().newBuilder().url(url).build());
                       }).build())
                       .build();
        }

        return retrofit;
    }

    public static synchronized void reset(){
        TGLog.i(TAG,"[reset] ");
        retrofit=null;
        api=null;
    }
}

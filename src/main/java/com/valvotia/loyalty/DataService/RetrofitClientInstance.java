package com.valvotia.loyalty.DataService;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients for the mobile, content, gamify and test APIs. All four use the same server,
 * whose paths are told apart by the prefixes in GetDataService. Callbacks run on the main thread.
 */
public class RetrofitClientInstance {

    private static Retrofit retrofit;
    private static Retrofit retrofit2;
    private static Retrofit gamifyRetrofit;
    private static Retrofit testRetrofit;

    /**
     * The server on this machine; its port comes from the "loyalty.server.port" system property.
     */
    private static String getBaseUrl() {
        return "http://127.0.0.1:" + System.getProperty("loyalty.server.port", "8089") + "/";
    }

    private static Retrofit create() {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(runnable -> new Handler(Looper.getMainLooper()).post(runnable))
                .build();
    }

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = create();
        }
        return retrofit;
    }

    public static Retrofit getRetrofitInstance2() {
        if (retrofit2 == null) {
            retrofit2 = create();
        }
        return retrofit2;
    }

    public static Retrofit getGamifyInstance() {
        if (gamifyRetrofit == null) {
            gamifyRetrofit = create();
        }
        return gamifyRetrofit;
    }

    public static Retrofit testRetrofitInstance() {
        if (testRetrofit == null) {
            testRetrofit = create();
        }
        return testRetrofit;
    }
}
